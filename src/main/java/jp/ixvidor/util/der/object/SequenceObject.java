/*
 * Represents an ordered, structured sequence of child DerObjects. Children come from a collection,
 * from varargs, or from decoding a byte slice with DerDecoder.decodeObjects, and encode passes the
 * same list to DerEncoder.encodeObjects. equals requires equal children in the same order, and
 * toString indents each child's text one space deeper.
 */
package jp.ixvidor.util.der.object;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;

import jp.ixvidor.util.der.DerDecoder;
import jp.ixvidor.util.der.DerEncoder;
import jp.ixvidor.util.der.DerException;
import jp.ixvidor.util.der.DerObject;

/**
 * DER形式のSequence(16)データ。
 */
public class SequenceObject extends DerObject {
	/** Sequence内のアイテム。 */
	private ArrayList<DerObject> _items = new ArrayList<DerObject>();

	/**
	 * SequenceObjectを生成します。
	 * 
	 * @param items
	 *            Sequence内のアイテム。
	 */
	public SequenceObject(Collection<DerObject> items) {
		super(0, true, 16);
		_items.addAll(items);
	}

	/**
	 * SequenceObjectを生成します。
	 * 
	 * @param items
	 *            Sequence内のアイテム。
	 */
	public SequenceObject(DerObject... items) {
		super(0, true, 16);

		for (DerObject object : items) {
			_items.add(object);
		}
	}

    /**
     * SequenceObjectを生成します。
     * 
     * @param bytes Sequence内のアイテムを示すバイト配列。
     * @throws DerException DER形式でデコードできない場合スローされます。 
     */
    public SequenceObject(byte[] bytes) throws DerException {
        this(bytes, 0, bytes.length);
    }

    /**
     * SequenceObjectを生成します。
     * 
     * @param bytes Sequence内のアイテムを示すバイト配列。
     * @param offset バイト配列の先頭位置。
     * @param length バイト配列の長さ。
     * @throws DerException DER形式でデコードできない場合スローされます。 
     */
    public SequenceObject(byte[] bytes, int offset, int length) throws DerException {
        super(0, true, 16);
        
        _items.addAll(DerDecoder.decodeObjects(bytes, offset, length));
    }

    /**
	 * Sequence内のアイテムを取得します。
	 * 
	 * @return アイテムを返します。
	 */
	public Collection<DerObject> getItems() {
		// Returns a new list, so callers cannot add or remove children; the DerObject elements
		// themselves are still the ones held by this sequence.
		return new ArrayList<DerObject>(_items);
	}

	@Override
	public byte[] encode() {
		return DerEncoder.encodeObjects(_items);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}

		SequenceObject object = (SequenceObject) obj;

		if (_items.size() != object._items.size()) {
			return false;
		}

		// Children are compared pairwise by index, so [A, B] does not equal [B, A].
		for (int i = 0; i < _items.size(); i++) {
			if (!_items.get(i).equals(object._items.get(i))) {
				return false;
			}
		}

		return true;
	}

	@Override
	public String toString() {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);

		printWriter.println("SEQUENCE{");
		for (DerObject object : _items) {
			try {
				// Splits each child's text into lines and prefixes every line with a space, so
				// nested sequences gain one space of indent per level. The comma lands on the
				// child's last line, and the last child gets one too. For example, a child
				// printing "OCTET_STRING(01)" becomes " OCTET_STRING(01),".
				BufferedReader reader = new BufferedReader(new StringReader(
						object.toString() + ","));
				String string;
				while ((string = reader.readLine()) != null) {
					printWriter.println(" " + string);
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		printWriter.print("}");

		printWriter.close();

		return stringWriter.toString();
	}
}

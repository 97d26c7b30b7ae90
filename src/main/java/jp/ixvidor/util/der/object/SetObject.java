/*
 * Represents a structured set of child DerObjects, kept in a list in the order they were added.
 * Children come from a collection, from varargs, or from DerDecoder.decodeObjects over a byte
 * slice, and encode passes that list unchanged to DerEncoder.encodeObjects. equals ignores the
 * order of children, while toString prints them in stored order with one more space of indent per
 * nesting level.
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
 * DER形式のSet(17)データ。
 */
public class SetObject extends DerObject {
    /** Set内のアイテム。 */
    private ArrayList<DerObject> _items = new ArrayList<DerObject>();

    /**
     * SetObjectを生成します。
     * 
     * @param items
     *            Set内のアイテム。
     */
    public SetObject(Collection<DerObject> items) {
        super(0, true, 17);
        _items.addAll(items);
    }

    /**
     * SetObjectを生成します。
     * 
     * @param items
     *            Set内のアイテム。
     */
    public SetObject(DerObject... items) {
        super(0, true, 17);

        for (DerObject object : items) {
            _items.add(object);
        }
    }

    /**
     * SetObjectを生成します。
     * 
     * @param bytes Set内のアイテムを示すバイト配列。
     * @throws DerException DER形式でデコードできない場合スローされます。 
     */
    public SetObject(byte[] bytes) throws DerException {
        this(bytes, 0, bytes.length);
    }

    /**
     * SetObjectを生成します。
     * 
     * @param bytes Set内のアイテムを示すバイト配列。
     * @param offset バイト配列の先頭位置。
     * @param length バイト配列の長さ。
     * @throws DerException DER形式でデコードできない場合スローされます。 
     */
    public SetObject(byte[] bytes, int offset, int length) throws DerException {
        super(0, true, 17);
        
        // Decoded children are appended in the order decodeObjects returns them. If the decoder
        // throws DerException, construction fails.
        _items.addAll(DerDecoder.decodeObjects(bytes, offset, length));
    }

    /**
	 * Set内のアイテムを取得します。
	 * 
	 * @return アイテムを返します。
	 */
	public Collection<DerObject> getItems() {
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

		SetObject object = (SetObject) obj;

		// Order is ignored. Each item takes away one match, so [A, A, B] does not equal [A, B, B].
		if (_items.size() != object._items.size()) {
			return false;
		}

		// Works on a copy of the other set's list, so removing matched items never changes that
		// set. List.remove matches by each child's equals, so nested sets also compare without
		// regard to order. For [A, B] against [B, A], A and then B are removed from the copy, so
		// the result is true.
		ArrayList<DerObject> rest = new ArrayList<DerObject>(object._items);

		for (DerObject item : _items) {
			if (!rest.remove(item)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public String toString() {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);

		printWriter.println("SET{");
		for (DerObject object : _items) {
			try {
				// Each child's lines get a leading space and its last line a comma, for example "
				// PRINTABLE_STRING(x),".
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

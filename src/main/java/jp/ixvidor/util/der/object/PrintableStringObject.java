/*
 * Wraps a PrintableString as a Java String built either from a string or from a byte slice. encode
 * turns the string into bytes with the US-ASCII charset through StringUtil, and equals compares
 * the strings once super.equals passes.
 */
package jp.ixvidor.util.der.object;

import java.nio.charset.Charset;

import jp.ixvidor.util.StringUtil;
import jp.ixvidor.util.der.DerObject;

/**
 * DER形式のPrintableString(19)データ。
 */
public class PrintableStringObject extends DerObject {
	/** 文字コード。 */
	private static final Charset _ASCII_CHARSET = Charset.forName("US-ASCII");

	/** 中身。 */
	private String _value = null;

	/**
	 * PrintableStringを生成します。
	 * 
	 * @param value
	 *            中身。
	 */
	public PrintableStringObject(String value) {
		super(0, false, 19);
		_value = value;
	}

    /**
     * PrintableStringを生成します。
     * 
     * @param bytes 中身。
     */
    public PrintableStringObject(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    /**
     * PrintableStringを生成します。
     * 
     * @param bytes
     *            中身。
     * @param offset
     *            バイト配列の先頭位置。
     * @param length
     *            バイト配列の長さ。
     */
    public PrintableStringObject(byte[] bytes, int offset, int length) {
        super(0, false, 19);
        
        // The String constructor is called without a charset, so the slice is read with the
        // platform default charset rather than the US-ASCII one that encode passes.
        _value = new String(bytes, offset, length);
    }

    /**
	 * PrintableStringの中身を取得します。
	 * 
	 * @return 中身を返します。
	 */
	public String getValue() {
		return _value;
	}

	@Override
	public byte[] encode() {
		return StringUtil.getBytes(_value, _ASCII_CHARSET);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}

		PrintableStringObject object = (PrintableStringObject) obj;
		return _value.equals(object._value);
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		// For value "AB1" this yields "PRINTABLE_STRING(AB1)"; the text is appended without quotes
		// or escaping.
		buffer.append("PRINTABLE_STRING(");
		buffer.append(_value);
		buffer.append(")");
		return buffer.toString();
	}
}

/*
 * Holds a UTF8String as a Java String. Byte slices are read and encode output is written through
 * StringUtil with the UTF-8 charset, and equals compares the strings after super.equals passes.
 */
package jp.ixvidor.util.der.object;

import java.nio.charset.Charset;

import jp.ixvidor.util.StringUtil;
import jp.ixvidor.util.der.DerObject;

/**
 * DER形式のUtf8String(12)データ。
 */
public class Utf8StringObject extends DerObject {
	/** 文字コード。 */
	private static final Charset _UTF8_CHARSET = Charset.forName("UTF-8");

	/** 中身。 */
	private String _value = null;

	/**
	 * Utf8Stringを生成します。
	 * 
	 * @param value
	 *            中身。
	 */
	public Utf8StringObject(String value) {
		super(0, false, 12);
		_value = value;
	}

    /**
     * Utf8Stringを生成します。
     * 
     * @param bytes 中身。
     */
    public Utf8StringObject(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    /**
	 * Utf8Stringを生成します。
	 * 
	 * @param bytes
	 *            中身。
	 * @param offset
	 *            バイト配列の先頭位置。
	 * @param length
	 *            バイト配列の長さ。
	 */
	public Utf8StringObject(byte[] bytes, int offset, int length) {
		super(0, false, 12);

		// Uses the same UTF-8 charset that encode passes to StringUtil.getBytes. In UTF-8 a
		// character such as "é" takes two bytes, C3 A9.
		_value = StringUtil.getString(bytes, offset, length, _UTF8_CHARSET);
	}

	/**
	 * Utf8Stringの中身を取得します。
	 * 
	 * @return 中身を返します。
	 */
	public String getValue() {
		return _value;
	}

	@Override
	public byte[] encode() {
		return StringUtil.getBytes(_value, _UTF8_CHARSET);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}

		Utf8StringObject object = (Utf8StringObject) obj;
		return _value.equals(object._value);
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		// For value "abc" this yields "UTF8_STRING(abc)"; the text is neither quoted nor escaped.
		buffer.append("UTF8_STRING(");
		buffer.append(_value);
		buffer.append(")");
		return buffer.toString();
	}
}

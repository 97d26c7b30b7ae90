/*
 * Holds a TeletexString as a Java String. Byte slices are read and encode output is written
 * through StringUtil, with the US-ASCII charset in both directions, and equals compares the
 * strings once super.equals passes.
 */
package jp.ixvidor.util.der.object;

import java.nio.charset.Charset;

import jp.ixvidor.util.StringUtil;
import jp.ixvidor.util.der.DerObject;

/**
 * DER形式のTeletexString(20)データ。
 */
public class TeletexStringObject extends DerObject {
	/** 文字コード。 */
	private static final Charset _ASCII_CHARSET = Charset.forName("US-ASCII");

	/** 中身。 */
	private String _value = null;

	/**
	 * TeletexStringを生成します。
	 * 
	 * @param value
	 *            中身。
	 */
	public TeletexStringObject(String value) {
		super(0, false, 20);
		_value = value;
	}

    /**
     * TeletexStringを生成します。
     * 
     * @param bytes 中身。
     */
    public TeletexStringObject(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    /**
	 * TeletexStringを生成します。
	 * 
	 * @param bytes
	 *            中身。
	 * @param offset
	 *            バイト配列の先頭位置。
	 * @param length
	 *            バイト配列の長さ。
	 */
	public TeletexStringObject(byte[] bytes, int offset, int length) {
		super(0, false, 20);

		// Passes the same US-ASCII charset that encode uses, so reading and writing name one
		// charset.
		_value = StringUtil.getString(bytes, offset, length, _ASCII_CHARSET);
	}

	/**
	 * TeletexStringの中身を取得します。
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

		TeletexStringObject object = (TeletexStringObject) obj;
		return _value.equals(object._value);
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		// For value "abc" this yields "TELETEX_STRING(abc)", with the text unquoted.
		buffer.append("TELETEX_STRING(");
		buffer.append(_value);
		buffer.append(")");
		return buffer.toString();
	}
}

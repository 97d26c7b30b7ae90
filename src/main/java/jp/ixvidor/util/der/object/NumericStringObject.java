/*
 * Holds a DER NumericString, tag 18, as a Java String. The text is converted to and from content
 * octets through StringUtil, using US-ASCII in both directions.
 */
package jp.ixvidor.util.der.object;

import java.nio.charset.Charset;

import jp.ixvidor.util.StringUtil;
import jp.ixvidor.util.der.DerObject;

public class NumericStringObject extends DerObject {
	private static final Charset _ASCII_CHARSET = Charset.forName("US-ASCII");

	private String _value = null;

	/**
	 * The text is stored exactly as passed, and encode converts that same text with US-ASCII.
	 */
	public NumericStringObject(String value) {
		super(0, false, 18);
		this._value = value;
	}

	public NumericStringObject(byte[] value) {
		this(value, 0, value.length);
	}

	public NumericStringObject(byte[] value, int offset, int length) {
		super(0, false, 18);
		this._value = StringUtil.getString(value, offset, length,
				_ASCII_CHARSET);
	}

	public String getValue() {
		return this._value;
	}

	@Override
	public byte[] encode() {
		return StringUtil.getBytes(this._value, _ASCII_CHARSET);
	}

	@Override
	public boolean equals(Object o) {
		if (super.equals(o) == false) {
			return false;
		} else {
			// Compared with String.equals on the stored text, once the superclass check passes.
			NumericStringObject other = (NumericStringObject) o;
			return this._value.equals(other._value);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("NUMERIC_STRING(");
		sb.append(this._value);
		sb.append(")");

		return sb.toString();
	}
}

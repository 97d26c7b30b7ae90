/*
 * Holds a DER IA5String, tag 22, as a Java String. The text is converted to and from content
 * octets through StringUtil, using the US-ASCII charset in both directions.
 */
package jp.ixvidor.util.der.object;

import java.nio.charset.Charset;

import jp.ixvidor.util.StringUtil;
import jp.ixvidor.util.der.DerObject;

public class Ia5StringObject extends DerObject {
	private static final Charset _ASCII_CHARSET = Charset.forName("US-ASCII");

	private String _value = null;

	/**
	 * The text is stored exactly as passed, and encode later converts that same text with
	 * US-ASCII.
	 */
	public Ia5StringObject(String value) {
		super(0, false, 22);
		this._value = value;
	}

	public Ia5StringObject(byte[] value) {
		this(value, 0, value.length);
	}

	public Ia5StringObject(byte[] value, int offset, int length) {
		super(0, false, 22);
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
		}

		Ia5StringObject other = (Ia5StringObject) o;
		// Compared with String.equals on the stored text, once the superclass check passes.
		return this._value.equals(other._value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("IA5_STRING(");
		sb.append(this._value);
		sb.append(")");

		return sb.toString();
	}
}

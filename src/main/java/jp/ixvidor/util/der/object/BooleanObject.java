/*
 * Wraps a DER BOOLEAN, tag 1, built from a Java boolean or decoded from content octets, and
 * encodes it back as a single octet.
 */
package jp.ixvidor.util.der.object;

import jp.ixvidor.util.der.DerObject;

public class BooleanObject extends DerObject {
	private boolean _value = true;

	public BooleanObject(boolean value) {
		super(0, false, 1);
		this._value = value;
	}

	public BooleanObject(byte[] value) {
		this(value, 0, value.length);
	}

	public BooleanObject(byte[] value, int offset, int length) {
		super(0, false, 1);
		// Only the first octet is read: any nonzero value such as 01 or FF gives true, while 00 or
		// an empty slice gives false.
		if (length > 0 && value[offset] != 0) {
			this._value = true;
		} else {
			this._value = false;
		}
	}

	public boolean getValue() {
		return this._value;
	}

	@Override
	public byte[] encode() {
		// Always one octet: FF for true, 0 for false.
		byte[] result = new byte[1];
		if (this._value) {
			result[0] = (byte) 0xFF;
		} else {
			result[0] = 0;
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (super.equals(o) == false) {
			return false;
		}

		BooleanObject other = (BooleanObject) o;
		return this._value == other._value;
	}

	@Override
	public String toString() {
		if (this._value) {
			return "BOOLEAN(true)";
		} else {
			return "BOOLEAN(false)";
		}
	}
}

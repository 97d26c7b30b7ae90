/*
 * Holds an application-class DER value as raw content octets, with a constructed flag and tag id
 * chosen by the caller. The constructors copy the given slice, and getValue and encode each return
 * a fresh copy, so no caller shares the internal array.
 */
package jp.ixvidor.util.der.object;

import jp.ixvidor.util.der.DerObject;

public class ApplicationDerObject extends DerObject {
	private byte[] _value = new byte[0];

	public ApplicationDerObject(boolean struct, int tagId, byte[] value) {
		this(struct, tagId, value, 0, value.length);
	}

	public ApplicationDerObject(boolean struct, int tagId, byte[] value,
			int offset, int length) {
		// Passes 1 as the first superclass argument, where the universal types in this package
		// pass 0.
		super(1, struct, tagId);
		this._value = new byte[length];
		System.arraycopy(value, offset, this._value, 0, length);
	}

	public byte[] getValue() {
		byte[] result = new byte[this._value.length];
		System.arraycopy(this._value, 0, result, 0, this._value.length);
		return result;
	}

	@Override
	public byte[] encode() {
		byte[] result = new byte[this._value.length];
		System.arraycopy(this._value, 0, result, 0, this._value.length);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (super.equals(o) == false) {
			return false;
		}

		ApplicationDerObject other = (ApplicationDerObject) o;
		if (this._value.length != other._value.length) {
			return false;
		} else {
			for (int i = 0; i < this._value.length; i++) {
				if (this._value[i] != other._value[i]) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		// Struct true, tag id 3 and content 01 AB give APPLICATION_DER_OBJECT_1_03(01 AB). The
		// space after the last byte is deleted below, and empty content gives an empty pair of
		// parentheses.
		sb.append(String.format("APPLICATION_DER_OBJECT_%d_%02X(",
				(isStruct()) ? 1 : 0, getTagId()));

		for (byte b : this._value) {
			sb.append(String.format("%02X ", b));
		}
		if (this._value.length > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}

		sb.append(")");

		return sb.toString();
	}
}

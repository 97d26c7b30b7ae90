/*
 * Holds a DER OBJECT IDENTIFIER as its list of component numbers. Decoding splits the first octet
 * into two components and reads the rest as base-128 groups, where a high bit marks continuation.
 * encode reverses both steps.
 */
package jp.ixvidor.util.der.object;

import java.io.ByteArrayOutputStream;

import jp.ixvidor.util.der.DerObject;

public class ObjectIdentifierObject extends DerObject {
	private int[] _value = null;

	public ObjectIdentifierObject(int... value) {
		super(0, false, 6);
		this._value = new int[value.length];
		System.arraycopy(value, 0, this._value, 0, value.length);
	}

	public ObjectIdentifierObject(byte[] value) {
		this(value, 0, value.length);
	}

	public ObjectIdentifierObject(byte[] value, int offset, int length) {
		super(0, false, 6);

		// Each octet after the first that has its high bit clear ends one component, so this count
		// is the number of components after the first two.
		int len = 0;
		for (int i = 1; i < length; i++) {
			if ((value[offset + i] & 0x80) == 0) {
				len++;
			}
		}

		this._value = new int[len + 2];

		// For example, 0x2A (42) splits into 1 and 2.
		this._value[0] = (value[offset] & 0xFF) / 40;
		this._value[1] = (value[offset] & 0xFF) % 40;

		int pos = offset + 1;
		for (int i = 0; i < len; i++) {
			// Continuation octets shift seven bits at a time, so 86 48 gives 6 << 7 | 72 = 840.
			while ((value[pos] & 0x80) != 0) {
				this._value[i + 2] |= (value[pos++] & 0x7F);
				this._value[i + 2] <<= 7;
			}
			this._value[i + 2] |= (value[pos++] & 0x7F);
		}
	}

	public int[] getValue() {
		int[] value = new int[this._value.length];
		System.arraycopy(this._value, 0, value, 0, this._value.length);
		return value;
	}

	@Override
	public byte[] encode() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		if (this._value.length > 1) {
			os.write(this._value[0] * 40 + this._value[1]);
		}

		for (int i = 2; i < this._value.length; i++) {
			int bytes;

			bytes = 0;
			// Counts seven-bit groups: 840 needs 2, while 0 needs none and still writes one 00
			// octet below. The long cast keeps a shift of 35 from wrapping to 3 in int arithmetic,
			// which would keep the loop going.
			while (((long) this._value[i] >> (bytes * 7)) > 0) {
				bytes++;
			}

			for (int j = bytes - 1; j > 0; j--) {
				os.write((this._value[i] >> (7 * j) & 0x7F) | 0x80);
			}
			os.write(this._value[i] & 0x7F);
		}

		return os.toByteArray();
	}

	@Override
	public boolean equals(Object o) {
		if (super.equals(o) == false) {
			return false;
		}

		ObjectIdentifierObject other = (ObjectIdentifierObject) o;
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

		sb.append("OBJECT_IDENTIFIER(");
		// Components are joined with dots, as in OBJECT_IDENTIFIER(1.2.840); the trailing dot is
		// removed below.
		for (int n : this._value) {
			sb.append(n);
			sb.append(".");
		}
		if (this._value.length > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}
		sb.append(")");

		return sb.toString();
	}
}

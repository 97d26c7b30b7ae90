/*
 * Holds a DER INTEGER, tag 2, as a BigInteger. It is decoded from big-endian two's-complement
 * content octets and encoded back to them.
 */
package jp.ixvidor.util.der.object;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import jp.ixvidor.util.der.DerObject;

public class IntegerObject extends DerObject {
	private BigInteger _value = null;

	public IntegerObject(long value) {
		super(0, false, 2);
		this._value = BigInteger.valueOf(value);
	}

	public IntegerObject(String value) {
		super(0, false, 2);
		this._value = new BigInteger(value);
	}

	public IntegerObject(BigInteger value) {
		super(0, false, 2);
		this._value = value;
	}

	public IntegerObject(byte[] value) {
		this(value, 0, value.length);
	}

	public IntegerObject(byte[] value, int offset, int length) {
		super(0, false, 2);

		this._value = BigInteger.ZERO;

		// An empty slice leaves zero. When the first octet's top bit is clear, the octets are read
		// as an unsigned big-endian number. Otherwise each octet is inverted, and the result has
		// one added and is negated, so FF gives -1 and 80 gives -128.
		if (length == 0) {
			return;
		} else if ((value[offset] & 0x80) == 0) {
			// 符号なし
			for (int i = offset; i < offset + length; i++) {
				this._value = this._value.shiftLeft(8).or(
						BigInteger.valueOf(value[i] & 0xFF));
			}
		} else {
			// 符号あり
			for (int i = offset; i < offset + length; i++) {
				this._value = this._value.shiftLeft(8).or(
						BigInteger.valueOf((value[i] ^ 0xFF) & 0xFF));
			}
			this._value = this._value.add(BigInteger.ONE).negate();
		}
	}

	public BigInteger getValue() {
		return this._value;
	}

	@Override
	public byte[] encode() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		// Writes bitLength / 8 + 1 octets from the most significant down, which leaves room for
		// the sign bit: 127 gives 7F, 128 gives 00 80, 0 gives 00 and -129 gives FF 7F.
		for (int i = this._value.bitLength() / 8; i >= 0; i--) {
			os.write(this._value.shiftRight(i * 8).intValue() & 0xFF);
		}

		return os.toByteArray();
	}

	@Override
	public boolean equals(Object o) {
		if (super.equals(o) == false) {
			return false;
		}

		IntegerObject other = (IntegerObject) o;
		return this._value.equals(other._value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("INTEGER(");
		sb.append(this._value.toString());
		sb.append(")");

		return sb.toString();
	}
}

/*
 * Holds a DER BIT STRING, tag 3, as one boolean per bit. Decoding reads the leading unused-bit
 * count, then unpacks the following octets most significant bit first. encode packs the bits back
 * through bitArrayToByteArray and puts the count of zero padding bits in front. The static helpers
 * convert between octets and bit arrays in that same bit order.
 */
package jp.ixvidor.util.der.object;

import java.io.ByteArrayOutputStream;

import jp.ixvidor.util.der.DerObject;

public class BitStringObject extends DerObject {
	private boolean[] _value = null;

	public BitStringObject(String value) {
		super(0, false, 3);
		this._value = new boolean[value.length()];
		for (int i = 0; i < value.length(); i++) {
			// Only '1' sets a bit; '0' or any other character leaves it false.
			if (value.charAt(i) == '1') {
				this._value[i] = true;
			} else {
				this._value[i] = false;
			}

		}
	}

	public BitStringObject(boolean[] value) {
		super(0, false, 3);
		this._value = new boolean[value.length];
		System.arraycopy(value, 0, this._value, 0, value.length);
	}

	public BitStringObject(byte[] value) {
		this(value, 0, value.length);
	}

	public BitStringObject(byte[] value, int offset, int length) {
		super(0, false, 3);

		// The first content octet counts the unused low bits of the last octet. For 06 A0 40 that
		// gives 2 * 8 - 6 = 10 bits, 1010000001.
		int bits = (value[offset] & 0xFF);

		this._value = new boolean[(length - 1) * 8 - bits];
		for (int i = 0; i < this._value.length; i++) {
			int index = offset + 1 + (i / 8);
			int shift = 7 - (i % 8);
			this._value[i] = (value[index] & (0x01 << shift)) != 0;
		}
	}

	public boolean[] getValue() {
		boolean[] value = new boolean[this._value.length];
		System.arraycopy(this._value, 0, value, 0, this._value.length);
		return value;
	}

	@Override
	public byte[] encode() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		// Number of padding bits needed to fill the last octet: 10 bits give 7 - (17 % 8) = 6,
		// while 8 bits or none give 0, so an empty bit string encodes as the single octet 00.
		int bits = 7 - ((this._value.length + 7) % 8);
		byte[] buffer = bitArrayToByteArray(this._value);

		os.write(bits);
		os.write(buffer, 0, buffer.length);

		return os.toByteArray();
	}

	@Override
	public boolean equals(Object o) {
		if (super.equals(o) == false) {
			return false;
		}

		BitStringObject other = (BitStringObject) o;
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

		sb.append("BIT_STRING(");
		for (boolean b : this._value) {
			if (b) {
				sb.append("1");
			} else {
				sb.append("0");
			}
		}
		sb.append(")");

		return sb.toString();
	}

	/**
	 * バイト列をビット列に変換します。先頭のバイトが最初のビットになります。
	 * 
	 * @param src
	 *            変換するバイト列。
	 * @return 変換後のビット列。
	 */
	public static boolean[] byteArrayToBitArray(byte[] src) {
		return byteArrayToBitArray(src, 0, src.length);
	}

	/**
	 * バイト列をビット列に変換します。先頭のバイトが最初のビットになります。
	 * 
	 * @param src
	 *            変換するバイト列。
	 * @param offset
	 *            変換する開始オフセット。
	 * @param bytes
	 *            変換するバイト数。
	 * @return 変換後のビット列。
	 */
	public static boolean[] byteArrayToBitArray(byte[] src, int offset,
			int bytes) {
		// Each octet yields eight entries, most significant bit first, so A0 becomes true, false,
		// true, then five false.
		final int BIT_LENGTH = bytes * 8;
		boolean[] s = new boolean[BIT_LENGTH];
		int d = 0;

		for (int i = 0; i < bytes; i++) {
			byte c = src[offset + i];
			s[d++] = (c & 0x80) != 0;
			s[d++] = (c & 0x40) != 0;
			s[d++] = (c & 0x20) != 0;
			s[d++] = (c & 0x10) != 0;
			s[d++] = (c & 0x08) != 0;
			s[d++] = (c & 0x04) != 0;
			s[d++] = (c & 0x02) != 0;
			s[d++] = (c & 0x01) != 0;
		}

		return s;
	}

	/**
	 * ビット列をバイト列に変換します。ビット列の末尾の端数は0で埋められます。
	 * 
	 * @param src
	 *            変換するビット列。
	 * @return 変換後のバイト列。
	 */
	public static byte[] bitArrayToByteArray(boolean[] src) {
		return bitArrayToByteArray(src, 0, src.length);
	}

	/**
	 * ビット列をバイト列に変換します。ビット列の末尾の端数は0で埋められます。
	 * 
	 * @param src
	 *            変換するビット列。
	 * @param offset
	 *            変換する開始オフセット。
	 * @param bits
	 *            変換するビット数。
	 * @return 変換後のバイト列。
	 */
	public static byte[] bitArrayToByteArray(boolean[] src, int offset, int bits) {
		byte[] d = new byte[(bits + 7) / 8];
		int si = 0;
		int shift = 0;

		// shift counts the bits already placed in d[si], and the index moves on only when a ninth
		// bit arrives, so it never passes the last octet. Bits 1, 0, 1 give A0.
		for (int i = 0; i < bits; i++) {
			if (shift == 8) {
				si++;
				shift = 0;
			}

			if (src[offset + i]) {
				d[si] = (byte) (d[si] | (0x01 << (7 - shift)));
			}

			shift++;
		}

		return d;
	}
}

/*
 * Keeps the raw content bytes of an element built with class argument 0 and a caller-chosen
 * structure flag and tag, without interpreting them. The constructors copy the given slice, and
 * getValue and encode both return fresh copies, so _value cannot be altered from outside. equals
 * adds a byte-by-byte content check after super.equals.
 */
package jp.ixvidor.util.der.object;

import jp.ixvidor.util.der.DerObject;

/**
 * DER形式のUniversalデータ。
 */
public class UniversalDerObject extends DerObject {
	/** 中身。 */
	private byte[] _value = new byte[0];

	/**
	 * UniversalDerObjectを生成します。
	 * 
	 * @param struct
	 *            構造を持っているタイプ。
	 * @param tag
	 *            タグID。
	 * @param value
	 *            中身。
	 */
	public UniversalDerObject(boolean struct, int tag, byte[] value) {
        this(struct, tag, value, 0, value.length);
	}

    /**
     * UniversalDerObjectを生成します。
     * 
     * @param struct 構造を持っているタイプ。
     * @param tag タグID。
     * @param bytes 中身。
     * @param offset バイト配列の先頭位置。
     * @param length バイト配列の長さ。
     */
    public UniversalDerObject(boolean struct, int tag, byte[] bytes, int offset, int length) {
        super(0, struct, tag);
        
        // A zero length gives an empty value; a slice past the end of the array makes
        // System.arraycopy throw IndexOutOfBoundsException.
        _value = new byte[length];
        System.arraycopy(bytes, offset, _value, 0, length);
    }

    /**
	 * Objectの中身を取得します。
	 * 
	 * @return 中身を返します。
	 */
	public byte[] getValue() {
		byte[] bytes = new byte[_value.length];
		System.arraycopy(_value, 0, bytes, 0, _value.length);
		return bytes;
	}

	@Override
	public byte[] encode() {
		byte[] bytes = new byte[_value.length];
		System.arraycopy(_value, 0, bytes, 0, _value.length);
		return bytes;
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}

		UniversalDerObject object = (UniversalDerObject) obj;

		if (_value.length != object._value.length) {
			return false;
		} else {
			// 要素を比較
			for (int i = 0; i < _value.length; i++) {
				if (_value[i] != object._value[i]) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();

		int struct = (isStruct() ? 1 : 0);

		// For a primitive object with tag 5 and no bytes, the result is
		// "UNIVERSAL_DER_OBJECT_0_05()", because the removal of the trailing space below is
		// skipped when there are no bytes.
		buffer.append(String.format("UNIVERSAL_DER_OBJECT_%d_%02X(", struct,
				getTagId()));
		for (byte value : _value) {
			buffer.append(String.format("%02X ", value));
		}
        if (_value.length > 0) {
            buffer.delete(buffer.length() - 1, buffer.length());
        }
		buffer.append(")");

		return buffer.toString();
	}
}

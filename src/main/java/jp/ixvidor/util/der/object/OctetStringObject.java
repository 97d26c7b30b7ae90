/*
 * Holds an OCTET STRING's content bytes as a private copy. Each constructor copies the given
 * slice, getValue and encode hand out fresh copies, and equals compares contents byte by byte, so
 * no caller can change _value after construction.
 */
package jp.ixvidor.util.der.object;

import java.io.ByteArrayOutputStream;

import jp.ixvidor.util.der.DerObject;

/**
 * DER形式のOctetString(4)データ。
 */
public class OctetStringObject extends DerObject {
	/** 中身。 */
	private byte[] _value = null;

    /**
	 * OctetStringを生成します。
	 * 
	 * @param value 中身。
	 */
	public OctetStringObject(byte[] value) {
        this(value, 0, value.length);
    }

    /**
     * OctetStringを生成します。
     * 
     * @param bytes 中身。
     * @param offset バイト配列の先頭位置。
     * @param length バイト配列の長さ。
     */
    public OctetStringObject(byte[] bytes, int offset, int length) {
        super(0, false, 4);
        
        // Copies length bytes starting at offset. A slice that runs past the array makes
        // System.arraycopy throw IndexOutOfBoundsException, and a zero length gives an empty
        // value.
        _value = new byte[length];
        System.arraycopy(bytes, offset, _value, 0, length);
    }

    /**
	 * OctetStringの中身を取得します。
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
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(_value, 0, _value.length);
		return stream.toByteArray();
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}

		OctetStringObject object = (OctetStringObject) obj;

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

		buffer.append("OCTET_STRING(");
		for (byte value : _value) {
			buffer.append(String.format("%02X ", value));
		}
        // Drops the space after the last byte; with no bytes there is none to drop, giving
        // "OCTET_STRING()". For {0x0A, 0xFF} the result is "OCTET_STRING(0A FF)".
        if (_value.length > 0) {
            buffer.delete(buffer.length() - 1, buffer.length());
        }
		buffer.append(")");

		return buffer.toString();
	}
}

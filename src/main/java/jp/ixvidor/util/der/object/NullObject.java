/*
 * Represents the DER NULL value: tag number 5 with no content bytes, so inside a sequence it
 * encodes as 05 00.
 */
package jp.ixvidor.util.der.object;

import jp.ixvidor.util.der.DerObject;

/**
 * DER形式のNull(5)データ。
 */
public class NullObject extends DerObject {
	public NullObject() {
		super(0, false, 5);
	}

	@Override
	public byte[] encode() {
		return new byte[0];
	}

	@Override
	public String toString() {
		return "NULL()";
	}
}

/*
 * Abstract base for DER items that holds the class, the constructed flag and the tag number, which
 * subclasses supply and which together form the tag byte.
 */
package jp.ixvidor.util.der;

public abstract class DerObject
{
	// 変数
	private int _clsId = 0;
	private boolean _struct = false;
	private int _tagId = 0;

	// アクセサ
	public DerObject(int clsId, boolean struct, int tagId)
	{
		_clsId = clsId;
		_struct = struct;
		_tagId = tagId;
	}

	// 状態
	public abstract byte[] encode();

	public int getClsId()
	{
		return _clsId;
	}

	public boolean isStruct()
	{
		return _struct;
	}

	public int getTagId()
	{
		return _tagId;
	}

	public int getTagValue()
	{
		// Puts the class into bits 7 and 6 and the tag number into the low bits, and sets 0x20
		// when constructed; class 2, constructed, tag 1 gives 0xA1.
		int value = ((_clsId << 6) | _tagId) & 0xFF;

		if (_struct) {
			return value | 0x20;
		}
		else {
			return value;
		}
	}

	/**
	 * Compares only the runtime class and these three header fields.
	 */
	public boolean equals(Object other)
	{
		if ((other == null) || !this.getClass().equals(other.getClass())) {
			return false;
		}

		DerObject derObject = (DerObject) other;

		if (_tagId != derObject._tagId) {
			return false;
		}

		if (_struct != derObject._struct) {
			return false;
		}

		if (_clsId != derObject._clsId) {
			return false;
		}

		return true;
	}

	public abstract String toString();
}

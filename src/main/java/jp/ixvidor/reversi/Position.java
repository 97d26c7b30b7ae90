/*
 * Immutable x,y pair that can be built from, and written as, the same "x,y" text.
 */
package jp.ixvidor.reversi;

import jp.ixvidor.util.StringUtil;

public class Position {
	private int _x = -1;
	private int _y = -1;

	public Position(int x, int y) {
		_x = x;
		_y = y;
	}

	/**
	 * Both coordinates stay -1 when there are fewer than two comma-separated parts; a part that
	 * can't be parsed also falls back to -1.
	 */
	public Position(String value) {
		String[] values = value.split(",");

		if (values.length >= 2) {
			_x = StringUtil.parseInt(values[0], -1);
			_y = StringUtil.parseInt(values[1], -1);
		}
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	public String getPositionString() {
		return String.format("%d,%d", _x, _y);
	}
}

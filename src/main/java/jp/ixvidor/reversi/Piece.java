/*
 * Lists the cell states and maps an ordinal back to its constant, giving null when none matches;
 * opposite swaps BLACK and WHITE and turns anything else into NONE.
 */
package jp.ixvidor.reversi;

public enum Piece {
	NONE, BLACK, WHITE;

	public static Piece valueOf(int index) {
		for (Piece piece : Piece.values()) {
			if (piece.ordinal() == index) {
				return piece;
			}
		}
		return null;
	}

	public static Piece opposite(Piece piece) {
		return (piece == BLACK) ? WHITE : ((piece == WHITE) ? BLACK : NONE);
	}
}

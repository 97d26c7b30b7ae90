/*
 * Carries a join request naming a piece, stored as its enum ordinal and rebuilt through
 * Piece.valueOf; it starts as NONE.
 */
package jp.ixvidor.reversi.message;

import jp.ixvidor.p2p.Message;
import jp.ixvidor.reversi.Piece;

public class JoinRequest extends Message {
    private int _piece = Piece.NONE.ordinal();

    public Piece getPiece() {
        return Piece.valueOf(_piece);
    }

    public void setPiece(Piece piece) {
        _piece = piece.ordinal();
    }
}

/*
 * Asks a player for a move, carrying the board as its string form, the piece to play as an ordinal
 * and a timeout. The getters rebuild Board and Piece from these stored values, so each getBoard
 * call returns a new Board.
 */
package jp.ixvidor.reversi.message;

import jp.ixvidor.p2p.Message;
import jp.ixvidor.reversi.Board;
import jp.ixvidor.reversi.Piece;

public class PutRequest extends Message {
    private String _board = null;
    /**
     * Ordinal of the piece to play; it stays 0 until setPiece is called.
     */
    private int _piece = 0;
    private long _timeout = 0;

    public Board getBoard() {
        return new Board(_board);
    }

    public void setBoard(Board board) {
        _board = board.getBoardString();
    }

    public Piece getPiece() {
        return Piece.valueOf(_piece);
    }

    public void setPiece(Piece piece) {
        _piece = piece.ordinal();
    }

    public long getTimeout() {
        return _timeout;
    }

    public void setTimeout(long timeout) {
        _timeout = timeout;
    }
}

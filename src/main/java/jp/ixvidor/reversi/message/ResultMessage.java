/*
 * Reports how a game ended, carrying the final board as a string and the winner and reason as enum
 * ordinals. Each getter rebuilds its object from the stored value, so a fresh Board or enum lookup
 * happens on every call.
 */
package jp.ixvidor.reversi.message;

import jp.ixvidor.p2p.Message;
import jp.ixvidor.reversi.Board;
import jp.ixvidor.reversi.Piece;
import jp.ixvidor.reversi.Reason;

public class ResultMessage extends Message {
    private String _board = null;
    /**
     * Winner and reason stay at ordinal 0 until their setters are called.
     */
    private int _winner = 0;
    private int _reason = 0;

    public Board getBoard() {
        return new Board(_board);
    }

    public void setBoard(Board board) {
        _board = board.getBoardString();
    }

    public Piece getWinner() {
        return Piece.valueOf(_winner);
    }

    public void setWinner(Piece piece) {
        _winner = piece.ordinal();
    }

    public Reason getReason() {
        return Reason.valueOf(_reason);
    }

    public void setReason(Reason reason) {
        _reason = reason.ordinal();
    }
}

/*
 * Sends the current board as its string form, and getBoard builds a new Board from that string
 * each time.
 */
package jp.ixvidor.reversi.message;

import jp.ixvidor.p2p.Message;
import jp.ixvidor.reversi.Board;

public class StatusMessage extends Message {
    private String _board = null;

    public Board getBoard() {
        return new Board(_board);
    }

    public void setBoard(Board board) {
        _board = board.getBoardString();
    }
}

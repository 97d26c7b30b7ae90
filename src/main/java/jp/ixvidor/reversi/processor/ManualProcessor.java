/*
 * Lets a human supply moves: nextPosition blocks on _sync until selectCell hands over a cell the
 * board accepts for the piece, or until the timeout passes. The two methods meet through _position
 * under that lock, so selectCell is meant to run on another thread. On timeout it returns (-1,
 * -1).
 */
package jp.ixvidor.reversi.processor;

import jp.ixvidor.reversi.Board;
import jp.ixvidor.reversi.Piece;
import jp.ixvidor.reversi.Position;
import jp.ixvidor.reversi.Processor;

public class ManualProcessor extends Processor {
    private Position _position = null;
    private Object _sync = new Object();

    @Override
    public Position nextPosition(Board board, Piece piece, long timeout) {
        long now;
        long end;
        Position p = null;

        end = System.currentTimeMillis() + timeout;

        synchronized (_sync) {
            // Drops any click made before this request, so only a click made while waiting counts.
            _position = null;

            while (true) {
                now = System.currentTimeMillis();

                if (_position != null) {
                    p = _position;
                    _position = null;

                    // A cell the board rejects is discarded and the wait resumes, so a bad click
                    // does not end the turn.
                    if (board.isEnablePosition(p, piece)) {
                        break;
                    }
                }

                if (now >= end) {
                    p = null;
                    break;
                }

                try {
                    // Waits for the remaining time only, and a notify from selectCell wakes it
                    // early. The check above keeps this value positive, since wait(0) would wait
                    // without limit. Example: a 5000 ms timeout and a wake after 1200 ms leave
                    // 3800 ms.
                    _sync.wait(end - now);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if (p == null) {
            // (-1, -1) marks that no accepted cell arrived in time.
            p = new Position(-1, -1);
        }

        log(String.format("selected : (%d, %d)", p.getX(), p.getY()));
        return p;
    }

    @Override
    public void selectCell(int x, int y) {
        synchronized (_sync) {
            _position = new Position(x, y);
            _sync.notifyAll();
        }
    }

    @Override
    public String getName() {
        return "Manual Input";
    }
}

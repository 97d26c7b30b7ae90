/*
 * Returns a chosen move, keeping the position as its string form and building a new Position from
 * it on each getPosition call.
 */
package jp.ixvidor.reversi.message;

import jp.ixvidor.p2p.Message;
import jp.ixvidor.reversi.Position;

public class PutResponse extends Message {
    private String _position = null;

    public Position getPosition() {
        return new Position(_position);
    }

    public void setPosition(Position position) {
        _position = position.getPositionString();
    }
}

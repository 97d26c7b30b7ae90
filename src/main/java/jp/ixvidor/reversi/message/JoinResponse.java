/*
 * Carries a yes-or-no answer to a join request, which reads false until setOk is called.
 */
package jp.ixvidor.reversi.message;

import jp.ixvidor.p2p.Message;

public class JoinResponse extends Message {
    private boolean isOk = false;

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean isOk) {
        this.isOk = isOk;
    }
}

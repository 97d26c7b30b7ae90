package jp.ixvidor.util.logger.handler;

/**
 * {@link EventHandler}によるイベントを受信するリスナーのインターフェイスです。
 *
 */
public interface EventHandlerListener {
    /**
     * ログが発生した時に呼ばれるメソッドです。
     *
     * <br>
     * @param message ログの内容
     */
    public void onLog(String message);
}

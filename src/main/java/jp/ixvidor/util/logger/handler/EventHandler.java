/*
 * Delivers each formatted entry as a string to registered listeners instead of writing it
 * anywhere. handle formats through the base class and _fireOnLog calls each listener's onLog in
 * registration order. Adding, removing and delivering all lock the same list, so they may run on
 * different threads. close does nothing, so listeners stay registered.
 */
package jp.ixvidor.util.logger.handler;

import java.util.ArrayList;

import jp.ixvidor.util.logger.LogHandler;
import jp.ixvidor.util.logger.LogInfo;

/**
 * イベント型のハンドラです。
 * ログフォーマッタで整形後の文字列をイベントとして通知を行います。
 *
 */
public class EventHandler extends LogHandler {
    /** リスナーです。 */
    private ArrayList<EventHandlerListener> _listeners =
        new ArrayList<EventHandlerListener>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handle(LogInfo log) {
        _fireOnLog(format(log));
    }

    /**
     * リスナーを追加します。
     *
     * <br>
     * @param listener リスナー
     */
    public void addEventHandlerListener(EventHandlerListener listener) {
        synchronized (_listeners) {
            // The same listener added twice is notified twice per entry.
            _listeners.add(listener);
        }
    }

    /**
     * リスナーを削除します。
     *
     * <br>
     * @param listener リスナー
     */
    public void removeEventHandlerListener(EventHandlerListener listener) {
        synchronized (_listeners) {
            // ArrayList.remove drops only the first matching entry; removing an absent listener
            // changes nothing.
            _listeners.remove(listener);
        }
    }

    /**
     * リスナーにイベントを通知します。
     *
     * <br>
     * @param message メッセージ
     */
    private void _fireOnLog(String message) {
        ArrayList<EventHandlerListener> listeners = null;

        synchronized (_listeners) {
            // Listeners are called on a snapshot outside the lock, so a listener can add or remove
            // listeners inside onLog without a ConcurrentModificationException, and a slow
            // listener does not block registration.
            listeners = new ArrayList<EventHandlerListener>(_listeners);
        }

        for (EventHandlerListener listener : listeners) {
            listener.onLog(message);
        }
    }
}

/*
 * A log4j appender that hands each logging event to registered listeners as a
 * LogAppenderLoggedEvent, carrying the layout-formatted text and the throwable's string lines.
 * close sends a LogAppenderClosedEvent instead. The listener list is guarded by its own lock, and
 * every notification iterates a copy of it.
 */
package jp.ixvidor.util.log4j;

import java.util.ArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * LogAppenderListenerが登録可能なアペンダ
 */
public class LogAppender extends AppenderSkeleton {
	private ArrayList<LogAppenderListener> _listeners = new ArrayList<LogAppenderListener>();

	/**
	 * ログを出力／追加する。
	 * 
	 * @param event ログイベント
	 */
	@Override
	protected void append(final LoggingEvent event) {
		// Formatting uses the configured layout, which requiresLayout declares is needed, and runs
		// before any listener sees the event.
		this.fireLogAppenderEvent(new LogAppenderLoggedEvent(this.getLayout().format(event),
				event.getThrowableStrRep(), this));
	}

	/**
	 * 終了処理を行う。<br>
	 * 呼び出すとcloseイベントが送出される。
	 */
	public void close() {
		this.fireLogAppenderEvent(new LogAppenderClosedEvent(this));
	}

	/**
	 * Layoutが要求されているか否かを返す。<br>
	 * 常にtrueが返る。
	 * 
	 * @return trueが返る。
	 */
	public boolean requiresLayout() {
		return true;
	}

	/**
	 * LogAppenderListenerを登録する。
	 * 
	 * @param listener 登録するLogAppenderListener
	 */
	public void addLogAppenderListener(final LogAppenderListener listener) {
		synchronized (this._listeners) {
			this._listeners.add(listener);
		}
	}

	/**
	 * 登録済みのLogAppenderListenerを削除する。
	 * 
	 * @param listener 削除するLogAppenderListener
	 */
	public void removeLogAppenderListener(final LogAppenderListener listener) {
		synchronized (this._listeners) {
			this._listeners.remove(listener);
		}
	}

	/**
	 * 登録済みの全LogAppenderListenerにイベントを通知する。<br>
	 * 通知中の登録／削除に備え、一覧の複製を走査する。
	 * 
	 * @param event 通知するイベント
	 */
	protected void fireLogAppenderEvent(final LogAppenderEvent event) {
		ArrayList<LogAppenderListener> listeners;

		synchronized (this._listeners) {
			// The copy is taken under the lock, but listeners run outside it, so a callback may
			// add or remove listeners without affecting this loop.
			listeners = new ArrayList<LogAppenderListener>(this._listeners);
		}
		for (LogAppenderListener listener : listeners) {
			listener.perfrom(event);
		}
	}
}

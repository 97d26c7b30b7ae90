/*
 * Event sent to listeners when the appender is closed; it carries only its source.
 */
package jp.ixvidor.util.log4j;

/**
 * LogAppenderClosedEvent
 */
public class LogAppenderClosedEvent extends LogAppenderEvent {
	private static final long serialVersionUID = -7788139494571778024L;

	/**
	 * コンストラクタ
	 * 
	 * @param source LogAppender
	 */
	public LogAppenderClosedEvent(final Object source) {
		super(source);
	}
}

/*
 * Base type for appender notifications; the source is the appender that fired it.
 */
package jp.ixvidor.util.log4j;

import java.util.EventObject;

/**
 * LogAppenderEvent
 */
public class LogAppenderEvent extends EventObject {
	private static final long serialVersionUID = 7343794771004757283L;

	/**
	 * コンストラクタ
	 * 
	 * @param source LogAppender
	 */
	public LogAppenderEvent(final Object source) {
		super(source);
	}
}

package jp.ixvidor.util.log4j;

/**
 * LogAppenderListener
 */
public interface LogAppenderListener {
	/**
	 * 処理を行う。
	 * 
	 * @param event LogAppenderEvent
	 */
	public void perfrom(LogAppenderEvent event);
}

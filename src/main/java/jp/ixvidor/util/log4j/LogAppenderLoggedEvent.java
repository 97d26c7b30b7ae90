package jp.ixvidor.util.log4j;

/**
 * LogAppenderLoggedEvent
 */
public class LogAppenderLoggedEvent extends LogAppenderEvent {
	private static final long serialVersionUID = 4512557753347629405L;
	private String _log = null;
	/**
	 * This is null when the log4j event carried no throwable.
	 */
	private String[] _throwableStrRep = null;

	/**
	 * コンストラクタ。
	 * 
	 * @param log ログメッセージ
	 * @param throwableStrRep スタックトレース
	 * @param source LogAppender
	 */
	public LogAppenderLoggedEvent(final String log, final String[] throwableStrRep, final Object source) {
		super(source);
		this._log = log;
		// The array is stored as given, so the caller and listeners share the same instance.
		this._throwableStrRep = throwableStrRep;
	}

	/**
	 * ログメッセージを取得する。
	 * 
	 * @return ログメッセージ
	 */
	public String getLog() {
		return this._log;
	}

	/**
	 * スタックトレースを取得する。
	 * 
	 * @return スタックトレース
	 */
	public String[] getThrowableStrRep() {
		return this._throwableStrRep;
	}
}

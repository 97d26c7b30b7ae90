package jp.ixvidor.util.logger;

import java.util.Date;

/**
 * ログ情報
 */
public class LogInfo {
	/**
	 * The constructor always overwrites this. Logger passes a single level bit, such as
	 * LEVEL_WARN (0x4).
	 */
	private int _level = Logger.LEVEL_ALL;
	private Date _date = null;
	private String _message = null;
	/**
	 * This is the caller's frame, taken by Logger from its own stack walk.
	 */
	private StackTraceElement _stackTrace = null;
	private Throwable _throwable = null;

	/**
	 * コンストラクタ。
	 * 
	 * @param level ログレベル
	 * @param date 日付
	 * @param message メッセージ
	 * @param stackTrace メッセージを造りだしたスタックトレース
	 * @param throwable エラー情報
	 */
	public LogInfo(final int level, final Date date, final String message, final StackTraceElement stackTrace,
			final Throwable throwable) {
		this._level = level;
		this._date = date;
		this._message = message;
		this._stackTrace = stackTrace;
		this._throwable = throwable;
	}

	/**
	 * ログのレベルを取得する。
	 * 
	 * @return ログのレベル
	 */
	public int getLevel() {
		return this._level;
	}

	/**
	 * ログの日付を取得する。
	 * 
	 * @return ログの日付
	 */
	public Date getDate() {
		return this._date;
	}

	/**
	 * ログメッセージを取得する。
	 * 
	 * @return ログメッセージ
	 */
	public String getMessage() {
		return this._message;
	}

	/**
	 * ログ出力時のスタックトレースを取得する。
	 * 
	 * @return ログ出力時のスタックトレース
	 */
	public StackTraceElement getStackTrace() {
		return this._stackTrace;
	}

	/**
	 * ログに関連づけられたエラー情報を取得する。
	 * 
	 * @return ログに関連づけられたエラー情報
	 */
	public Throwable getThrowable() {
		return this._throwable;
	}
}

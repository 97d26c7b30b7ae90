package jp.ixvidor.util.logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import jp.ixvidor.util.xml.XMLException;

/**
 * 任意の場所にログを出力するためのクラス。<br>
 * <br>
 * このクラスのメソッドを利用してログを出力する際は、以下のような手順が必要になる。<br>
 * <br>
 * <ol>
 * <li>LogManager#loadConfigを用いてXMLファイルからログファイルの設定を読み込ませる。</li>
 * <li>このクラスのgetLoggerメソッドを用いてLoggerを取得する（この際にLogManagerで設定した出力先などが利用される）</li>
 * <li>メッセージをログに出力する。</li>
 * <li>アプリケーション終了時にこのクラスのcloseメソッドを呼び出す（必須）</li>
 * </ol>
 */
public class Logger {
	/**
	 * ログレベル:DEBUG<br>
	 */
	public static final int LEVEL_DEBUG = 0x1;

	/**
	 * ログレベル:INFO<br>
	 */
	public static final int LEVEL_INFO = 0x2;

	/**
	 * ログレベル:WARN<br>
	 */
	public static final int LEVEL_WARN = 0x4;

	/**
	 * ログレベル:ERROR<br>
	 */
	public static final int LEVEL_ERROR = 0x8;

	/**
	 * ログレベル:FATAL<br>
	 */
	public static final int LEVEL_FATAL = 0x10;

	/**
	 * ログレベル:ALL<br>
	 */
	public static final int LEVEL_ALL = LEVEL_DEBUG | LEVEL_INFO | LEVEL_WARN | LEVEL_ERROR | LEVEL_FATAL;

	/**
	 * One manager is shared by every Logger; static getLogger, loadConfig and close all go through
	 * it.
	 */
	private static final LogManager _MANAGER = new LogManager();
	private ArrayList<LogTarget> _targets = new ArrayList<LogTarget>();
	private int _level = LEVEL_ALL;

	/**
	 * コンストラクタ。<br>
	 * この処理は外部からは呼び出さない。
	 * 
	 * @param targets ログの出力先一覧
	 */
	protected Logger(final Collection<LogTarget> targets) {
		// The targets are copied in, so this logger is fixed to those matched when it was created.
		this._targets.addAll(targets);

		// This is the union of the target levels, computed once. With no matching target it is 0,
		// so every call returns early and every is*Enabled returns false. A bit enabled later on a
		// target stays blocked by this mask.
		this._level = 0;
		for (LogTarget target : this._targets) {
			this._level |= target.getLevel();
		}
	}

	/**
	 * ログメッセージを出力する。
	 * 
	 * @param level ログレベル
	 * @param stackTrace ログを出力したスタックトレース要素
	 * @param throwable ログに関連づけたエラー
	 * @param message ログメッセージのフォーマット文字列
	 * @param args ログメッセージのパラメータ
	 */
	private void _log(final int level, final StackTraceElement stackTrace, final Throwable throwable,
			final String message, final Object... args) {
		// This returns before String.format, so disabled levels skip the formatting cost. Each
		// target then applies its own mask.
		if ((this._level & level) == 0) return;

		// message is a String.format pattern. Arguments that do not fit it throw
		// IllegalFormatException in the caller's thread.
		String msg = String.format(message, args);
		Date date = new Date(System.currentTimeMillis());
		LogInfo info = new LogInfo(level, date, msg, stackTrace, throwable);

		// This lock guards only the list; LogTarget serialises the output for each handler.
		synchronized (this._targets) {
			for (LogTarget target : this._targets) {
				if ((target.getLevel() & level) == 0) continue;

				target.log(info);
			}
		}
	}

	/**
	 * DEGUGレベルのメッセージをログに出力する。
	 * 
	 * @param message ログメッセージのフォーマット文字列
	 * @param args ログメッセージのパラメータ
	 */
	public void debug(final String message, final Object... args) {
		// Every public log method calls _getStackTraceElement directly, so that index 2 lands on
		// the user's frame. Calling it through another helper would shift that index.
		this._log(LEVEL_DEBUG, _getStackTraceElement(), null, message, args);
	}

	/**
	 * DEGUGレベルのメッセージをログに出力する。
	 * 
	 * @param throwable ログに関連づけたエラー
	 * @param message ログメッセージのフォーマット文字列
	 * @param args ログメッセージのパラメータ
	 */
	public void debug(final Throwable throwable, final String message, final Object... args) {
		this._log(LEVEL_DEBUG, _getStackTraceElement(), throwable, message, args);
	}

	/**
	 * INFOレベルのメッセージをログに出力する。
	 * 
	 * @param message ログメッセージのフォーマット文字列
	 * @param args ログメッセージのパラメータ
	 */
	public void info(final String message, final Object... args) {
		this._log(LEVEL_INFO, _getStackTraceElement(), null, message, args);
	}

	/**
	 * INFOレベルのメッセージをログに出力する。
	 * 
	 * @param throwable ログに関連づけたエラー
	 * @param message ログメッセージのフォーマット文字列
	 * @param args ログメッセージのパラメータ
	 */
	public void info(final Throwable throwable, final String message, final Object... args) {
		this._log(LEVEL_INFO, _getStackTraceElement(), throwable, message, args);
	}

	/**
	 * WARNレベルのメッセージをログに出力する。
	 * 
	 * @param message ログメッセージのフォーマット文字列
	 * @param args ログメッセージのパラメータ
	 */
	public void warn(final String message, final Object... args) {
		this._log(LEVEL_WARN, _getStackTraceElement(), null, message, args);
	}

	/**
	 * WARNレベルのメッセージをログに出力する。
	 * 
	 * @param throwable ログに関連づけたエラー
	 * @param message ログメッセージのフォーマット文字列
	 * @param args ログメッセージのパラメータ
	 */
	public void warn(final Throwable throwable, final String message, final Object... args) {
		this._log(LEVEL_WARN, _getStackTraceElement(), throwable, message, args);
	}

	/**
	 * ERRORレベルのメッセージをログに出力する。
	 * 
	 * @param message ログメッセージのフォーマット文字列
	 * @param args ログメッセージのパラメータ
	 */
	public void error(final String message, final Object... args) {
		this._log(LEVEL_ERROR, _getStackTraceElement(), null, message, args);
	}

	/**
	 * ERRORレベルのメッセージをログに出力する。
	 * 
	 * @param throwable ログに関連づけたエラー
	 * @param message ログメッセージのフォーマット文字列
	 * @param args ログメッセージのパラメータ
	 */
	public void error(final Throwable throwable, final String message, final Object... args) {
		this._log(LEVEL_ERROR, _getStackTraceElement(), throwable, message, args);
	}

	/**
	 * FATALレベルのメッセージをログに出力する。
	 * 
	 * @param message ログメッセージのフォーマット文字列
	 * @param args ログメッセージのパラメータ
	 */
	public void fatal(final String message, final Object... args) {
		this._log(LEVEL_FATAL, _getStackTraceElement(), null, message, args);
	}

	/**
	 * FATALレベルのメッセージをログに出力する。
	 * 
	 * @param throwable ログに関連づけたエラー
	 * @param message ログメッセージのフォーマット文字列
	 * @param args ログメッセージのパラメータ
	 */
	public void fatal(final Throwable throwable, final String message, final Object... args) {
		this._log(LEVEL_FATAL, _getStackTraceElement(), throwable, message, args);
	}

	/**
	 * DEGUGレベルのメッセージが出力されるか否かを取得する。
	 * 
	 * @return 出力される場合はtrue、しない場合はfalse
	 */
	public boolean isDebugEnabled() {
		return (this._level & LEVEL_DEBUG) != 0;
	}

	/**
	 * INFOレベルのメッセージが出力されるか否かを取得する。
	 * 
	 * @return 出力される場合はtrue、しない場合はfalse
	 */
	public boolean isInfoEnabled() {
		return (this._level & LEVEL_INFO) != 0;
	}

	/**
	 * WARNレベルのメッセージが出力されるか否かを取得する。
	 * 
	 * @return 出力される場合はtrue、しない場合はfalse
	 */
	public boolean isWarnEnabled() {
		return (this._level & LEVEL_WARN) != 0;
	}

	/**
	 * ERRORレベルのメッセージが出力されるか否かを取得する。
	 * 
	 * @return 出力される場合はtrue、しない場合はfalse
	 */
	public boolean isErrorEnabled() {
		return (this._level & LEVEL_ERROR) != 0;
	}

	/**
	 * FATALレベルのメッセージが出力されるか否かを取得する。
	 * 
	 * @return 出力される場合はtrue、しない場合はfalse
	 */
	public boolean isFatalEnabled() {
		return (this._level & LEVEL_FATAL) != 0;
	}

	/**
	 * Loggerを取得する。<br>
	 * ロガー名には呼び出し元クラスの名前が利用される。
	 * 
	 * @return Logger
	 */
	public static Logger getLogger() {
		// The same depth rule applies: [1] is this method and [2] is the class that called
		// getLogger().
		return getLogger(_getStackTraceElement().getClassName());
	}

	/**
	 * Loggerを取得する。<br>
	 * ロガー名には特定の場所を指し示すクラスを利用する。
	 * 
	 * @param clazz ロガー名に利用されるクラス
	 * @return Logger
	 */
	public static Logger getLogger(final Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	/**
	 * Loggerを取得する。
	 * 
	 * @param name ロガー名
	 * @return Logger
	 */
	public static Logger getLogger(final String name) {
		return _MANAGER.getLogger(name);
	}

	/**
	 * 終了処理を行う。<br>
	 * ほとんどのLoggerはこの処理を実行する必要はないが、アプリケーションの終了時に限りこの処理を実行する必要がある。
	 */
	public synchronized static void close() {
		// This locks Logger.class, and LogManager also locks its own list while closing.
		_MANAGER.close();
	}

	/**
	 * ログファイルの設定を読み込む。
	 * 
	 * @param input 設定ファイルの読み込み元となる入力ストリーム
	 * @throws IOException ファイルの読み取りに失敗した場合
	 * @throws XMLException 設定ファイルが不正な構成だった場合
	 * @throws ClassNotFoundException 指定したクラスが見つからなかった場合
	 * @throws InstantiationException インスタンス化に失敗した場合
	 * @throws IllegalAccessException アクセスできないコンストラクタが指定された場合
	 */
	public static void loadConfig(final InputStream input) throws IOException, XMLException, ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		_MANAGER.loadConfig(input);
	}

	/**
	 * ログ設定を管理するマネージャを取得する。
	 * 
	 * @return ログ設定を管理するマネージャ
	 */
	public static LogManager getManager() {
		return _MANAGER;
	}

	/**
	 * ログ出力処理を呼び出し元をたどり、StackTraceElementを取得する。
	 * 
	 * @return 直接ログ出力処理を呼び出したStackTraceElement
	 */
	private static StackTraceElement _getStackTraceElement() {
		// [0]:StackTraceElementを実行した箇所, [1]:ログ出力処理, [2]:ログ出力の呼び出し元
		return new Throwable().getStackTrace()[2];
	}
}

package jp.ixvidor.util.logger;

import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.ixvidor.util.logger.formatter.SimpleFormatter;

/**
 * ロガーからのログ情報を処理するためのクラス。<br>
 * <br>
 * 継承先のクラスではコンストラクタが引数をとらないようにする。
 */
public abstract class LogHandler {
	/**
	 * LogManager builds subclasses with newInstance, so they need an accessible no-argument
	 * constructor. LogTarget's constructor always replaces this default formatter.
	 */
	private LogFormatter _logFormatter = new SimpleFormatter();
	private HashMap<String, String> _parameters = new LinkedHashMap<String, String>();

	/**
	 * ログ情報を処理する。
	 * 
	 * @param info ログ情報
	 */
	public abstract void handle(LogInfo info);

	/**
	 * 終了処理を行う。
	 */
	public abstract void close();

	/**
	 * LogInfoを文字列表現に変換して返す。
	 * 
	 * @param info ログ情報
	 * @return LogInfoの文字列表現
	 */
	protected String format(final LogInfo info) {
		return this._logFormatter.format(info);
	}

	/**
	 * LogFormatterを取得する。
	 * 
	 * @return LogFormatter
	 */
	public LogFormatter getLogFormatter() {
		return this._logFormatter;
	}

	/**
	 * LogFormatterを設定する。
	 * 
	 * @param formatter LogFormatter
	 */
	public void setLogFormatter(final LogFormatter formatter) {
		this._logFormatter = formatter;
	}

	/**
	 * パラメータを取得する。
	 * 
	 * @param name パラメータ名
	 * @return パラメータ値
	 */
	public String getParameter(final String name) {
		return this._parameters.get(name);
	}

	/**
	 * パラメータを設定する。
	 * 
	 * @param name パラメータ名
	 * @param value パラメータ値
	 */
	public void setParameter(final String name, final String value) {
		// A later value for the same name replaces the earlier one. LogManager sets these after
		// the target has been built.
		this._parameters.put(name, value);
	}
}

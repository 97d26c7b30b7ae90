package jp.ixvidor.util.logger;

import java.util.regex.Pattern;

/**
 * ロガー出力先を格納するクラス。
 */
public class LogTarget {
	private String _name = null;
	private String _nameRegex = null;
	private int _level = Logger.LEVEL_ALL;
	private LogHandler _handler = null;
	private boolean _closed = false;

	/**
	 * コンストラクタ。
	 * 
	 * @param name ロガー名
	 * @param handler ログハンドラ
	 * @param formatter ログフォーマッタ
	 */
	public LogTarget(final String name, final LogHandler handler, final LogFormatter formatter) {
		this._name = name;
		this._handler = handler;
		this._handler.setLogFormatter(formatter);

		// Each '*' becomes ".*" and all other text is quoted as a literal. For example, "jp.*"
		// becomes quote("jp.") + ".*", and "*" alone matches every name.
		StringBuilder regex = new StringBuilder();
		int startIndex = 0;

		for (int index = 0; index < this._name.length(); index++) {
			if (this._name.charAt(index) == '*') {
				if (index != startIndex) {
					regex.append(Pattern.quote(this._name.substring(startIndex, index)));
				}

				regex.append(".*");

				startIndex = index + 1;
			}
		}

		// An empty name yields an empty regex, which matches only an empty logger name.
		if (startIndex != this._name.length()) {
			regex.append(Pattern.quote(this._name.substring(startIndex)));
		}

		this._nameRegex = regex.toString();
	}

	/**
	 * ログを出力する。
	 * 
	 * @param info ログ情報
	 */
	public void log(final LogInfo info) {
		// The handler lock serialises handle and close. Once closed, entries are dropped.
		synchronized (this._handler) {
			if (!this._closed) {
				this._handler.handle(info);
			}
		}
	}

	/**
	 * 終了処理を行う。
	 */
	public void close() {
		synchronized (this._handler) {
			this._closed = true;
			this._handler.close();
		}
	}

	/**
	 * ロガー名を取得する。
	 * 
	 * @return ロガー名
	 */
	public String getName() {
		return this._name;
	}

	/**
	 * 指定したロガー名がマッチするか否かを判定する。
	 * 
	 * @param name ロガー名
	 * @return マッチした場合はtrue、しない場合はfalse
	 */
	public boolean matchName(final String name) {
		// String.matches requires the whole name to fit the pattern, not just a prefix.
		return name.matches(this._nameRegex);
	}

	/**
	 * ログのレベルを取得する。
	 * 
	 * @return ログのレベル
	 * @see Logger
	 */
	public int getLevel() {
		return this._level;
	}

	/**
	 * ログのレベルを設定する。
	 * 
	 * @param level ログのレベル
	 * @see Logger
	 */
	public void setLevel(final int level) {
		this._level = level;
	}

	/**
	 * ログのレベルを設定する。
	 * 
	 * @param level ログのレベル
	 * @param enable ログのレベルの有効／無効
	 * @see Logger
	 */
	public void setLevel(final int level, final boolean enable) {
		if (enable) {
			this._level |= level;
		} else {
			// For example, 0x1f with LEVEL_DEBUG disabled becomes 0x1e.
			this._level &= ~level;
		}
	}
}

/*
 * Owns the list of LogTargets that every Logger it creates draws from, and guards each access with
 * that list's lock. getLogger snapshots the targets whose name pattern matches, so later changes
 * do not reach existing Loggers. loadConfig builds new targets from XML, creating handlers and
 * formatters by reflection, then swaps the whole list. close closes every target and empties the
 * list.
 */
package jp.ixvidor.util.logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.ixvidor.util.ClassUtil;
import jp.ixvidor.util.logger.xml.XMLConfig;
import jp.ixvidor.util.logger.xml.XMLFormatter;
import jp.ixvidor.util.logger.xml.XMLHandler;
import jp.ixvidor.util.logger.xml.XMLParameter;
import jp.ixvidor.util.logger.xml.XMLTarget;
import jp.ixvidor.util.xml.XMLException;

/**
 * ロガーを管理するクラス。
 */
public class LogManager {
	private ArrayList<LogTarget> _targets = new ArrayList<LogTarget>();

	/**
	 * LogTargetを追加する。
	 * 
	 * @param target 追加するLogTarget
	 */
	public void addTarget(final LogTarget target) {
		synchronized (this._targets) {
			this._targets.add(target);
		}
	}

	/**
	 * LogTargetを全て削除する。
	 */
	public void clearTarget() {
		synchronized (this._targets) {
			this._targets.clear();
		}
	}

	/**
	 * 指定した名前のLoggerを取得する。
	 * 
	 * @param name Loggerの名前
	 * @return Loggerの名前で指定したLogger
	 */
	public Logger getLogger(final String name) {
		ArrayList<LogTarget> targets = new ArrayList<LogTarget>();

		synchronized (this._targets) {
			for (LogTarget target : this._targets) {
				// Patterns use '*' as a wildcard, so a target named "jp.*" matches
				// "jp.ixvidor.Foo".
				if (target.matchName(name)) {
					targets.add(target);
				}
			}
		}

		// The Logger copies this list and ORs the targets' level masks into its own filter.
		return new Logger(targets);
	}

	/**
	 * 終了処理を行う。
	 */
	public void close() {
		synchronized (this._targets) {
			for (LogTarget target : this._targets) {
				target.close();
			}

			// Clearing after closing means later getLogger calls return Loggers with no targets.
			this._targets.clear();
		}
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
	public void loadConfig(final InputStream input) throws IOException, XMLException, ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		ArrayList<LogTarget> targets = new ArrayList<LogTarget>();
		XMLConfig config = new LogConfig(input).getConfig();

		for (XMLTarget tgt : config.getTargets()) {
			XMLHandler handler = tgt.getHandler();
			XMLFormatter formatter = tgt.getFormatter();

			// Each named class must be a subtype with an accessible no-arg constructor. Any
			// exception here aborts before the swap below, leaving the current targets in place.
			LogHandler logHandler = ClassUtil.loadClass(handler.getHandlerClass(), LogHandler.class).newInstance();
			LogFormatter logFormatter = ClassUtil.loadClass(formatter.getFormatterClass(), LogFormatter.class)
					.newInstance();

			LogTarget target = new LogTarget(tgt.getName(), logHandler, logFormatter);

			// Names match case-insensitively, and each keeps its own bit and all higher ones. For
			// example, "warn" gives 0x1F - 0x1 - 0x2 = 0x1C (WARN|ERROR|FATAL). An unknown name
			// leaves the target's default LEVEL_ALL.
			if (tgt.getLevel().equalsIgnoreCase("debug")) {
				target.setLevel(Logger.LEVEL_ALL);
			} else if (tgt.getLevel().equalsIgnoreCase("info")) {
				target.setLevel(Logger.LEVEL_ALL - Logger.LEVEL_DEBUG);
			} else if (tgt.getLevel().equalsIgnoreCase("warn")) {
				target.setLevel(Logger.LEVEL_ALL - Logger.LEVEL_DEBUG - Logger.LEVEL_INFO);
			} else if (tgt.getLevel().equalsIgnoreCase("error")) {
				target.setLevel(Logger.LEVEL_ALL - Logger.LEVEL_DEBUG - Logger.LEVEL_INFO - Logger.LEVEL_WARN);
			} else if (tgt.getLevel().equalsIgnoreCase("fatal")) {
				target.setLevel(Logger.LEVEL_ALL - Logger.LEVEL_DEBUG - Logger.LEVEL_INFO - Logger.LEVEL_WARN
						- Logger.LEVEL_ERROR);
			}

			for (XMLParameter param : handler.getParameters()) {
				logHandler.setParameter(param.getName(), param.getValue());
			}

			for (XMLParameter param : formatter.getParameters()) {
				logFormatter.setParameter(param.getName(), param.getValue());
			}

			targets.add(target);
		}

		// The list is replaced only after every target was built, so readers never see a
		// half-loaded configuration.
		synchronized (this._targets) {
			this._targets.clear();

			for (LogTarget target : targets) {
				this._targets.add(target);
			}
		}
	}
}

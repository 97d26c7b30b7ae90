package jp.ixvidor.util;

/**
 * 時刻に関する簡単なユーティリティクラス。
 *
 */
public class TimeUtil {
	/**
	 * タイムアウト時刻からread等のタイムアウト時間を取得する。
	 *
	 * @param time タイムアウト時刻。
	 * @return read等のタイムアウト時間(ミリ秒)。
	 */
	public static long getTimeout(long time) {
		long timeout = time - System.currentTimeMillis();
		// A past deadline gives 1 ms, since a read timeout of 0 means no limit.
		if (timeout < 1) {
			timeout = 1;
		}
		return timeout;
	}
}

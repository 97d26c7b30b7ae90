package jp.ixvidor.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * 文字列を処理する簡単なユーティリティクラス。
 *
 */
public class StringUtil {
	/**
	 * バイト列を文字列に変換する。
	 *
	 * @param buf バイト列。
	 * @param charsetName キャラクタセット名。
	 * @return 文字列。
	 */
	public static String getString(byte[] buf, String charsetName) {
		return getString(buf, 0, buf.length, charsetName);
	}

	/**
	 * バイト列を文字列に変換する。
	 *
	 * @param buf バイト列。
	 * @param charset キャラクタセット。
	 * @return 文字列。
	 */
	public static String getString(byte[] buf, Charset charset) {
		return getString(buf, 0, buf.length, charset);
	}

	/**
	 * バイト列を文字列に変換する。
	 *
	 * @param buf バイト列。
	 * @param offset 開始位置。
	 * @param length 長さ。
	 * @param charsetName キャラクタセット名。
	 * @return 文字列。
	 */
	public static String getString(byte[] buf, int offset, int length, String charsetName) {
		// An unknown or malformed name throws an unchecked exception from Charset.forName.
		return getString(buf, offset, length, Charset.forName(charsetName));
	}

	/**
	 * バイト列を文字列に変換する。
	 *
	 * @param buf バイト列。
	 * @param offset 開始位置。
	 * @param length 長さ。
	 * @param charset キャラクタセット。
	 * @return 文字列。
	 */
	public static String getString(byte[] buf, int offset, int length, Charset charset) {
		// offset and length must lie within buf; malformed bytes become the charset's replacement
		// text instead of an error.
		return charset.decode(ByteBuffer.wrap(buf, offset, length)).toString();
	}

	/**
	 * 文字列をバイト列に変換する。
	 *
	 * @param str 文字列。
	 * @param charsetName キャラクタセット名。
	 * @return バイト列。
	 */
	public static byte[] getBytes(String str, String charsetName) {
		return getBytes(str, Charset.forName(charsetName));
	}

	/**
	 * 文字列をバイト列に変換する。
	 *
	 * @param str 文字列。
	 * @param charset キャラクタセット。
	 * @return バイト列。
	 */
	public static byte[] getBytes(String str, Charset charset) {
		ByteBuffer encoded = charset.encode(CharBuffer.wrap(str));
		// Only remaining() bytes are copied, since the buffer's backing array may be longer than
		// the encoded data.
		byte[] bytes = new byte[encoded.remaining()];
		encoded.get(bytes);
		return bytes;
	}

	/**
	 * 文字列から整数値に変換する。
	 *
	 * @param str 文字列。
	 * @param def 変換に失敗した場合の初期値。
	 * @return 変換後の値。
	 */
	public static int parseInt(String str, int def) {
		try {
			// parseInt also throws NumberFormatException for null, so null yields def.
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * 文字列からlong値に変換する。
	 *
	 * @param str 文字列。
	 * @param def 変換に失敗した場合の初期値。
	 * @return 変換後の値。
	 */
	public static long parseLong(String str, long def) {
		try {
			return Long.parseLong(str);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * 文字列からdouble値に変換する。
	 *
	 * @param str 文字列。
	 * @param def 変換に失敗した場合の初期値。
	 * @return 変換後の値。
	 */
	public static double parseLong(String str, double def) {
		try {
			// Surrounding whitespace is ignored, and forms such as "1e3" or "NaN" are accepted.
			return Double.parseDouble(str);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}

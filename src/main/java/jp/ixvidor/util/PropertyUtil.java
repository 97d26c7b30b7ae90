package jp.ixvidor.util;

import java.util.Properties;

/**
 * プロパティを簡単に取得するクラス。
 *
 */
public class PropertyUtil {
	private Properties _properties = null;

	/**
	 * インスタンスを生成する。
	 *
	 * @param properties プロパティ。
	 */
	public PropertyUtil(Properties properties) {
		_properties = properties;
	}

	/**
	 * Returns null both for a missing value and for text that is not a decimal int, so callers
	 * cannot tell the two apart.
	 */
	private static Integer _parseInt(String str) {
		if (str == null) {
			return null;
		}

		try {
			// Out-of-range or padded text fails, e.g. "2147483648" or " 5", and yields null.
			return new Integer(str);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 整数値のプロパティ値を取得する。
	 *
	 * @param name プロパティ名。
	 * @return プロパティの値。プロパティが存在しないor整数値でない場合は0。
	 */
	public int getInt(String name) {
		Integer ret = _parseInt(_properties.getProperty(name));
		// A stored "0" and a missing or unparsable value both give 0.
		return (ret != null ? ret : 0);
	}

	/**
	 * 整数値のプロパティ値を取得する。
	 *
	 * @param name プロパティ名。
	 * @param def デフォルト値。
	 * @return プロパティの値。プロパティが存在しないor整数値でない場合は引数のデフォルト値。
	 */
	public int getInt(String name, int def) {
		Integer ret = _parseInt(_properties.getProperty(name));
		return (ret != null ? ret : def);
	}

	/**
	 * 整数値のシステムプロパティ値を取得する。
	 *
	 * @param name プロパティ名。
	 * @return プロパティの値。プロパティが存在しないor整数値でない場合は0。
	 */
	public static int getSystemInt(String name) {
		// Reads JVM system properties, so it needs no instance.
		Integer ret = _parseInt(System.getProperty(name));
		return (ret != null ? ret : 0);
	}

	/**
	 * 整数値のシステムプロパティ値を取得する。
	 *
	 * @param name プロパティ名。
	 * @param def デフォルト値。
	 * @return プロパティの値。プロパティが存在しないor整数値でない場合は引数のデフォルト値。
	 */
	public static int getSystemInt(String name, int def) {
		Integer ret = _parseInt(System.getProperty(name));
		return (ret != null ? ret : def);
	}

	private static Long _parseLong(String str) {
		if (str == null) {
			return null;
		}

		try {
			// Same rules as _parseInt but with long range; "9223372036854775808" gives null.
			return new Long(str);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 整数値のプロパティ値を取得する。
	 *
	 * @param name プロパティ名。
	 * @return プロパティの値。プロパティが存在しないor整数値でない場合は0。
	 */
	public long getLong(String name) {
		Long ret = _parseLong(_properties.getProperty(name));
		return (ret != null ? ret : 0);
	}

	/**
	 * 整数値のプロパティ値を取得する。
	 *
	 * @param name プロパティ名。
	 * @param def デフォルト値。
	 * @return プロパティの値。プロパティが存在しないor整数値でない場合は引数のデフォルト値。
	 */
	public long getLong(String name, long def) {
		Long ret = _parseLong(_properties.getProperty(name));
		return (ret != null ? ret : def);
	}

	/**
	 * 整数値のシステムプロパティ値を取得する。
	 *
	 * @param name プロパティ名。
	 * @return プロパティの値。プロパティが存在しないor整数値でない場合は0。
	 */
	public static long getSystemLong(String name) {
		Long ret = _parseLong(System.getProperty(name));
		return (ret != null ? ret : 0);
	}

	/**
	 * 整数値のシステムプロパティ値を取得する。
	 *
	 * @param name プロパティ名。
	 * @param def デフォルト値。
	 * @return プロパティの値。プロパティが存在しないor整数値でない場合は引数のデフォルト値。
	 */
	public static long getSystemLong(String name, long def) {
		Long ret = _parseLong(System.getProperty(name));
		return (ret != null ? ret : def);
	}

	/**
	 * 文字列値のプロパティ値を取得する。
	 *
	 * @param name プロパティ名。
	 * @return プロパティの値。プロパティが存在しない場合はnull。
	 */
	public String getString(String name) {
		// Also null when the value stored under name is not a String.
		return _properties.getProperty(name);
	}

	/**
	 * 文字列値のプロパティ値を取得する。
	 *
	 * @param name プロパティ名。
	 * @param def デフォルト値。
	 * @return プロパティの値。プロパティが存在しない場合は引数のデフォルト値。
	 */
	public String getString(String name, String def) {
		// def is used only when neither this Properties nor its default list holds the name.
		return _properties.getProperty(name, def);
	}

	/**
	 * 文字列値のシステムプロパティ値を取得する。
	 *
	 * @param name プロパティ名。
	 * @return プロパティの値。プロパティが存在しない場合はnull。
	 */
	public static String getSystemString(String name) {
		return System.getProperty(name);
	}

	/**
	 * 文字列値のシステムプロパティ値を取得する。
	 *
	 * @param name プロパティ名。
	 * @param def デフォルト値。
	 * @return プロパティの値。プロパティが存在しない場合は引数のデフォルト値。
	 */
	public static String getSystemString(String name, String def) {
		return System.getProperty(name, def);
	}
}

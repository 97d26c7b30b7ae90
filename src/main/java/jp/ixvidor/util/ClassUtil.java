package jp.ixvidor.util;

/**
 * クラスに関するユーティリティクラス。
 *
 */
public class ClassUtil {
	/**
	 * 指定したオブジェクトの型チェックを行わずにキャストを行う。
	 *
	 * @param <T> キャストしたオブジェクトの型。
	 * @param obj キャストするオブジェクト。
	 * @return キャスト後のオブジェクト。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T cast(Object obj) {
		// No check happens here; a wrong T surfaces as ClassCastException where the caller first
		// uses the result.
		return (T) obj;
	}

	/**
	 * 指定したオブジェクトの型チェックを行わずにキャストを行う。
	 *
	 * @param <T> キャストしたオブジェクトの型。
	 * @param obj キャストするオブジェクト。
	 * @param type キャストした型。多重キャストをするときに利用する。
	 * @return キャスト後のオブジェクト。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T cast(Object obj, Class<T> type) {
		// type is never read; it only fixes T, so a chained cast needs no explicit type argument.
		return (T) obj;
	}

	/**
	 * クラスを取得する。
	 * <p>
	 * <code>getClassLoader()</code>メソッドを通してクラスを取得する。
	 * </p>
	 *
	 * @param <T> 読み込むクラスの基本クラス。
	 * @param className ロードするクラスの名前。
	 * @param superclass 読み込むクラスの基本クラス。
	 * @return 指定の名前のクラス。
	 * @throws ClassNotFoundException クラスが見つからなかった場合。
	 */
	public static <T> Class<? extends T> loadClass(String className, Class<? extends T> superclass)
			throws ClassNotFoundException {
		return loadClass(className, superclass, null);
	}

	/**
	 * クラスを取得する。
	 *
	 * @param <T> 読み込むクラスの基本クラス。
	 * @param className ロードするクラスの名前。
	 * @param superclass 読み込むクラスの基本クラス。
	 * @param loader クラスローダ。nullを指定した場合は、<code>getClassLoader()</code>メソッドを経由して取得する。
	 * @return 指定の名前のクラス。
	 * @throws ClassNotFoundException クラスが見つからなかった場合。
	 */
	public static <T> Class<? extends T> loadClass(String className, Class<? extends T> superclass,
			ClassLoader loader) throws ClassNotFoundException {
		if (loader == null) {
			loader = ClassUtil.class.getClassLoader();
		}

		// Passing true runs the static initializers even when the subtype check below then fails.
		Class<? extends T> clazz = cast(Class.forName(className, true, loader));
		if (superclass.isAssignableFrom(clazz)) {
			return clazz;
		} else {
			// A class of the wrong type is reported the same way as a missing one.
			throw new ClassNotFoundException(className);
		}
	}
}

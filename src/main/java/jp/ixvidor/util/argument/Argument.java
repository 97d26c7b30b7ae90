package jp.ixvidor.util.argument;

/**
 * コマンドラインの引数のインターフェイス。
 *
 */
public interface Argument {
	/**
	 * 指定したパラメータの値を取得する。
	 *
	 * @param name パラメータの名前。
	 * @return パラメータの値。存在しない場合はnull。
	 * @throws ArgumentException
	 */
	String getParameter(String name) throws ArgumentException;

	/**
	 * 指定したパラメータの値を取得する。
	 *
	 * @param name パラメータの名前。
	 * @param def デフォルト値。
	 * @return パラメータの値。存在しない場合は引数のデフォルト値。
	 * @throws ArgumentException
	 */
	String getParameter(String name, String def) throws ArgumentException;

	/**
	 * 指定したパラメータの値を取得する。
	 *
	 * @param name パラメータの名前。
	 * @param def デフォルト値。
	 * @return パラメータの値。存在しない場合は引数のデフォルト値。
	 * @throws ArgumentException
	 */
	int getParameterInt(String name, int def) throws ArgumentException;

	/**
	 * 指定したフラグが定義されているかどうか調べる。
	 *
	 * @param name フラグ名。
	 * @return 指定のフラグが定義されている場合はtrue、それ以外はfalse。
	 * @throws ArgumentException
	 */
	boolean isFlag(String name) throws ArgumentException;

	/**
	 * 指定したオプションの値を取得する。
	 *
	 * @param name オプション名。
	 * @return オプションの値。存在しない場合はnull。
	 * @throws ArgumentException
	 */
	String getOption(String name) throws ArgumentException;

	/**
	 * 指定したオプションの値を取得する。
	 *
	 * @param name オプション名。
	 * @param def デフォルト値。
	 * @return オプションの値。存在しない場合は引数のデフォルト値。
	 * @throws ArgumentException
	 */
	String getOption(String name, String def) throws ArgumentException;

	/**
	 * 指定したオプションの値を取得する。
	 *
	 * @param name オプション名。
	 * @param def デフォルト値。
	 * @return オプションの値。存在しない場合は引数のデフォルト値。
	 * @throws ArgumentException
	 */
	int getOptionInt(String name, int def) throws ArgumentException;
}

package jp.ixvidor.util.argument;

/**
 * 引数のパースに失敗した場合に発生する例外を表すクラス。
 *
 */
public class ArgumentException extends Exception {
	/**
	 * Fixed so serialized instances stay readable while the class shape is unchanged.
	 */
	private static final long serialVersionUID = -7686442380400256878L;

	/**
	 * コンストラクタ
	 */
	public ArgumentException() {
		super();
	}

	/**
	 * コンストラクタ
	 *
	 * @param message エラーメッセージ。
	 * @param cause 原因。
	 */
	public ArgumentException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * コンストラクタ
	 *
	 * @param message エラーメッセージ。
	 */
	public ArgumentException(String message) {
		super(message);
	}

	/**
	 * コンストラクタ
	 *
	 * @param cause 原因。
	 */
	public ArgumentException(Throwable cause) {
		super(cause);
	}
}

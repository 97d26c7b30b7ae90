package jp.ixvidor.util.server.socket;

/**
 * Simple socket process listener interface.
 */
public interface SimpleSocketProcessListener {
	/**
	 * Invoked when an error occurs in the process.
	 *
	 * @param ex an exception
	 */
	void onError(Exception ex);

	/**
	 * Invoked when the process stops.
	 */
	void onClosed();
}

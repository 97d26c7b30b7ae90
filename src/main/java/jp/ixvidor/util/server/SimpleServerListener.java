package jp.ixvidor.util.server;

import java.net.InetSocketAddress;

public interface SimpleServerListener {
	/**
	 * サーバがデータを受信したことを通知します。<br>
	 * 
	 * @param data
	 *            受信されたデータのバイト列
	 * @param sourceAddress
	 *            送信元のアドレスとポート
	 * @param serverAddress
	 *            サーバのアドレスとポート
	 */
	public void recvData(byte[] data, InetSocketAddress sourceAddress, InetSocketAddress serverAddress);

	/**
	 * サーバでExceptionが発生したことを通知します。<br>
	 * 
	 * @param exception
	 *            発生したException
	 */
	public void error(Exception exception);
}

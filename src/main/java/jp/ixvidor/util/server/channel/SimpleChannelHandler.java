/*
 * Base for one non-blocking socket connection driven by a selector: the constructor records both
 * endpoint addresses, switches the channel to non-blocking mode and registers it for reads with
 * the handler itself as the key attachment. Subclasses supply the connect, send and receive steps,
 * and the public wrappers run them and then stamp the last communication time, which a caller can
 * compare against an idle timeout. isClosed simply reflects whether the channel is still open.
 */
package jp.ixvidor.util.server.channel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public abstract class SimpleChannelHandler {

	protected SocketChannel socketChannel = null;
	protected SelectionKey selectionKey = null;
	protected InetSocketAddress localAddress = null;
	protected InetSocketAddress remoteAddress = null;

	/**
	 * Milliseconds since the epoch, set at construction and again after each connect, send or recv
	 * step that completes without throwing.
	 */
	private long _lastCommunicationTime = 0;

	public SimpleChannelHandler(SocketChannel socketChannel, Selector selector) throws IOException {
		this.socketChannel = socketChannel;

		_lastCommunicationTime = System.currentTimeMillis();

		Socket socket = socketChannel.socket();
		localAddress = new InetSocketAddress(socket.getLocalAddress(), socket.getLocalPort());
		remoteAddress = new InetSocketAddress(socket.getInetAddress(), socket.getPort());

		// Non-blocking mode must be set before register, which otherwise throws
		// IllegalBlockingModeException.
		socketChannel.configureBlocking(false);
		selectionKey = socketChannel.register(selector,
				SelectionKey.OP_READ, this);
	}

	protected abstract void performConnect() throws IOException;

	protected abstract void performSend() throws IOException;

	protected abstract void performRecv() throws IOException;

	public void connect() throws IOException {
		performConnect();
		_lastCommunicationTime = System.currentTimeMillis();
	}

	public void send() throws IOException {
		performSend();
		_lastCommunicationTime = System.currentTimeMillis();
	}

	public void recv() throws IOException {
		performRecv();
		_lastCommunicationTime = System.currentTimeMillis();
	}

	public byte[] getRecvData() {
		return null;
	}

	public void close() throws IOException {
		socketChannel.close();
	}

	public boolean isClosed() {
		return !socketChannel.isOpen();
	}

	public long getLastCommunicationTime() {
		return _lastCommunicationTime;
	}

	public InetSocketAddress getLocalAddress() {
		return localAddress;
	}

	public InetSocketAddress getRemoteAddress() {
		return remoteAddress;
	}
}

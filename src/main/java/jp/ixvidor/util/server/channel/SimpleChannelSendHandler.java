/*
 * One-shot outbound connection: it copies the given bytes into a send buffer and waits for
 * OP_CONNECT, then once connected records the endpoints and waits for read and write. It writes
 * until the buffer drains and then closes the channel, while reads only discard incoming bytes and
 * close on end of stream.
 */
package jp.ixvidor.util.server.channel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class SimpleChannelSendHandler extends SimpleChannelHandler {

	private ByteBuffer _sendBuffer = null;
	private ByteBuffer _recvBuffer = ByteBuffer.allocate(512);

	public SimpleChannelSendHandler(SocketChannel channel, Selector selector,
			byte[] data) throws IOException {
		super(channel, selector);

		_sendBuffer = ByteBuffer.allocate(data.length);
		_sendBuffer.put(data);
		_sendBuffer.flip();
		selectionKey.interestOps(SelectionKey.OP_CONNECT);
	}

	protected void performConnect()
			throws IOException {
		// finishConnect returns false while the handshake is still pending; the key keeps
		// OP_CONNECT, so the next ready event retries.
		if (!socketChannel.finishConnect()) {
			return;
		}

		// The addresses are re-read because the base constructor captured them before connect,
		// when the remote end was not yet set.
		Socket socket = socketChannel.socket();
		localAddress = new InetSocketAddress(socket.getLocalAddress(), socket
				.getLocalPort());
		remoteAddress = new InetSocketAddress(socket.getInetAddress(), socket
				.getPort());
		selectionKey.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
	}

	protected void performSend()
			throws IOException {
		if (_sendBuffer == null) {
			return;
		}

		// write may send only part of the buffer; the rest stays for the next writable event.
		if (_sendBuffer.remaining() > 0) {
			socketChannel.write(_sendBuffer);
		}

		// An empty data array also reaches this branch on the first writable event, closing the
		// connection without sending anything.
		if (_sendBuffer.remaining() == 0) {
			selectionKey.interestOps(SelectionKey.OP_READ);
			socketChannel.close();
		}
	}

	protected void performRecv()
			throws IOException {
		_recvBuffer.clear();
		int size = socketChannel.read(_recvBuffer);
		if (size < 0) {
			socketChannel.close();
			return;
		}
	}
}

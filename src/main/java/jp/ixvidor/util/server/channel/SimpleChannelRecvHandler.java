/*
 * Collects everything a peer sends into an in-memory byte stream, reading up to 512 bytes per
 * readable event, and hands the whole payload over only once the channel has closed.
 */
package jp.ixvidor.util.server.channel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class SimpleChannelRecvHandler extends SimpleChannelHandler {

	private ByteBuffer _recvBuffer = ByteBuffer.allocate(512);
	private ByteArrayOutputStream _recvByteArray = new ByteArrayOutputStream();
	private int _maxDataSize = 0;

	public SimpleChannelRecvHandler(SocketChannel channel,
			Selector selector, int maxDataSize) throws IOException {
		super(channel, selector);
		_maxDataSize = maxDataSize;
		selectionKey.interestOps(SelectionKey.OP_READ);
	}

	protected void performConnect() throws IOException {
	}

	protected void performRecv() throws IOException {
		_recvBuffer.clear();
		// A read of 0 changes nothing; -1 means end of stream, and closing the channel then is
		// what makes getRecvData start returning the collected bytes.
		int read = socketChannel.read(_recvBuffer);
		if (read < 0) {
			_recvByteArray.close();
			socketChannel.close();
			return;
		}

		if (read > 0) {
			byte[] data = new byte[read];
			_recvBuffer.flip();
			_recvBuffer.get(data);
			_recvByteArray.write(data);
		}

		// Once the total passes the limit, the stream is dropped and the channel closed, so
		// getRecvData returns null: with a limit of 1000, a 1024-byte total is discarded.
		if (_recvByteArray.size() > _maxDataSize) {
			_recvByteArray.close();
			_recvByteArray = null;
			socketChannel.close();
		}
	}

	protected void performSend()
			throws IOException {
	}

	/**
	 * Returns null while the channel is open and after an oversize payload; otherwise the
	 * collected bytes on each call, including after a timeout close.
	 */
	public byte[] getRecvData() {
		if (!socketChannel.isOpen()) {
			if (_recvByteArray != null) {
				return _recvByteArray.toByteArray();
			}
		}

		return null;
	}
}

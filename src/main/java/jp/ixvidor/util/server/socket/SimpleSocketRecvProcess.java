package jp.ixvidor.util.server.socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Simple receiving stream process.
 */
public class SimpleSocketRecvProcess extends SimpleSocketProcess {
	/** Receive buffer size. */
	public static final int BUF_SIZE = 512;

	/** Communication socket. */
	private Socket _socket = null;

	/** Received data. */
	private byte[] _recvData = null;

	/** Maximum data size. */
	private int _maxDataSize = 0;

	/** Remote socket address. */
	private InetSocketAddress _remoteAddress = null;

	/** local socket address. */
	private InetSocketAddress _localAddress = null;

	/**
	 * Creates a simple receiving stream process.
	 *
	 * @param socket a communication socket
	 * @param maxDataSize a maximum data size
	 *
	 * @throws IOException if a exception occurs in the communication
	 */
	public SimpleSocketRecvProcess(final Socket socket, final int maxDataSize) throws IOException {
		// Addresses are captured now so they stay available after the socket is closed.
		_socket = socket;
		_maxDataSize = maxDataSize;
		_remoteAddress = new InetSocketAddress(
				socket.getInetAddress(),
				socket.getPort());
		_localAddress = new InetSocketAddress(
				socket.getLocalAddress(),
				socket.getLocalPort());
	}

	/*
	 * (non Javadoc)
	 * @see jp.ixvidor.util.server.socket.SimpleSocketProcess#getRemoteAddress()
	 */
	@Override
	public InetSocketAddress getRemoteAddress() {
		return _remoteAddress;
	}

	/*
	 * (non Javadoc)
	 * @see jp.ixvidor.util.server.socket.SimpleSocketProcess#getLocalAddress()
	 */
	@Override
	public InetSocketAddress getLocalAddress() {
		return _localAddress;
	}

	/*
	 * (non Javadoc)
	 * @see jp.ixvidor.util.server.socket.SimpleSocketProcess#performClose()
	 */
	@Override
	protected void performClose() throws IOException {
		_socket.close();
	}

	/*
	 * (non Javadoc)
	 * @see jp.ixvidor.util.server.socket.SimpleSocketProcess#performCommunicate()
	 */
	@Override
	protected void performCommunicate() throws IOException {
		ByteArrayOutputStream sbuffer = new ByteArrayOutputStream();
		InputStream istream = _socket.getInputStream();
		byte[] buffer = new byte[BUF_SIZE];
		int result;

		// Reads until the peer closes its side, where read() returns -1.
		while ((result = istream.read(buffer)) >= 0) {
			sbuffer.write(buffer, 0, result);
			this.updateLastCommunicateTime();
			// Checked after each read, so up to maxDataSize + BUF_SIZE - 1 bytes may be buffered.
			// Returning here leaves _recvData null, so nothing is delivered.
			if (sbuffer.size() > _maxDataSize) {
				return;
			}
		}

		// Set only when the stream ends within the size limit.
		_recvData = sbuffer.toByteArray();
	}

	/*
	 * (non Javadoc)
	 * @see jp.ixvidor.util.server.socket.SimpleSocketProcess#getRecvData()
	 */
	@Override
	public byte[] getRecvData() {
		// Null until the process is closed, so callers see only finished data.
		if (this.isClosed()) {
			return _recvData;
		} else {
			return null;
		}
	}
}

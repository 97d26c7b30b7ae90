package jp.ixvidor.util.server.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Simple sending stream process.
 */
public class SimpleSocketSendProcess extends SimpleSocketProcess {
	/** Sending data. */
	private byte[] _data = null;

	/** Remote socket address. */
	private InetSocketAddress _remoteAddress = null;

	/** Local socket address. */
	private InetSocketAddress _localAddress = null;

	/** Communication socket. */
	private Socket _socket = null;

	/**
	 * Creates a simple sending stream process.
	 *
	 * @param data sending data
	 * @param remoteAddress a remote socket address
	 * @param bindAddress a bind address for local socket
	 *
	 * @throws IOException if a exception occurs in the creating the socket
	 */
	public SimpleSocketSendProcess(final byte[] data, final InetSocketAddress remoteAddress, final InetAddress bindAddress)
			throws IOException {
		_data = data;
		// Bound to the given address with port 0, so the connection leaves from that interface
		// through an ephemeral port.
		_socket = new Socket();
		_socket.bind(new InetSocketAddress(bindAddress, 0));
		_remoteAddress = remoteAddress;
		// Read after bind() so the actual ephemeral port is recorded.
		_localAddress = new InetSocketAddress(
				_socket.getLocalAddress(),
				_socket.getLocalPort());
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
		// Connect and write happen on the worker thread running this process, not in the
		// constructor.
		_socket.connect(_remoteAddress);
		_socket.getOutputStream().write(_data);
		// Refreshed only after the whole write returns.
		this.updateLastCommunicateTime();
	}
}

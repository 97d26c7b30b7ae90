/*
 * A selector-driven TCP server running on one background thread: each inbound connection gets a
 * receive handler, and each queued outgoing payload opens a new connection through a send handler.
 * Other threads only enqueue packets under the queue's lock and wake the selector, while the loop
 * thread alone works on the handler list. Each pass dispatches ready keys, then reports finished
 * payloads, turns queued packets into send handlers, closes idle handlers and drops closed ones.
 * Stopping sets a closing timeout and joins the thread, which exits once no handlers or packets
 * remain.
 */
package jp.ixvidor.util.server.channel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.Channel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import jp.ixvidor.util.server.SimpleServer;

public class SimpleChannelServer extends SimpleServer {

	private Thread _thread = null;
	private Selector _selector = null;
	private ServerSocketChannel _serverSocketChannel = null;
	/**
	 * Used only from the loop thread, so it is not synchronized.
	 */
	private LinkedList<SimpleChannelHandler> _streamHandlers = new LinkedList<SimpleChannelHandler>();
	/**
	 * Shared with callers of performSendProcess; adds and the drain in maintenance hold its
	 * monitor.
	 */
	private LinkedList<SendPacket> _sendPackets = new LinkedList<SendPacket>();
	/**
	 * Nonzero means stopping: the loop reads it both as the shutdown flag and as the idle timeout
	 * to apply.
	 */
	private long _closingTimeout = 0;

	public SimpleChannelServer() {
	}

	public SimpleChannelServer(int port) {
		super(port);
	}

	public SimpleChannelServer(InetAddress inetAddress, int port) {
		super(inetAddress, port);
	}

	public SimpleChannelServer(InetSocketAddress socketAddress) {
		super(socketAddress);
	}

	@Override
	protected void performSendProcess(byte[] data, InetSocketAddress address)
			throws IOException {
		synchronized (_sendPackets) {
			_sendPackets.addLast(new SendPacket(data, address));
		}
		// wakeup makes a blocked select return at once, so the packet is picked up in the very
		// next maintenance pass rather than after the select wait.
		_selector.wakeup();
	}

	@Override
	protected InetSocketAddress performStartProcess(
			InetSocketAddress socketAddress)
			throws IOException {
		try {
			_selector = Selector.open();
			_serverSocketChannel = ServerSocketChannel.open();
			_serverSocketChannel.configureBlocking(false);
			_serverSocketChannel.socket().bind(socketAddress);

			// The bound address and port are read back so that a request for port 0 returns the
			// port actually assigned.
			InetAddress inetAddress = _serverSocketChannel.socket().getInetAddress();
			int port = _serverSocketChannel.socket().getLocalPort();
			_thread = new Thread(new CommunicationProcess(), getThreadName());
			_thread.start();

			return new InetSocketAddress(inetAddress, port);
		} catch (IOException e) {
			// On failure, both resources are closed and cleared before the exception propagates,
			// leaving no selector or socket channel behind.
			if (_serverSocketChannel != null) {
				_closeChannel(_serverSocketChannel);
				_serverSocketChannel = null;
			}
			if (_selector != null) {
				_closeSelector(_selector);
				_selector = null;
			}
			throw e;
		}
	}

	@Override
	protected void performStopProcess(long timeout) {
		// The loop thread performs the actual shutdown; this thread only signals it and waits for
		// it to finish.
		_closingTimeout = timeout;
		_selector.wakeup();
		try {
			_thread.join();
		} catch (InterruptedException e) {
			fireError(e);
		}
		// The fields are cleared only after join, by which time the loop has already closed the
		// selector.
		_serverSocketChannel = null;
		_selector = null;
		_thread = null;
		_closingTimeout = 0;
	}

	private class CommunicationProcess implements Runnable {

		public void run() {
			try {
				_runProcess();
			} catch (Exception e) {
				fireError(e);
			}
		}
	}

	private void _runProcess() {
		try {
			InetAddress inetAddress = _serverSocketChannel.socket().getInetAddress();
			int port = _serverSocketChannel.socket().getLocalPort();
			InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, port);
			long timeout = getTimeout();
			_serverSocketChannel.register(_selector, SelectionKey.OP_ACCEPT);

			while (true) {
				// The wait is a quarter of the timeout plus 500 ms, so idle checks run several
				// times per timeout (a 10000 ms timeout gives 3000 ms waits), and the 500 keeps it
				// from being 0, which would block indefinitely.
				int num = _selector.select((timeout / 4) + 500);
				if (num < 0) {
					break;
				}

				Set<SelectionKey> keys = _selector.selectedKeys();
				_performCommunicationProcess(keys, getMaxDataSize());

				_performMaintenanceProcess(timeout, socketAddress);

				if (_closingTimeout > 0) {
					timeout = _closingTimeout;
					// The listening channel is closed on the first stopping pass, so no new
					// connections arrive while existing ones drain.
					if (_serverSocketChannel.isOpen()) {
						_closeChannel(_serverSocketChannel);
					}
					if (_streamHandlers.isEmpty() && _sendPackets.isEmpty()) {
						break;
					}
				} else {
					timeout = getTimeout();
				}
			}
		} catch (Exception e) {
			fireError(e);
		}
		_closeSelector(_selector);
	}

	private void _performCommunicationProcess(Set<SelectionKey> keys, int maxDataSize) {
		for (SelectionKey key : keys) {
			try {
				// Only one readiness type is handled per key per pass, so a key ready for both
				// write and read runs send and leaves read to a later select.
				if (key.isAcceptable() && (key.channel() == _serverSocketChannel)) {
					_streamHandlers.addLast(_createRecvHandler(_serverSocketChannel.accept(), maxDataSize));
				} else if (key.isConnectable() && (key.attachment() instanceof SimpleChannelHandler)) {
					((SimpleChannelHandler) key.attachment()).connect();
				} else if (key.isWritable() && (key.attachment() instanceof SimpleChannelHandler)) {
					((SimpleChannelHandler) key.attachment()).send();
				} else if (key.isReadable() && (key.attachment() instanceof SimpleChannelHandler)) {
					((SimpleChannelHandler) key.attachment()).recv();
				}
			} catch (IOException e) {
				// Closing the channel makes the handler report closed, so maintenance removes it. A
				// failed accept has already closed the accepted channel, and the server channel stays.
				if (key.channel() != _serverSocketChannel) {
					_closeChannel(key.channel());
				}
				fireError(e);
			}
		}
		// The selector never removes keys from the selected set itself, so without this they would
		// be dispatched again.
		keys.clear();
	}

	private void _performMaintenanceProcess(long timeout, InetSocketAddress socketAddress) {
		for (SimpleChannelHandler handler : _streamHandlers) {
			// Handlers whose channel closed during dispatch report their payload here, before the
			// removal step at the end drops them.
			byte[] data = handler.getRecvData();
			if (data != null) {
				fireRecvData(data, handler.getRemoteAddress(), handler.getLocalAddress());
			}
		}

		// クローズ処理中の場合は受信用コネクションを全て閉じる
		if (_closingTimeout > 0) {
			for (SimpleChannelHandler handler : _streamHandlers) {
				if (handler instanceof SimpleChannelRecvHandler) {
					try {
						handler.close();
					} catch (IOException e) {
						fireError(e);
					}
				}
			}
		}

		synchronized (_sendPackets) {
			for (SendPacket packetData : _sendPackets) {
				try {
					// Outgoing connections bind to the server's own listening address, so traffic
					// leaves from that interface.
					_streamHandlers.addLast(_createSendHandler(packetData, socketAddress.getAddress()));
				} catch (IOException e) {
					fireError(e);
				}
			}
			// The queue is cleared after the loop under the same lock, so a packet whose handler
			// creation fails is reported and then dropped, not retried.
			_sendPackets.clear();
		}

		long currentTime = System.currentTimeMillis();
		for (SimpleChannelHandler handler : _streamHandlers) {
			// With a 5000 ms timeout, a handler last active at time 1000 is closed once the
			// current time passes 6000.
			if ((currentTime - handler.getLastCommunicationTime()) > timeout) {
				try {
					handler.close();
				} catch (IOException e) {
					fireError(e);
				}
			}
		}

		// Removal goes through the iterator, because removing inside a for-each would throw
		// ConcurrentModificationException.
		Iterator<SimpleChannelHandler> iterator = _streamHandlers.iterator();
		while (iterator.hasNext()) {
			SimpleChannelHandler handler = iterator.next();
			if (handler.isClosed()) {
				iterator.remove();
			}
		}
	}

	private SimpleChannelRecvHandler _createRecvHandler(SocketChannel channel, int maxDataSize) throws IOException {
		SimpleChannelRecvHandler handler;

		try {
			handler = new SimpleChannelRecvHandler(channel, _selector, maxDataSize);
		} catch (IOException e) {
			// Closing the accepted channel here leaves no open socket when handler setup fails;
			// the dispatch catch then leaves the server channel alone.
			_closeChannel(channel);
			throw e;
		}

		return handler;
	}

	private SimpleChannelSendHandler _createSendHandler(SendPacket packet, InetAddress inetAddress)
			throws IOException {
		SimpleChannelSendHandler handler;

		SocketChannel channel = SocketChannel.open();

		try {
			// Port 0 lets the OS pick a free port. Bound first, because the handler reads the
			// local port.
			SocketAddress socketAddress = new InetSocketAddress(inetAddress, 0);
			channel.socket().bind(socketAddress);

			handler =
					new SimpleChannelSendHandler(channel, _selector, packet.getData());
			// Connecting after the handler is built means the channel is already non-blocking and
			// registered for OP_CONNECT, so connect returns without waiting and finishConnect
			// completes it later.
			channel.connect(packet.getAddress());
		} catch (IOException e) {
			_closeChannel(channel);
			throw e;
		}

		return handler;
	}

	private void _closeSelector(Selector selector) {
		try {
			selector.close();
		} catch (IOException e) {
			fireError(e);
		}
	}

	private void _closeChannel(Channel channel) {
		try {
			channel.close();
		} catch (IOException e) {
			fireError(e);
		}
	}

	public static void sendData(byte[] data, InetAddress inetAddress, int port)
			throws IOException {
		sendData(data, new InetSocketAddress(inetAddress, port));
	}

	public static void sendData(byte[] data, InetSocketAddress socketAddress)
			throws IOException {
		// A blocking one-shot send that needs no server instance: it opens a socket, writes all
		// the bytes and closes it.
		Socket socket = new Socket(socketAddress.getAddress(), socketAddress.getPort());
		socket.getOutputStream().write(data);
		socket.close();
	}

	/**
	 * Payload and destination held in the queue until the loop thread creates a send handler for
	 * them.
	 */
	private static class SendPacket {

		private byte[] _data = null;
		private InetSocketAddress _address = null;

		public SendPacket(byte[] data, InetSocketAddress address) {
			_data = data;
			_address = address;
		}

		public byte[] getData() {
			return _data;
		}

		public InetSocketAddress getAddress() {
			return _address;
		}
	}
}

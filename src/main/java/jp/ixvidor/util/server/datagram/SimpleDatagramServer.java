package jp.ixvidor.util.server.datagram;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.LinkedList;

import jp.ixvidor.util.server.SimpleServer;

/**
 * Simple datagram server utility.
 */
public class SimpleDatagramServer extends SimpleServer {
	/** Maximum size of a data packet. */
	public static final int MAX_DATA_SIZE = 500;

	/** Serial number used to send data. */
	private static long _SEND_SERIAL = System.currentTimeMillis();

	/** Server socket. */
	private DatagramSocket _serverSocket = null;

	/** Communication process thread. */
	private Thread _thread = null;

	/** Receive data queue. */
	private LinkedList<Queue> _queues = new LinkedList<Queue>();

	/** Whether communication process is terminated or not. */
	private boolean _terminated = true;

	/**
	 * Creates a simple datagram server.
	 */
	public SimpleDatagramServer() {
		super();
	}

	/**
	 * Creates a simple datagram server.
	 *
	 * @param port a local port number
	 */
	public SimpleDatagramServer(final int port) {
		super(port);
	}

	/**
	 * Creates a simple datagram server.
	 *
	 * @param host a local host address
	 * @param port a local port number
	 */
	public SimpleDatagramServer(final InetAddress host, final int port) {
		super(host, port);
	}

	/**
	 * Creates a simple datagram server.
	 *
	 * @param address a local socket address used for this server
	 */
	public SimpleDatagramServer(final InetSocketAddress address) {
		super(address);
	}

	/*
	 * (non Javadoc)
	 * @see jp.ixvidor.util.server.SimpleServer#performSendProcess(byte[],
	 *      java.net.InetSocketAddress)
	 */
	@Override
	protected void performSendProcess(final byte[] data, final InetSocketAddress address) throws IOException {
		// the number of parts is sent in a single byte
		if (data.length > MAX_DATA_SIZE * 255) {
			throw new IOException(String.format("data size %d is too big for datagram communication", data.length));
		}

		final DatagramSocket socket = new DatagramSocket(0, _serverSocket.getLocalAddress());
		// Ceiling division into parts of at most MAX_DATA_SIZE bytes, e.g. 1201 bytes gives 3
		// parts (500, 500, 201); empty data gives 0 parts and nothing is sent.
		final int amount = (data.length + MAX_DATA_SIZE - 1) / MAX_DATA_SIZE;
		// Only the low 16 bits of the serial go on the wire, so the value a receiver sees wraps
		// every 65536 sends.
		final long serial = _getSendSerial();

		for (int i = 0; i < amount; i++) {
			int pos = i * MAX_DATA_SIZE;
			int num = MAX_DATA_SIZE;

			if ((pos + num) > data.length) {
				num = data.length - pos;
			}

			// Header is 2 bytes of serial (high byte first), 1 byte part count, 1 byte part index,
			// followed by the payload.
			final byte[] buffer = new byte[MAX_DATA_SIZE + 4];
			buffer[0] = (byte) ((serial >> 8) & 0xFF);
			buffer[1] = (byte) ((serial >> 0) & 0xFF);
			buffer[2] = (byte) (amount & 0xFF);
			buffer[3] = (byte) (i & 0xFF);

			System.arraycopy(data, pos, buffer, 4, num);
			// Only the header plus the bytes actually copied are sent, so the last part can be
			// shorter than the buffer.
			socket.send(new DatagramPacket(buffer, num + 4, address));
		}

		socket.close();
	}

	/*
	 * (non Javadoc)
	 * @see jp.ixvidor.util.server.SimpleServer#performStartProcess(java.net.InetSocketAddress)
	 */
	@Override
	protected InetSocketAddress performStartProcess(final InetSocketAddress address) throws IOException {
		try {
			// A requested port of 0 binds an ephemeral port; the bound host and port are read back
			// and returned.
			_serverSocket = new DatagramSocket(address);
			InetAddress host = _serverSocket.getLocalAddress();
			int port = _serverSocket.getLocalPort();

			// Cleared before the thread starts so the receive loop runs at least once.
			_terminated = false;
			_thread = new Thread(new CommunicationProcess(), this.getThreadName());
			_thread.start();

			return new InetSocketAddress(host, port);
		} catch (IOException ex) {
			// Releases the port if anything after binding fails, so a later start can bind it
			// again.
			if (_serverSocket != null) {
				_serverSocket.close();
				_serverSocket = null;
			}
			throw ex;
		}
	}

	/*
	 * (non Javadoc)
	 * @see jp.ixvidor.util.server.SimpleServer#performStopProcess(long)
	 */
	@Override
	protected void performStopProcess(final long timeout) {
		// Set before closing the socket: the close makes receive() throw, and the flag lets the
		// loop treat that as a normal stop instead of reporting an error.
		_terminated = true;
		_serverSocket.close();

		try {
			// Waits at most timeout milliseconds, then interrupts in case the thread is still
			// running.
			_thread.join(timeout);
			_thread.interrupt();
		} catch (InterruptedException ex) {
			this.fireError(ex);
		}

		_serverSocket = null;
		_thread = null;
	}

	/**
	 * Runs a communication process.
	 */
	private void _runProcess() {
		try {
			while (!_terminated) {
				// One part plus the 4-byte header; a longer datagram is cut to this length by
				// receive().
				byte[] recvBuffer = new byte[MAX_DATA_SIZE + 4];
				DatagramPacket recvPacket = new DatagramPacket(recvBuffer, recvBuffer.length);
				_serverSocket.receive(recvPacket);

				byte[] buffer = recvPacket.getData();
				int pos = recvPacket.getOffset();
				int len = recvPacket.getLength();

				// ignores a packet without a complete header
				if (len < 4) {
					continue;
				}

				// Rebuilds the 16-bit serial the sender wrote high byte first.
				int serial = ((buffer[pos + 0] & 0xFF) << 8) | ((buffer[pos + 1] & 0xFF) << 0);

				// Masking gives 0..255, matching the single byte the sender uses.
				int amount = buffer[pos + 2] & 0xFF;
				int index = buffer[pos + 3] & 0xFF;
				byte[] data = new byte[len - 4];
				InetSocketAddress remoteAddress = new InetSocketAddress(
						recvPacket.getAddress(),
						recvPacket.getPort());
				InetSocketAddress localAddress = new InetSocketAddress(
						_serverSocket.getLocalAddress(),
						_serverSocket.getLocalPort());

				System.arraycopy(buffer, pos + 4, data, 0, len - 4);
				this._recvData(serial, data, amount, index, remoteAddress, localAddress);
			}
		} catch (IOException ex) {
			if (!_terminated) {
				this.fireError(ex);
			}
		}
	}

	/**
	 * Processes the received part of data.
	 *
	 * @param serial a serial number
	 * @param data the received data
	 * @param amount the total number of parts
	 * @param index the index of this data part
	 * @param remoteAddress the remote socket address
	 * @param localAddress the local socket address
	 */
	private void _recvData(
			final int serial,
			final byte[] data,
			final int amount,
			final int index,
			final InetSocketAddress remoteAddress,
			final InetSocketAddress localAddress) {
		// checks data
		if (index >= amount) {
			return;
		}
		if (data.length > this.getMaxDataSize()) {
			return;
		}

		// processes data
		if (amount == 1) {
			// datagram splitting does not occur
			this.fireRecvData(data, remoteAddress, localAddress);
		} else {
			// datagram splitting occurs
			synchronized (_queues) {
				final long now = System.currentTimeMillis();

				// finds the queue for this datagram
				Queue queue = null;

				// Finished and expired queues are pruned only here, so pruning happens only when a
				// multi-part packet arrives.
				for (Iterator<Queue> it = _queues.iterator(); it.hasNext();) {
					final Queue candidate = it.next();

					// finds the queue
					if (candidate.isEnd()) {
						it.remove(); // removes a completed queue
					} else if (candidate.getExpiration() < now) {
						it.remove(); // removes the expired queue
					} else if (candidate.getRemoteAddress().equals(remoteAddress)
							&& (candidate.getSerial() == serial) && (candidate.getAmount() == amount)) {
						queue = candidate;
						break;
					}
				}

				// makes a new queue if the queue is not found
				if (queue == null) {
					// Expiration is fixed at creation and not extended by later parts.
					queue = new Queue(remoteAddress, serial, amount, now + this.getTimeout());
					_queues.addLast(queue);
				}

				// appends a received part of data to the queue
				if ((queue.getSize() + data.length) <= this.getMaxDataSize()) {
					queue.append(index, data);
				}

				// fires receiving data
				if (queue.isFill()) {
					// Marked ended so the next scan removes it; a late duplicate part then starts
					// a new queue.
					queue.setEnd(true); // closes the queue
					this.fireRecvData(queue.getData(), remoteAddress, localAddress);
				}
			}
		}
	}

	/**
	 * Sends data by datagram protocol.
	 *
	 * @param data the data
	 * @param host the remote host
	 * @param port the remote port number
	 *
	 * @throws IOException if a exception occurs in the communication
	 */
	public static void sendData(final byte[] data, final InetAddress host, final int port)
			throws IOException {
		sendData(data, new InetSocketAddress(host, port));
	}

	/**
	 * Sends data by datagram protocol.
	 *
	 * @param data the data
	 * @param address the remote socket address
	 *
	 * @throws IOException if a exception occurs in the communication
	 */
	public static void sendData(final byte[] data, final InetSocketAddress address)
			throws IOException {
		// the number of parts is sent in a single byte
		if (data.length > MAX_DATA_SIZE * 255) {
			throw new IOException(String.format("data size %d is too big for datagram communication", data.length));
		}

		final DatagramSocket socket = new DatagramSocket();
		final int amount = (data.length + MAX_DATA_SIZE - 1) / MAX_DATA_SIZE;
		final long serial = _getSendSerial();

		for (int i = 0; i < amount; i++) {
			int pos = i * MAX_DATA_SIZE;
			int num = MAX_DATA_SIZE;

			if ((pos + num) > data.length) {
				num = data.length - pos;
			}

			final byte[] buffer = new byte[MAX_DATA_SIZE + 4];
			buffer[0] = (byte) ((serial >> 8) & 0xFF);
			buffer[1] = (byte) ((serial >> 0) & 0xFF);
			buffer[2] = (byte) (amount & 0xFF);
			buffer[3] = (byte) (i & 0xFF);

			System.arraycopy(data, pos, buffer, 4, num);
			socket.send(new DatagramPacket(buffer, num + 4, address));
		}

		socket.close();
	}

	/**
	 * Returns a serial number used to send data.
	 *
	 * @return a serial number
	 */
	private static synchronized long _getSendSerial() {
		// Synchronized so concurrent senders get distinct serials; seeding from the clock makes
		// serials differ between runs.
		return _SEND_SERIAL++;
	}

	/**
	 * Simple datagram server protocol queue class.
	 */
	private static class Queue {
		/** Remote socket's address. */
		private InetSocketAddress _remoteAddress = null;

		/** A serial number of the data. */
		private int _serial = 0;

		/** Data queue. */
		private byte[][] _data = null;

		/** Size of data. */
		private int _size = 0;

		/** Expired time. */
		private long _expiration = 0;

		/** Whether the queue is end or not. */
		private boolean _end = false;

		/**
		 * Creates a queue.
		 *
		 * @param remoteAddress remote socket's address
		 * @param serial serial number
		 * @param amount number of the data parts
		 * @param expiration expired time of the queue
		 */
		public Queue(final InetSocketAddress remoteAddress, final int serial, final int amount, final long expiration) {
			_remoteAddress = remoteAddress;
			_serial = serial;
			_data = new byte[amount][];
			_expiration = expiration;
			_size = 0;
		}

		/**
		 * Returns the remote socket's address.
		 *
		 * @return the remote socket's address
		 */
		public InetSocketAddress getRemoteAddress() {
			return _remoteAddress;
		}

		/**
		 * Returns the serial number.
		 *
		 * @return the serial number
		 */
		public int getSerial() {
			return _serial;
		}

		/**
		 * Returns the number of the data parts.
		 *
		 * @return the number of the data parts
		 */
		public int getAmount() {
			// The slot count fixed at construction is the number of parts.
			return _data.length;
		}

		/**
		 * Returns the expired time of this queue.
		 *
		 * @return the expired time
		 */
		public long getExpiration() {
			return _expiration;
		}

		/**
		 * Returns whether the queue is end or not.
		 *
		 * @return whether the queue is end or not
		 */
		public boolean isEnd() {
			return _end;
		}

		/**
		 * Sets whether the queue is end or not.
		 *
		 * @param end whether the queue is end or not
		 */
		public void setEnd(final boolean end) {
			_end = end;
		}

		/**
		 * Returns whether all of data parts are received or not.
		 *
		 * @return whether all of data parts are received or not
		 */
		public boolean isFill() {
			// Complete only when every index from 0 to amount - 1 has a part.
			for (int i = 0; i < _data.length; i++) {
				if (_data[i] == null) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Returns the all of data.
		 *
		 * @return the all of data
		 */
		public byte[] getData() {
			// Call only when isFill() is true; an empty slot would fail here. Parts are joined in
			// index order and may differ in length.
			byte[] data = new byte[_size];

			for (int i = 0, pos = 0; i < _data.length; pos += _data[i++].length) {
				System.arraycopy(_data[i], 0, data, pos, _data[i].length);
			}

			return data;
		}

		/**
		 * Returns the size of the data.
		 *
		 * @return the size of the data
		 */
		public int getSize() {
			return _size;
		}

		/**
		 * Appends a received data part to the queue.
		 *
		 * @param index the index of the data part
		 * @param data the data part
		 */
		public void append(final int index, final byte[] data) {
			// The first copy of a part wins; duplicates neither overwrite it nor count twice
			// toward the size.
			if (_data[index] == null) {
				_data[index] = data;
				_size += data.length;
			}
		}
	}

	/**
	 * Runs a datagram communication process.
	 */
	private class CommunicationProcess implements Runnable {
		/*
		 * (non Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			try {
				_runProcess();
			} catch (Exception ex) {
				// Reports runtime exceptions from the loop, which only catches IOException itself.
				fireError(ex);
			}
		}
	}
}

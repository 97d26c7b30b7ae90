/*
 * Tests the socket, channel and datagram servers over loopback. Each test starts a server with a
 * Receiver listener, sends bytes with that server class's static sendData, and waits up to ten
 * seconds for them to arrive through the listener. _sendToSecond then has the started first server
 * send to a second one, checking that the data arrives and leaves from the first server's bound
 * address. Two further tests cover restarting after a failed start and a connection that outlasts
 * the socket timeout.
 */
package jp.ixvidor.util.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.ixvidor.util.server.channel.SimpleChannelServer;
import jp.ixvidor.util.server.datagram.SimpleDatagramServer;
import jp.ixvidor.util.server.socket.SimpleSocketServer;

import org.junit.Test;

public class ServerTest {
	private static final InetAddress _LOOPBACK = InetAddress.getLoopbackAddress();
	/** The first servers bind here, so a send that leaves from another address shows. */
	private static final InetAddress _SECOND_LOOPBACK = _getSecondLoopback();

	/**
	 * A four-byte array needs no lookup, and the declared checked exception is rethrown unchecked
	 * so the method can initialize a static field.
	 */
	private static InetAddress _getSecondLoopback() {
		try {
			return InetAddress.getByAddress(new byte[] { 127, 0, 0, 2 });
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static class Receiver implements SimpleServerListener {
		/**
		 * The server's threads fill these queues and the test thread takes from them. A payload
		 * and its source are paired only by their order in the two queues.
		 */
		private LinkedBlockingQueue<byte[]> _data = new LinkedBlockingQueue<byte[]>();
		private LinkedBlockingQueue<InetAddress> _sources = new LinkedBlockingQueue<InetAddress>();

		public void recvData(byte[] data, InetSocketAddress sourceAddress, InetSocketAddress serverAddress) {
			_sources.add(sourceAddress.getAddress());
			_data.add(data);
		}

		/**
		 * Errors are only printed, so a lost delivery shows up as next() returning null after its
		 * wait, which then fails the test.
		 */
		public void error(Exception exception) {
			exception.printStackTrace();
		}

		/**
		 * Returns null rather than blocking forever when nothing arrives within ten seconds.
		 */
		public byte[] next() throws InterruptedException {
			return _data.poll(10, TimeUnit.SECONDS);
		}
	}

	/**
	 * The listener is registered before start, so it is in place before the server can accept
	 * data.
	 */
	private static Receiver _start(SimpleServer server) throws IOException {
		Receiver receiver = new Receiver();

		server.addSimpleServerListener(receiver);
		server.start();
		return receiver;
	}

	/**
	 * The first server has received what sendData sent. It now sends to a second server, from its
	 * own address.
	 */
	private static void _sendToSecond(SimpleServer first, SimpleServer second) throws Exception {
		Receiver receiver = _start(second);

		// second was started above, so its address carries the port picked for port 0.
		first.send("pong".getBytes("UTF-8"), second.getServerAddress());
		assertEquals("pong", new String(receiver.next(), "UTF-8"));
		assertEquals(_SECOND_LOOPBACK, receiver._sources.poll());
		first.stop();
		second.stop();
	}

	@Test(timeout = 20000)
	public void serverStartsAgainAfterAFailedStart() throws Exception {
		// A one-element array lets the anonymous class below change the flag through a captured
		// final variable.
		final boolean[] failed = new boolean[1];
		SimpleSocketServer server = new SimpleSocketServer(_LOOPBACK, 0) {
			@Override
			protected InetSocketAddress performStartProcess(InetSocketAddress address) throws IOException {
				// Only the first call throws; every later call runs the real start process.
				if (!failed[0]) {
					failed[0] = true;
					throw new IllegalStateException("first start");
				}
				return super.performStartProcess(address);
			}
		};

		// The first start must throw. The later start through _start must then succeed and deliver
		// data, so a failed start must not leave the server unusable.
		try {
			server.start();
			fail();
		} catch (IllegalStateException ex) {
		}
		Receiver receiver = _start(server);
		SimpleSocketServer.sendData("ping".getBytes("UTF-8"), server.getServerAddress());
		assertEquals("ping", new String(receiver.next(), "UTF-8"));
		server.stop();
	}

	@Test
	public void socketServer() throws Exception {
		SimpleSocketServer first = new SimpleSocketServer(_SECOND_LOOPBACK, 0);
		Receiver receiver = _start(first);

		SimpleSocketServer.sendData("ping".getBytes("UTF-8"), first.getServerAddress());
		assertEquals("ping", new String(receiver.next(), "UTF-8"));
		_sendToSecond(first, new SimpleSocketServer(_LOOPBACK, 0));
	}

	@Test
	public void channelServer() throws Exception {
		SimpleChannelServer first = new SimpleChannelServer(_SECOND_LOOPBACK, 0);
		Receiver receiver = _start(first);

		SimpleChannelServer.sendData("ping".getBytes("UTF-8"), first.getServerAddress());
		assertEquals("ping", new String(receiver.next(), "UTF-8"));
		_sendToSecond(first, new SimpleChannelServer(_LOOPBACK, 0));
	}

	@Test
	public void datagramServerJoinsParts() throws Exception {
		SimpleDatagramServer first = new SimpleDatagramServer(_SECOND_LOOPBACK, 0);
		Receiver receiver = _start(first);
		// If each part carries at most MAX_DATA_SIZE bytes, this needs three parts, the last
		// holding one byte, so the receiver must join them.
		byte[] data = new byte[SimpleDatagramServer.MAX_DATA_SIZE * 2 + 1];

		Arrays.fill(data, (byte) 'x');
		SimpleDatagramServer.sendData(data, first.getServerAddress());
		assertEquals(new String(data, "UTF-8"), new String(receiver.next(), "UTF-8"));
		_sendToSecond(first, new SimpleDatagramServer(_LOOPBACK, 0));
	}

	@Test
	public void socketServerKeepsAConnectionThatSendsPastTheTimeout() throws Exception {
		SimpleSocketServer server = new SimpleSocketServer(_LOOPBACK, 0);
		// Eight bytes sent 300 ms apart make the connection last about 2.4 seconds. The whole
		// connection outlasts the timeout, but no single gap reaches it.
		server.setTimeout(1000);
		Receiver receiver = _start(server);
		Socket socket = new Socket(_LOOPBACK, server.getServerAddress().getPort());
		OutputStream output = socket.getOutputStream();

		for (int i = 0; i < 8; i++) {
			// '0' + i writes the digits '0' to '7', one byte each.
			output.write('0' + i);
			Thread.sleep(300);
		}
		// Closing ends the stream, after which all eight bytes must arrive as one payload.
		socket.close();

		assertEquals("01234567", new String(receiver.next(), "UTF-8"));
		server.stop();
	}
}

package jp.ixvidor.util.server.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.ixvidor.util.server.SimpleServer;

/**
 * Simple socket server utility.
 */
public class SimpleSocketServer extends SimpleServer {
	/** Default number of worker threads. */
	public static final int DEFAULT_THREAD_COUNT = 4;

	/** Number of worker threads. */
	private int _threadCount = DEFAULT_THREAD_COUNT;

	/** Server socket. */
	private ServerSocket _serverSocket = null;

	/** Server socket address. */
	private InetSocketAddress _serverAddress = null;

	/** Executor service. */
	private ExecutorService _executorService = null;

	/** Process list. */
	private LinkedList<SimpleSocketProcess> _processes = new LinkedList<SimpleSocketProcess>();

	/** Timer. */
	private Timer _timer = null;

	/** Whether server has already terminated or not. */
	private boolean _terminated = false;

	/** Synchronization object. */
	private Object _syncObject = new Object();

	/**
	 * Creates a simple socket server.
	 *
	 */
	public SimpleSocketServer() {
		super();
	}

	/**
	 * Creates a simple socket server utility using the specified port.
	 *
	 * @param port the port used by the server socket
	 */
	public SimpleSocketServer(final int port) {
		super(port);
	}

	/**
	 * Creates a simple socket server utility using the specified host and port.
	 *
	 * @param host the host address used by the server socket
	 * @param port the port used by the server socket
	 */
	public SimpleSocketServer(final InetAddress host, final int port) {
		super(host, port);
	}

	/**
	 * Creates a simple socket server utility using the specified host and port.
	 *
	 * @param address the socket address used by the server socket
	 */
	public SimpleSocketServer(final InetSocketAddress address) {
		super(address);
	}

	/*
	 * (non Javadoc)
	 * @see jp.ixvidor.util.server.SimpleServer#performSendProcess(byte[],
	 *      java.net.InetSocketAddress)
	 */
	@Override
	protected void performSendProcess(final byte[] data, final InetSocketAddress address) throws IOException {
		SimpleSocketSendProcess process = this._createSendProcess(data, address);

		synchronized (_processes) {
			_processes.addLast(process);
		}

		_executorService.submit(process);
	}

	/*
	 * (non Javadoc)
	 * @see jp.ixvidor.util.server.SimpleServer#performStartProcess(java.net.InetSocketAddress)
	 */
	@Override
	protected InetSocketAddress performStartProcess(final InetSocketAddress address) throws IOException {
		_terminated = false;
		// A backlog of 0 asks for the implementation's default queue length.
		_serverSocket = new ServerSocket(address.getPort(), 0, address.getAddress());

		// Built from the bound socket, so it holds the real port when 0 was requested; send
		// sockets later bind to this host.
		_serverAddress = new InetSocketAddress(
				_serverSocket.getInetAddress(),
				_serverSocket.getLocalPort());

		// The accept loop holds one pool thread for the server's whole life, so at most
		// threadCount - 1 processes run at once (3 with the default of 4).
		_executorService = Executors.newFixedThreadPool(
				_threadCount,
				new SimpleSocketThreadFactory(this.getThreadName()));
		_executorService.submit(new ServerProcess());

		_timer = new Timer(this.getThreadName() + ".TIMER");
		// First run after 500 ms, then every timeout / 4 + 500 ms, e.g. every 3000 ms for a 10000
		// ms timeout.
		_timer.schedule(new MaintenanceTimerTask(), 500, this.getTimeout() / 4 + 500);

		return _serverAddress;
	}

	/*
	 * (non Javadoc)
	 * @see jp.ixvidor.util.server.SimpleServer#performStopProcess(long)
	 */
	@Override
	protected void performStopProcess(final long timeout) {
		// terminates this server
		synchronized (_syncObject) {
			// Set under the same lock the accept loop uses, so no process is submitted once
			// stopping has begun.
			_terminated = true;
		}

		// stops the process
		_timer.cancel();
		try {
			// Closing the server socket unblocks accept(), which ends the accept loop.
			_serverSocket.close();
		} catch (IOException ex) {
			this.fireError(ex);
		}

		// closes the processes
		if (!_shutdownExecutorService(_executorService, timeout)) {
			synchronized (_processes) {
				for (final SimpleSocketProcess process : _processes) {
					process.close();
				}
			}

			_shutdownExecutorService(_executorService, Long.MAX_VALUE);
		}

		// clears the fields
		_timer = null;
		_executorService = null;
		_serverSocket = null;
	}

	/**
	 * Shutdowns the executor service.
	 *
	 * @param executorService the executor service
	 * @param timeout the timeout of the shutdowning
	 *
	 * @return whether the executor service is terminated or not
	 */
	private boolean _shutdownExecutorService(final ExecutorService executorService, final long timeout) {
		try {
			if (!executorService.isShutdown()) {
				executorService.shutdown();
			}
			// False on timeout or interrupt.
			return executorService.awaitTermination(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			this.fireError(ex);
			return false;
		}
	}

	/**
	 * Runs the server process.
	 */
	private void _runServerProcess() {
		try {
			while (!_terminated) {
				final Socket socket = _serverSocket.accept();
				final SimpleSocketRecvProcess process = this._createRecvProcess(socket, this.getMaxDataSize());

				// The stop check and submit share one lock, so a socket accepted during shutdown
				// is closed rather than handed to an executor that is shutting down.
				synchronized (_syncObject) {
					if (_terminated) {
						process.close();
						continue;
					}

					synchronized (_processes) {
						_processes.addLast(process);
					}

					_executorService.submit(process);
				}
			}
		} catch (IOException ex) {
			if (!_terminated) {
				this.fireError(ex);
			}
		}

		// On exit, closes only receiving processes; sending processes are left to finish.
		synchronized (_processes) {
			for (final SimpleSocketProcess process : _processes) {
				if (process instanceof SimpleSocketRecvProcess) {
					process.close();
				}
			}
		}
	}

	/**
	 * Runs maintenance.
	 */
	private void _runMaintenance() {
		final ArrayList<SimpleSocketProcess> closeList = new ArrayList<SimpleSocketProcess>();

		// Closed processes are collected under the lock and handled outside it, so listeners run
		// without holding the list.
		synchronized (_processes) {
			final long nowTime = System.currentTimeMillis();

			// closes timeout processes
			for (final Iterator<SimpleSocketProcess> it = _processes.iterator(); it.hasNext();) {
				final SimpleSocketProcess process = it.next();

				// A process idle longer than the timeout is closed.
				if ((nowTime - process.getLastCommunicateTime()) > this.getTimeout()) {
					process.close();
				}

				// Removed in the same pass that finds it closed, so its data is delivered by
				// exactly one maintenance run.
				if (process.isClosed()) {
					closeList.add(process);
					it.remove();
				}
			}
		}

		// fires a receiving data event
		for (final SimpleSocketProcess process : closeList) {
			final byte[] recvData = process.getRecvData();
			if (recvData != null) {
				this.fireRecvData(recvData, process.getRemoteAddress(), process.getLocalAddress());
			}
		}
	}

	/**
	 * Creates a sending stream process for sending the data to {@code address}.
	 *
	 * @param data data for sending
	 * @param address socket address of the destination
	 *
	 * @return the sending process
	 *
	 * @throws IOException if an IOException occurs in the process creation.
	 */
	private SimpleSocketSendProcess _createSendProcess(final byte[] data, final InetSocketAddress address) throws IOException {
		SimpleSocketSendProcess process = new SimpleSocketSendProcess(
				data, address, _serverAddress.getAddress());
		process.addSimpleStreamProcessListener(new SimpleSocketProcessListener() {
			@Override
			public void onError(final Exception ex) {
				fireError(ex);
			}

			@Override
			public void onClosed() {
				// Runs maintenance on the worker thread as soon as the process closes, without
				// waiting for the timer.
				_runMaintenance();
			}
		});
		return process;
	}

	/**
	 * Creates a receiving stream process for receiving the data from the specified socket.
	 *
	 * @param socket communication socket
	 * @param maxDataSize maximum data size
	 *
	 * @return the receiving process
	 *
	 * @throws IOException if an IOException occurs in the process creation.
	 */
	private SimpleSocketRecvProcess _createRecvProcess(final Socket socket, final int maxDataSize) throws IOException {
		SimpleSocketRecvProcess process = new SimpleSocketRecvProcess(socket, maxDataSize);
		process.addSimpleStreamProcessListener(new SimpleSocketProcessListener() {
			@Override
			public void onError(final Exception ex) {
				fireError(ex);
			}

			@Override
			public void onClosed() {
				_runMaintenance();
			}
		});
		return process;
	}

	/**
	 * Returns the number of threads.
	 *
	 * @return the number of threads
	 */
	public int getThreadCount() {
		return _threadCount;
	}

	/**
	 * Sets the number of threads.
	 *
	 * @param threadCount the number of threads
	 */
	public void setThreadCount(final int threadCount) {
		// Read only at start, so a change applies from the next start.
		_threadCount = threadCount;
	}

	/**
	 * Sends data by stream protocol.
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
	 * Sends data by stream protocol.
	 *
	 * @param data the data
	 * @param address the remote socket address
	 *
	 * @throws IOException if a exception occurs in the communication
	 */
	public static void sendData(final byte[] data, final InetSocketAddress address)
			throws IOException {
		// Sends over a new connection of its own and needs no running server.
		Socket socket = new Socket(address.getAddress(), address.getPort());
		socket.getOutputStream().write(data);
		socket.close();
	}

	/**
	 * Maintenance timer task.
	 */
	private class MaintenanceTimerTask extends TimerTask {
		/*
		 * (non Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			try {
				_runMaintenance();
			} catch (Exception ex) {
				fireError(ex);
			}
		}
	}

	/**
	 * Server process.
	 */
	private class ServerProcess implements Runnable {
		/*
		 * (non Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			try {
				_runServerProcess();
			} catch (Exception ex) {
				fireError(ex);
			}
		}
	}
}

package jp.ixvidor.util.server.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;

/**
 * Simple socket process.
 */
public abstract class SimpleSocketProcess implements Runnable {
	/** Last communication time. */
	private long _lastCommunicateTime = System.currentTimeMillis();

	/** Whether the process is closed or not. */
	private boolean _closed = false;

	/** Process listeners. */
	private ArrayList<SimpleSocketProcessListener> _listeners = new ArrayList<SimpleSocketProcessListener>();

	/**
	 * Runs communication process.
	 *
	 * @throws IOException if a exception occurs in the communication
	 */
	protected abstract void performCommunicate() throws IOException;

	/**
	 * Closes the socket.
	 *
	 * @throws IOException if a exception occurs in the communication
	 */
	protected abstract void performClose() throws IOException;

	/**
	 * Returns the remote socket address.
	 *
	 * @return the remote socket address
	 */
	public abstract InetSocketAddress getRemoteAddress();

	/**
	 * Returns the local socket address.
	 *
	 * @return the local socket address
	 */
	public abstract InetSocketAddress getLocalAddress();

	/*
	 * (non Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// The outer catch keeps exceptions thrown by listeners from escaping run().
		try {
			try {
				this.performCommunicate();
			} catch (IOException ex) {
				// An error after close() is expected, because closing the socket makes a blocked
				// read or write fail, so it is not reported.
				if (!_closed) {
					this.fireErrorEvent(ex);
				}
			}

			// Always closes and fires the closed event, whether communication ended normally or
			// with an error.
			this._close();
			this.fireClosedEvent();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Closes the socket and stops the process.
	 */
	public void close() {
		this._close();
	}

	/**
	 * Closes the socket and stops the process.
	 */
	private void _close() {
		// Idempotent: the flag is set before performClose(), so later calls do nothing even if
		// closing throws.
		if (!_closed) {
			_closed = true;
			try {
				this.performClose();
			} catch (IOException ex) {
				this.fireErrorEvent(ex);
			}
		}
	}

	/**
	 * Return whether the socket is closed or not.
	 *
	 * @return whether the socket is closed or not
	 */
	public boolean isClosed() {
		return _closed;
	}

	/**
	 * Returns the data received by this process.
	 *
	 * @return the data received by this process
	 */
	public byte[] getRecvData() {
		// Null means there is nothing to deliver; receiving processes override this.
		return null;
	}

	/**
	 * Returns the last communication time.
	 *
	 * @return the last communication time (milliseconds)
	 */
	public long getLastCommunicateTime() {
		// Starts at construction time, so idle time is counted from creation until the first
		// update.
		return _lastCommunicateTime;
	}

	/**
	 * Updates the last communicate time, when the communications are done.
	 */
	protected void updateLastCommunicateTime() {
		_lastCommunicateTime = System.currentTimeMillis();
	}

	/**
	 * Adds a stream process listener.
	 *
	 * @param listener the listener
	 */
	public void addSimpleStreamProcessListener(final SimpleSocketProcessListener listener) {
		synchronized (_listeners) {
			_listeners.add(listener);
		}
	}

	/**
	 * Removes a stream process listener.
	 *
	 * @param listener the listener
	 */
	public void removeSimpleStreamProcessListener(final SimpleSocketProcessListener listener) {
		synchronized (_listeners) {
			_listeners.remove(listener);
		}
	}

	/**
	 * Fires close event.
	 */
	protected void fireClosedEvent() {
		ArrayList<SimpleSocketProcessListener> listeners;

		synchronized (_listeners) {
			// Copies the listeners under the lock and calls them outside it, so a listener can add
			// or remove listeners without a ConcurrentModificationException.
			listeners = new ArrayList<SimpleSocketProcessListener>(_listeners);
		}

		for (SimpleSocketProcessListener listener : listeners) {
			listener.onClosed();
		}
	}

	/**
	 * Fires error event.
	 *
	 * @param ex the exception
	 */
	protected void fireErrorEvent(final Exception ex) {
		ArrayList<SimpleSocketProcessListener> listeners;

		synchronized (_listeners) {
			listeners = new ArrayList<SimpleSocketProcessListener>(_listeners);
		}

		for (SimpleSocketProcessListener listener : listeners) {
			listener.onError(ex);
		}
	}
}

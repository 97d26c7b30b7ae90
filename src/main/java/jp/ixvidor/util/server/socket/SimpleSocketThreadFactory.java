package jp.ixvidor.util.server.socket;

import java.util.concurrent.ThreadFactory;

/**
 * Simple socket server thread factory.
 */
public class SimpleSocketThreadFactory implements ThreadFactory {
	/** Thread name prefix. */
	private String _threadName = null;

	/** Thread index. */
	private int _index = 0;

	/**
	 * Creates a simple socket server thread factory.
	 *
	 * @param threadName thread name prefix
	 */
	public SimpleSocketThreadFactory(final String threadName) {
		_threadName = threadName;
	}

	/*
	 * (non Javadoc)
	 * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
	 */
	@Override
	public synchronized Thread newThread(final Runnable run) {
		// Names threads prefix_0, prefix_1 and so on, in creation order.
		return new Thread(run, String.format("%s_%d", _threadName, _index++));
	}
}

/*
 * Limits how many tasks each pool runs at once, while all live pools share one static executor of
 * daemon threads. Constructing a pool registers it in a static set, and the shared executor is
 * resized to the largest thread count among the registered pools. It is shut down and dropped when
 * the last pool releases it. submit wraps a task in a FutureTask and queues it; schedule then
 * starts another TaskProcessor on the shared executor only while fewer than threadCount are
 * running. Each processor drains the pool's queue and exits when the queue is empty. All per-pool
 * state is guarded by _sync, and both shutdown and exiting processors notify awaitTermination.
 */
package jp.ixvidor.util.threadpool;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * スレッド数を制限するためのスレッドプールの実装です。
 * 
 */
public class ThreadPool {
	/**
	 * Prefix of every thread name; DaemonThreadFactory appends a two-digit counter, giving names
	 * such as ThreadPool-00.
	 */
	private static final String _THREAD_NAME = ThreadPool.class.getSimpleName();

	/**
	 * Guarded by the class lock through the static synchronized methods; the first registration
	 * creates it and the last release sets it back to null.
	 */
	private static TaskExecutor _EXECUTOR = null;

	/**
	 * The pools counted when sizing the shared executor; a pool stays here from construction until
	 * shutdown.
	 */
	private static HashSet<ThreadPool> _REFS = new HashSet<ThreadPool>();

	/**
	 * Null after shutdown; schedule only reaches it while _reference is true.
	 */
	private TaskExecutor _executor = null;

	/**
	 * True from construction until shutdown; schedule rejects tasks once it is false, and
	 * awaitTermination can only return true after that.
	 */
	private boolean _reference = false;

	/**
	 * Maximum number of processors this pool runs at once, and this pool's vote for the size of
	 * the shared executor.
	 */
	private int _threadCount = 0;

	/**
	 * Processors submitted but not yet exited; raised in schedule and lowered by a processor that
	 * finds the queue empty, both under _sync.
	 */
	private int _runningCount = 0;

	/**
	 * One stateless Runnable reused for every start, so several executor threads can run it
	 * together, each pulling from the same queue.
	 */
	private TaskProcessor _taskProcessor = new TaskProcessor();

	private LinkedList<FutureTask<?>> _taskQueue = new LinkedList<FutureTask<?>>();

	private Object _sync = new Object();

	/**
	 * 指定されたスレッド数のスレッドプールを作成します。
	 * 
	 * @param threadCount
	 *            スレッド数
	 */
	public ThreadPool(int threadCount) {
		_init(threadCount);
	}

	private void _init(int threadCount) {
		_threadCount = threadCount;
		// Registering may rebuild the shared executor's service if the largest thread count
		// changes.
		_executor = getTaskExecutor(this);
		_reference = true;
	}

	/**
	 * shutdown is a no-op once _reference is false, so an earlier explicit shutdown makes this
	 * call harmless.
	 */
	@Override
	protected void finalize() throws Throwable {
		shutdown();
		super.finalize();
	}

	/**
	 * スレッドプールをシャットダウンします。
	 */
	public void shutdown() {
		// Queued tasks are not cancelled here; processors already started keep draining the queue
		// after the pool is released.
		synchronized (_sync) {
			if (_reference) {
				_executor = null;
				releaseTaskExecutor(this);
				_reference = false;
				// Wakes awaitTermination, because _reference is part of its exit condition.
				_sync.notifyAll();
			}
		}
	}

	/**
	 * スレッドプールのスレッド数に見合ったタスク実行エグゼキュータを取得します。
	 * 
	 * @param pool
	 *            スレッド数を取得するスレッドプール
	 * @return スレッドプールのスレッド数に見合ったタスク実行エグゼキュータ
	 */
	protected static synchronized TaskExecutor getTaskExecutor(ThreadPool pool) {
		if (_EXECUTOR == null) {
			_EXECUTOR = new TaskExecutor(pool._threadCount);
		}

		_REFS.add(pool);

		// Takes the maximum over all registered pools; for example, with pools of 2 and 5, adding
		// a pool of 3 keeps 5, so setThreadCount returns without rebuilding.
		int maxThreadCount = 0;

		for (ThreadPool ref : _REFS) {
			if (maxThreadCount < ref._threadCount) {
				maxThreadCount = ref._threadCount;
			}
		}

		_EXECUTOR.setThreadCount(maxThreadCount);

		return _EXECUTOR;
	}

	/**
	 * スレッドプールがエグゼキュータを参照しないように設定します。
	 * 
	 * @param pool
	 *            スレッドプール
	 */
	protected static synchronized void releaseTaskExecutor(ThreadPool pool) {
		_REFS.remove(pool);

		// With no pools left the executor is shut down and nulled, so the next pool creates a
		// fresh one sized by its own count.
		if (_REFS.isEmpty()) {
			_EXECUTOR.shutdown();
			_EXECUTOR = null;
		}
		else {
			// Shrinks to the new maximum; for example, releasing the 5-thread pool from {2, 5}
			// rebuilds the service with 2 threads.
			int maxThreadCount = 0;

			for (ThreadPool ref : _REFS) {
				if (maxThreadCount < ref._threadCount) {
					maxThreadCount = ref._threadCount;
				}
			}

			_EXECUTOR.setThreadCount(maxThreadCount);
		}
	}

	/**
	 * スレッドプール内のすべてのタスクが終了するまで待ち続けます。
	 * 
	 * @throws InterruptedException
	 *             割り込み
	 */
	public void awaitTermination() throws InterruptedException {
		awaitTermination(Long.MAX_VALUE);
	}

	/**
	 * スレッドプール内のすべてのタスクが終了するか、または指定された時間が経過するまで待ち続けます。
	 * 
	 * @param timeout
	 *            待ち続ける最大時間（ミリ秒）
	 * @return スレッドプール内のすべてのタスクが終了した場合、true。それ以外はfalse。
	 * @throws InterruptedException
	 *             割り込み
	 */
	public boolean awaitTermination(long timeout) throws InterruptedException {
		return awaitTermination(timeout, TimeUnit.MILLISECONDS);
	}

	/**
	 * スレッドプール内のすべてのタスクが終了するか、または指定された時間が経過するまで待ち続けます。
	 * 
	 * @param timeout
	 *            待ち続ける最大時間
	 * @param unit
	 *            待ち続ける最大時間の単位
	 * @return スレッドプール内のすべてのタスクが終了した場合、true。それ以外はfalse。
	 * @throws InterruptedException
	 *             割り込み
	 */
	public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		// A zero or negative timeout is raised to 1 ms, so the deadline lies after the start and
		// the loop normally checks the condition once before timing out.
		long mill = unit.toMillis(timeout);

		if (mill < 1) {
			mill = 1;
		}

		long start = System.currentTimeMillis();
		long end = start + mill;

		// Guards against overflow: Long.MAX_VALUE milliseconds added to the current time wraps
		// negative, so the deadline becomes Long.MAX_VALUE.
		if (end < start) {
			end = Long.MAX_VALUE;
		}

		while (true) {
			long now = System.currentTimeMillis();

			if (now >= end) {
				return false;
			}

			synchronized (_sync) {
				// True only once shutdown has run and no processor is still running; before
				// shutdown this always waits until the deadline.
				if (!_reference && _runningCount == 0) {
					return true;
				}

				// Waits at most the remaining time; the loop rechecks both the deadline and the
				// condition after every wakeup, spurious ones included.
				_sync.wait(end - now);
			}
		}
	}

	/**
	 * 結果を返すタスクをプールに追加します。
	 * 
	 * @param <T>
	 *            タスクが返す結果の型
	 * @param task
	 *            タスク
	 * @return 実行結果を格納するFuture
	 */
	public <T> Future<T> submit(Callable<T> task) {
		FutureTask<T> futureTask = new FutureTask<T>(task);

		schedule(futureTask);

		return futureTask;
	}

	/**
	 * 結果を返すタスクをプールに追加します。
	 * 
	 * @param <T>
	 *            タスクが返す結果の型
	 * @param task
	 *            タスク
	 * @param result
	 *            返す結果
	 * @return 実行結果を格納するFuture
	 */
	public <T> Future<T> submit(Runnable task, T result) {
		FutureTask<T> futureTask = new FutureTask<T>(task, result);

		schedule(futureTask);

		return futureTask;
	}

	/**
	 * 結果を返さないタスクをプールに追加します。
	 * 
	 * @param task
	 *            タスク
	 * @return 実行結果を格納するFuture
	 */
	public Future<?> submit(Runnable task) {
		FutureTask<?> futureTask = new FutureTask<Object>(task, null);

		schedule(futureTask);

		return futureTask;
	}

	private <V> void schedule(FutureTask<V> futureTask) {
		synchronized (_sync) {
			// The check and the enqueue share the lock, so a task cannot be queued after shutdown
			// has completed.
			if (!_reference) {
				throw new RejectedExecutionException("ThreadPool has aleady been shutdowned");
			}

			_taskQueue.addLast(futureTask);

			// Below the limit a new processor is started; otherwise a running processor picks the
			// task up later. With threadCount 2, a third submission while two processors run is
			// only queued.
			if (_runningCount < _threadCount) {
				_runningCount += 1;
				_executor.submit(_taskProcessor);
			}
		}
	}

	/**
	 * プールのスレッドにリクエストを処理させるためのクラスです。
	 * 
	 */
	private class TaskProcessor implements Runnable {
		@Override
		public void run() {
			while (true) {
				FutureTask<?> futureTask = null;

				synchronized (_sync) {
					// The empty check and the decrement are one atomic step, so a concurrent
					// schedule either sees its task taken or sees the lowered count and starts a
					// new processor.
					if (_taskQueue.isEmpty()) {
						_runningCount -= 1;
						_sync.notifyAll();
						return;
					}

					futureTask = _taskQueue.removeFirst();
				}

				// Runs outside the lock so submitters and other processors are not blocked;
				// FutureTask keeps a task's own exception for get, and the catch handles anything
				// that escapes run.
				try {
					futureTask.run();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * タスクを処理するための実行エグゼキュータです。
	 * 
	 * <p>
	 * このクラスのインスタンスは最初のプールのスレッド数で生成されます。<br>
	 * プールが追加または解放された場合は、参照しているプールの最大スレッド数にスレッド数を再設定します。
	 * 
	 */
	private static class TaskExecutor {
		private ExecutorService _executorService = null;

		private int _threadCount = 0;

		/**
		 * 指定されたスレッド数で新しくスレッドプールを作成します。
		 * 
		 * @param threadCount
		 *            スレッド数
		 */
		public TaskExecutor(int threadCount) {
			// Each service gets its own factory, so thread numbering restarts at 00 whenever the
			// service is rebuilt.
			_executorService = Executors.newFixedThreadPool(threadCount, new DaemonThreadFactory(_THREAD_NAME));
			_threadCount = threadCount;
		}

		/**
		 * プールのスレッド数を設定します。
		 * 
		 * @param threadCount
		 *            スレッド数
		 */
		public synchronized void setThreadCount(int threadCount) {
			// An equal count keeps the current service, avoiding a needless rebuild.
			if (_threadCount == threadCount) {
				return;
			}

			// The old service finishes the processors already submitted to it, while new
			// submissions go to the replacement, so threads of both can run for a while.
			_executorService.shutdown();
			_executorService = Executors.newFixedThreadPool(threadCount, new DaemonThreadFactory(_THREAD_NAME));
			_threadCount = threadCount;
		}

		/**
		 * 指定されたタスクを実行エグゼキュータに追加します。
		 * 
		 * @param task
		 *            追加するタスク
		 * @return 実行結果を格納するFuture
		 */
		public synchronized Future<?> submit(Runnable task) {
			// Synchronized with setThreadCount, so a submit never lands on a service while it is
			// being swapped.
			return _executorService.submit(task);
		}

		/**
		 * 実行エグゼキュータをシャットダウンします。
		 */
		public void shutdown() {
			_executorService.shutdown();
		}
	}

	/**
	 * デーモンスレッドを作成するクラスです。
	 * 
	 */
	private static class DaemonThreadFactory implements ThreadFactory {
		private String _name = null;

		private int _counter = 0;

		private ThreadGroup _threadGroup = null;

		/**
		 * 指定されたスレッド名でスレッドを作成するDaemonThreadFactoryを生成します。
		 * 
		 * @param name
		 *            スレッド名
		 */
		public DaemonThreadFactory(String name) {
			_name = name;
			_threadGroup = new ThreadGroup(name);
		}

		@Override
		public synchronized Thread newThread(Runnable task) {
			// %02d pads to at least two digits, for example ThreadPool-07, and counters past 99
			// give three.
			String name = String.format("%s-%02d", _name, _counter);
			Thread thread = new Thread(_threadGroup, task, name);

			// Daemon threads do not keep the JVM alive after the main threads finish.
			thread.setDaemon(true);

			_counter += 1;

			return thread;
		}
	}
}

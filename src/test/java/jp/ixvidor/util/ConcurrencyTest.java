/*
 * Exercises the project's ThreadPool, Timer, TimeUtil and StateSynchronizer with real threads and
 * short sleeps, so each check depends on timing margins: the pool's limit on concurrent tasks and
 * its refusal after shutdown, a timer task dropped by cancel, and a state change held back by a
 * lock until it is released.
 */
package jp.ixvidor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jp.ixvidor.util.concurrent.StateSynchronizer;
import jp.ixvidor.util.threadpool.ThreadPool;

import org.junit.Test;

public class ConcurrencyTest {
	private enum State {
		OPEN, CLOSED
	}

	@Test
	public void threadPoolRunsAtMostItsCountAndRefusesAfterShutdown() throws Exception {
		final AtomicInteger running = new AtomicInteger();
		final AtomicInteger most = new AtomicInteger();
		final AtomicInteger done = new AtomicInteger();
		// With two workers, six 50 ms tasks should run in three waves of two.
		ThreadPool pool = new ThreadPool(2);

		for (int i = 0; i < 6; i++) {
			pool.submit(new Runnable() {
				public void run() {
					int now = running.incrementAndGet();

					// Raises most to now unless it already holds as much; a failed compareAndSet
					// rereads and tries again.
					while (most.get() < now && !most.compareAndSet(most.get(), now)) {
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException ex) {
					}
					running.decrementAndGet();
					done.incrementAndGet();
				}
			});
		}
		pool.shutdown();

		assertTrue(pool.awaitTermination(5000));
		assertEquals(6, done.get());
		// Exactly 2 also requires two tasks to have overlapped at some point, which the 50 ms
		// sleeps make near certain.
		assertEquals(2, most.get());

		try {
			pool.submit(new Runnable() {
				public void run() {
				}
			});
			fail();
		} catch (RejectedExecutionException ex) {
		}
	}

	@Test
	public void timerRunsATaskAndNoneAfterCancel() throws Exception {
		final CountDownLatch ran = new CountDownLatch(1);
		final AtomicInteger late = new AtomicInteger();
		// This is the Timer in jp.ixvidor.util; only TimerTask is imported from java.util.
		Timer timer = new Timer();

		timer.schedule(new TimerTask() {
			public void run() {
				ran.countDown();
			}
		}, 10);
		timer.schedule(new TimerTask() {
			public void run() {
				late.incrementAndGet();
			}
		}, 300);

		assertTrue(ran.await(5, TimeUnit.SECONDS));
		timer.cancel();
		// 500 ms passes the second task's 300 ms delay, so a count of 0 shows cancel dropped it.
		Thread.sleep(500);
		assertEquals(0, late.get());
		// A time already 10 ms in the past is expected to give 1.
		assertEquals(1, TimeUtil.getTimeout(System.currentTimeMillis() - 10));
	}

	@Test
	public void changeStateWaitsForTheLock() throws Exception {
		final StateSynchronizer<State> synchronizer = new StateSynchronizer<State>(State.OPEN);
		Thread changer = new Thread(new Runnable() {
			public void run() {
				synchronizer.changeState(State.CLOSED, State.OPEN);
			}
		});

		synchronizer.lockState(State.OPEN);
		changer.start();
		changer.join(300);
		// After 300 ms the changer must still be blocked in changeState while OPEN is locked.
		assertTrue(changer.isAlive());
		assertFalse(synchronizer.isState(State.CLOSED));

		synchronizer.unlockState();
		changer.join(5000);
		assertTrue(synchronizer.isState(State.CLOSED));
	}
}

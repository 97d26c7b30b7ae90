/*
 * Wraps one daemon java.util.Timer shared by all instances: each instance registers itself in a
 * static reference set when constructed and removes itself on cancel, and the shared timer is
 * stopped once that set is empty. Tasks scheduled through an instance are remembered, so cancel
 * can cancel just those while other instances keep running on the shared thread. After cancel,
 * every schedule method throws IllegalStateException.
 */
package jp.ixvidor.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.TimerTask;

public class Timer {
	/**
	 * Created on first registration and reset to null when the last instance releases it; guarded
	 * by the class lock of the two synchronized static methods.
	 */
	private static java.util.Timer _TIMER = null;

	private static HashSet<Timer> _REFS = new HashSet<>();

	/*
	 * 共有のタイマーを取得し、参照元として登録する。
	 */
	protected static synchronized java.util.Timer getTimerObject(Timer sender) {
		if (_TIMER == null) {
			_TIMER = new java.util.Timer(true);
		}
		_REFS.add(sender);

		return _TIMER;
	}

	/*
	 * 参照元の登録を解除し、参照元が無くなれば共有のタイマーを停止する。
	 */
	protected static synchronized void releaseTimerObject(Timer sender) {
		_REFS.remove(sender);
		if (_REFS.isEmpty()) {
			// Cancelling discards whatever is still queued; a cancelled java.util.Timer takes no
			// new tasks, so the next getTimerObject builds a fresh one.
			_TIMER.cancel();
			_TIMER = null;
		}
	}

	private java.util.Timer _timer = null;

	/**
	 * True from construction until cancel; it makes cancel act once and makes schedule refuse work
	 * afterwards.
	 */
	private boolean _reference = false;

	/**
	 * Every task passed to a schedule method, kept even after it has run, so cancel can cancel it.
	 */
	private ArrayList<TimerTask> _tasks = new ArrayList<TimerTask>();

	private Object _sync = new Object();

	/**
	 * インスタンスを生成する。
	 */
	public Timer() {
		_timer = getTimerObject(this);
		_reference = true;
	}

	@Override
	protected void finalize() throws Throwable {
		this.cancel();

		super.finalize();
	}

	/**
	 * 登録されたすべてのタスクのキャンセルを行う。
	 */
	public void cancel() {
		synchronized (_sync) {
			if (_reference) {
				for (TimerTask task : _tasks) {
					task.cancel();
				}
				// Removes the just-cancelled tasks from the shared queue, which other instances
				// still use.
				_timer.purge();
				_timer = null;
				releaseTimerObject(this);
				_reference = false;
			}
		}
	}

	/**
	 * 一定時間ごとに繰り返し実行するタスクを設定する。
	 *
	 * @param task スケジュールするタスク。
	 * @param firstTime タスクの最初の実行時刻。
	 * @param period タスクを繰り返し実行する間隔。
	 */
	public void schedule(TimerTask task, Date firstTime, long period) {
		synchronized (_sync) {
			if (!_reference) {
				throw new IllegalStateException("Timer has aleady been canceled");
			}

			// Recorded under _sync before scheduling, so a concurrent cancel cannot miss it.
			_tasks.add(task);
			_timer.schedule(task, firstTime, period);
		}
	}

	/**
	 * 一度だけ実行するタスクを設定する。
	 *
	 * @param task スケジュールするタスク。
	 * @param time タスクの実行時刻。
	 */
	public void schedule(TimerTask task, Date time) {
		synchronized (_sync) {
			if (!_reference) {
				throw new IllegalStateException("Timer has aleady been canceled");
			}

			_tasks.add(task);
			_timer.schedule(task, time);
		}
	}

	/**
	 * 一定時間ごとに繰り返し実行するタスクを設定する。
	 *
	 * @param task スケジュールするタスク。
	 * @param delay タスクが最初に実行される時刻 (現在の時刻からのミリ秒単位の相対値)。
	 * @param period タスクを繰り返し実行する間隔。
	 */
	public void schedule(TimerTask task, long delay, long period) {
		synchronized (_sync) {
			if (!_reference) {
				throw new IllegalStateException("Timer has aleady been canceled");
			}

			_tasks.add(task);
			_timer.schedule(task, delay, period);
		}
	}

	/**
	 * 一度だけ実行するタスクを設定する。
	 *
	 * @param task スケジュールするタスク。
	 * @param delay タスクの実行時刻 (現在の時刻からのミリ秒単位の相対値)。
	 */
	public void schedule(TimerTask task, long delay) {
		synchronized (_sync) {
			if (!_reference) {
				throw new IllegalStateException("Timer has aleady been canceled");
			}

			_tasks.add(task);
			_timer.schedule(task, delay);
		}
	}

	/**
	 * 一定時間ごとに繰り返し実行するタスクを設定する。
	 *
	 * @param task スケジュールするタスク。
	 * @param firstTime タスクの最初の実行時刻。
	 * @param period タスクを繰り返し実行する間隔。
	 */
	public void scheduleAtFixedRate(TimerTask task, Date firstTime, long period) {
		synchronized (_sync) {
			if (!_reference) {
				throw new IllegalStateException("Timer has aleady been canceled");
			}

			_tasks.add(task);
			_timer.scheduleAtFixedRate(task, firstTime, period);
		}
	}

	/**
	 * 一定時間ごとに繰り返し実行するタスクを設定する。
	 *
	 * @param task スケジュールするタスク。
	 * @param delay タスクが最初に実行される時刻 (現在の時刻からのミリ秒単位の相対値)。
	 * @param period タスクを繰り返し実行する間隔。
	 */
	public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
		synchronized (_sync) {
			if (!_reference) {
				throw new IllegalStateException("Timer has aleady been canceled");
			}

			_tasks.add(task);
			_timer.scheduleAtFixedRate(task, delay, period);
		}
	}
}

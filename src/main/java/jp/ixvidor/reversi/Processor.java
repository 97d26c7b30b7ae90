/*
 * Base class for move producers: subclasses must supply nextPosition, while start, update, stop
 * and selectCell are empty hooks to override as needed. log passes a message to each registered
 * ProcessorListener in the order they were added.
 */
package jp.ixvidor.reversi;

import java.util.ArrayList;

public abstract class Processor {
	private ArrayList<ProcessorListener> _listeners = new ArrayList<ProcessorListener>();

	public abstract Position nextPosition(Board board, Piece piece, long time);

	public void start() {
	}

	public void update(Board board) {
	}

	public void stop(Board board, Piece piece) {
	}

	public void selectCell(int x, int y) {
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	protected void log(String message) {
		for (ProcessorListener listener : _listeners) {
			listener.log(message);
		}
	}

	/**
	 * A listener added twice receives each message twice; a removal drops only one of those
	 * entries.
	 */
	public void addProcessorListener(ProcessorListener listener) {
		_listeners.add(listener);
	}

	public void removeProcessorListener(ProcessorListener listener) {
		_listeners.remove(listener);
	}
}

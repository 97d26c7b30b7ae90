package jp.ixvidor.reversi;

/**
 * Receives the lines a Processor logs.
 */
public interface ProcessorListener {
	public void log(String message);
}

/*
 * Prints each byte written to this stream as a two-digit uppercase hex pair on a PrintWriter, 16
 * pairs per line separated by single spaces; _pos carries the column across calls, so consecutive
 * writes continue the same line.
 */
package jp.ixvidor.util;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * 書き込まれたバイト列を16進数で出力するクラス。
 *
 */
public class HexDumper extends OutputStream {
	private PrintWriter _writer = null;

	/**
	 * Number of pairs already on the current line, 0 to 16; the line break is written just before
	 * the 17th pair, so no newline follows the last pair.
	 */
	private int _pos = 0;

	/**
	 * インスタンスを生成する。
	 *
	 * @param stream 書き出す先のストリーム。
	 */
	public HexDumper(OutputStream stream) {
		_writer = new PrintWriter(stream);
	}

	/**
	 * インスタンスを生成する。
	 *
	 * @param writer 書き出す先のストリーム。
	 */
	public HexDumper(Writer writer) {
		_writer = new PrintWriter(writer);
	}

	/**
	 * インスタンスを生成する。
	 *
	 * @param writer 書き出す先のストリーム。
	 */
	public HexDumper(PrintWriter writer) {
		_writer = writer;
	}

	@Override
	public void close() {
		_writer.close();
	}

	@Override
	public void flush() {
		_writer.flush();
	}

	@Override
	public void write(byte[] b, int off, int len) {
		for (int i = off; i < off + len; i++) {
			if (_pos == 16) {
				_writer.println();
				_pos = 0;
			}

			if (_pos != 0) {
				_writer.print(" ");
			}

			// Formatter prints a negative Byte as unsigned for %X, so the byte -1 prints as FF.
			_writer.print(String.format("%02X", b[i]));
			_pos++;
		}
	}

	@Override
	public void write(byte[] b) {
		write(b, 0, b.length);
	}

	@Override
	public void write(int b) {
		write(new byte[] { (byte) (b & 0xff) });
	}
}

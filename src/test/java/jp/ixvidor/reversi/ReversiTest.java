/*
 * Drives whole games through Reversi.play: two SimpleProcessors loaded by class name, a
 * ManualProcessor fed synthetic clicks against a CornerProcessor whose answer cannot be put, and a
 * Processor loaded from a jar built at test time. A root logger appender captures log lines. play
 * blocks its calling thread until the game ends, so the click test runs it on a separate thread
 * and clicks from the test thread.
 */
package jp.ixvidor.reversi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import jp.ixvidor.reversi.processor.ManualProcessor;
import jp.ixvidor.reversi.processor.SimpleProcessor;
import jp.ixvidor.reversi.viewer.ReversiPanel;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReversiTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Answers a corner, where no piece can be put early in a game.
	 */
	public static class CornerProcessor extends Processor {
		@Override
		public Position nextPosition(Board board, Piece piece, long time) {
			return new Position(0, 0);
		}
	}

	@Test
	public void simpleProcessorsPlayToTheEndAndTheirLinesReachTheLog() {
		final ArrayList<String> lines = new ArrayList<String>();

		// The appender sits on the root logger, so it receives both the per-processor lines routed
		// by loadProcessor's listener and the final winner line; adding and reading both lock
		// lines.
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				synchronized (lines) {
					lines.add(event.getRenderedMessage());
				}
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});

		Processor black = Reversi.loadProcessor(SimpleProcessor.class.getName(), Piece.BLACK);
		Processor white = Reversi.loadProcessor(SimpleProcessor.class.getName(), Piece.WHITE);
		Reversi reversi = new Reversi();

		// FINISHED comes back only when neither side could move; a late answer or one that cannot
		// be put gives TIMEOUT or GIVEUP instead.
		assertEquals(Reason.FINISHED, reversi.play(black, white, Reversi.createPanel(black, white)));

		Board board = reversi.getBoard();
		int blackCount = board.countPiece(Piece.BLACK);
		int whiteCount = board.countPiece(Piece.WHITE);

		assertFalse(board.hasEnablePositions(Piece.BLACK) || board.hasEnablePositions(Piece.WHITE));
		// Same rule as play: the larger count wins and equal counts give NONE.
		assertEquals((blackCount > whiteCount) ? Piece.BLACK : ((whiteCount > blackCount) ? Piece.WHITE
				: Piece.NONE), reversi.getWinner());

		synchronized (lines) {
			// Expects the exact text SimpleProcessor logs, after loadProcessor's listener adds the
			// processor name and its piece.
			assertTrue(lines.contains(black.getName() + " (BLACK) : posigion : value"));
			assertTrue(lines.contains(white.getName() + " (WHITE) : posigion : value"));
			assertTrue(lines.contains(String.format("winner : %s, reason : FINISHED, black : %d, white : %d",
					reversi.getWinner(), blackCount, whiteCount)));
		}
	}

	/**
	 * The timeout keeps the test from hanging if the game thread never ends.
	 */
	@Test(timeout = 20000)
	public void manualProcessorMovesByClicksAndAnUnputtableAnswerGivesUp() throws Exception {
		final Processor black = new ManualProcessor();
		final Processor white = new CornerProcessor();
		final ReversiPanel panel = Reversi.createPanel(black, white);
		final Reversi reversi = new Reversi();
		// A one-element array lets the game thread hand back its result; join makes that write
		// visible here.
		final Reason[] reason = new Reason[1];
		Thread game = new Thread(new Runnable() {
			public void run() {
				reason[0] = reversi.play(black, white, panel);
			}
		});

		panel.setSize(420, 420);
		game.start();
		// Gives play time to start and ask black for a move before the first click arrives.
		Thread.sleep(300);
		// (2, 4) is not enabled for black, so this click must be ignored.
		_click(panel, 2, 4);
		Thread.sleep(100);
		// (2, 3) is enabled for black on the opening board, and putting there flips (3, 3), as the
		// asserts below check.
		_click(panel, 2, 3);
		game.join(10000);

		// After black moves, white's CornerProcessor answers (0, 0), which play cannot put, so
		// white gives up and black is the winner.
		assertEquals(Reason.GIVEUP, reason[0]);
		assertEquals(Piece.BLACK, reversi.getWinner());
		assertEquals(Piece.BLACK, reversi.getBoard().getPiece(2, 3));
		assertEquals(Piece.BLACK, reversi.getBoard().getPiece(3, 3));
		assertEquals(Piece.NONE, reversi.getBoard().getPiece(2, 4));
		// No click within a thinking time of 0 gives (-1, -1) at once.
		assertEquals(-1, new ManualProcessor().nextPosition(new Board(), Piece.BLACK, 0).getX());
	}

	@Test
	public void processorFromAJarPlays() throws Exception {
		// The path ends in .jar, so loadProcessor takes its jar branch, and the jar holds only
		// FirstCellProcessor's class file.
		Processor black = Reversi.loadProcessor(_buildJar(FirstCellProcessor.class).getPath(), Piece.BLACK);
		Processor white = new SimpleProcessor();

		// The class must have come from a ProcessorLoader, not from the test class path, showing
		// the jar branch did the loading.
		assertTrue(black.getClass().getClassLoader() instanceof ProcessorLoader);
		assertEquals(Reason.FINISHED, new Reversi().play(black, white, Reversi.createPanel(black, white)));
	}

	/**
	 * The panel is 420 x 420, so its cells are 50 pixels wide from (10, 10).
	 */
	private static void _click(ReversiPanel panel, int x, int y) {
		// 35 is 10 plus half a cell, the cell centre; for example x = 2 gives 135, inside that
		// cell's span of 110 to 160.
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 35 + x * 50, 35 + y * 50, 1,
				false));
	}

	private File _buildJar(Class<?> clazz) throws Exception {
		// TemporaryFolder.newFile fails if the name already exists, so this is called once per
		// test.
		File jar = folder.newFile("player.jar");
		// The entry name is the class name with dots as slashes plus .class, the path a class
		// loader looks up in a jar.
		String entry = clazz.getName().replace('.', '/') + ".class";
		Manifest manifest = new Manifest();

		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, clazz.getName());

		JarOutputStream output = new JarOutputStream(new FileOutputStream(jar), manifest);
		// Reads the compiled class from the test class path as a resource.
		InputStream input = clazz.getResourceAsStream("/" + entry);
		byte[] buffer = new byte[4096];
		int size;

		output.putNextEntry(new JarEntry(entry));
		// read returns -1 at the end of the stream; with a non-empty buffer it never returns 0, so
		// the loop stops only at the end.
		while ((size = input.read(buffer)) > 0) {
			output.write(buffer, 0, size);
		}
		input.close();
		output.close();
		return jar;
	}
}

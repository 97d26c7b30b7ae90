/*
 * Feeds ConsoleCommander a fixed input and collects the events it fires from its own thread; a
 * latch counted down by the closed event tells the test reading has ended. Checks quoting and
 * escaping of arguments, that an empty line still fires a command, and that a stream whose reads
 * fail still ends with a closed event.
 */
package jp.ixvidor.util.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ConsoleCommanderTest {
	@Test
	public void firesCommandsThenClosed() throws Exception {
		// After Java unescaping, the first line reads put "b c" 'd "e"' f\ g h\\i: a double-quoted
		// token, a single-quoted token keeping its double quotes, an escaped space and an escaped
		// backslash.
		String input = "put \"b c\" 'd \"e\"' f\\ g h\\\\i\n\nquit\n";
		final ArrayList<ConsoleCommanderEvent> events = new ArrayList<ConsoleCommanderEvent>();
		final CountDownLatch closed = new CountDownLatch(1);
		ConsoleCommander commander = new ConsoleCommander(new ByteArrayInputStream(input.getBytes("UTF-8")),
				new PrintStream(new ByteArrayOutputStream()));

		commander.addConsoleCommanderListener(new ConsoleCommanderListener() {
			public void perform(ConsoleCommanderEvent event) {
				// Adds happen on the commander's thread before countDown, so after await returns
				// the test sees them all.
				events.add(event);
				if (event instanceof ConsoleCommanderClosedEvent) {
					closed.countDown();
				}
			}
		});
		commander.start();

		assertTrue(closed.await(5, TimeUnit.SECONDS));
		// Three command events, one per line including the empty one, then the closed event.
		assertEquals(4, events.size());
		assertEquals(Arrays.asList("put", "b c", "d \"e\"", "f g", "h\\i"),
				((ConsoleCommanderCommandEvent) events.get(0)).getArguments());
		assertTrue(((ConsoleCommanderCommandEvent) events.get(1)).getArguments().isEmpty());
		assertEquals(Arrays.asList("quit"), ((ConsoleCommanderCommandEvent) events.get(2)).getArguments());
	}

	@Test
	public void inputThatFailsCountsAsClosed() throws Exception {
		final CountDownLatch closed = new CountDownLatch(1);
		ConsoleCommander commander = new ConsoleCommander(new InputStream() {
			@Override
			public int read() throws IOException {
				// Every read fails at once, so the commander never gets a line.
				throw new IOException("stream closed");
			}
		}, new PrintStream(new ByteArrayOutputStream()));

		commander.addConsoleCommanderListener(new ConsoleCommanderListener() {
			public void perform(ConsoleCommanderEvent event) {
				if (event instanceof ConsoleCommanderClosedEvent) {
					closed.countDown();
				}
			}
		});
		commander.start();

		assertTrue(closed.await(5, TimeUnit.SECONDS));
	}
}

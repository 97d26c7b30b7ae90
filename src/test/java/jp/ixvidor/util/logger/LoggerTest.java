/*
 * Loads the project's XML logging config and checks how targets select loggers by name pattern and
 * level. One test sends a logger through both a console target and a file target with different
 * formatters. The other points a file target into a missing directory and expects every call to
 * return without throwing. Logger.close runs before the file is read, so the handler has written
 * its lines by then.
 */
package jp.ixvidor.util.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void consoleAndFileTargetsFromXml() throws Exception {
		File file = folder.newFile("test.log");
		// Both jp.ixvidor.* and *LoggerTest match this test's logger, so warn and error reach both
		// targets while info reaches only the console.
		String config = "<config>"
				+ "<target name=\"jp.ixvidor.*\" level=\"info\">"
				+ "<handler class=\"jp.ixvidor.util.logger.handler.ConsoleHandler\"/>"
				+ "<formatter class=\"jp.ixvidor.util.logger.formatter.SimpleFormatter\"/>"
				+ "</target>"
				+ "<target name=\"*LoggerTest\" level=\"warn\">"
				+ "<handler class=\"jp.ixvidor.util.logger.handler.FileHandler\">"
				+ "<parameter name=\"file\">" + file.getPath() + "</parameter>"
				+ "<parameter name=\"append\">false</parameter>"
				+ "</handler>"
				+ "<formatter class=\"jp.ixvidor.util.logger.formatter.PatternFormatter\">"
				+ "<parameter name=\"pattern\">[%5p] %M %m</parameter>"
				+ "</formatter>"
				+ "</target>"
				+ "</config>";
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;

		Logger.loadConfig(new ByteArrayInputStream(config.getBytes("UTF-8")));
		// The capture replaces System.out and is undone in finally, so later tests print to the
		// real console.
		System.setOut(new PrintStream(console, true));
		try {
			Logger logger = Logger.getLogger(LoggerTest.class);

			logger.debug("hidden");
			// The message is a format string filled from the arguments after it, giving started 1.
			logger.info("started %d", 1);
			logger.warn("careful");
			// The throwable comes before the message, and its trace follows the message line in
			// the file.
			logger.error(new IllegalStateException("broken"), "failed");
			Logger.close();
		} finally {
			System.setOut(out);
		}

		List<String> lines = Files.readAllLines(file.toPath(), Charset.forName("UTF-8"));

		// %5p pads the level to five characters on the left, so WARN becomes a space then WARN; %M
		// gives the calling method's name.
		assertEquals("[ WARN] consoleAndFileTargetsFromXml careful", lines.get(0));
		assertEquals("[ERROR] consoleAndFileTargetsFromXml failed", lines.get(1));
		assertEquals("java.lang.IllegalStateException: broken", lines.get(2));
		assertTrue(lines.get(3).startsWith("\tat "));
		// DEBUG is below both targets' levels, so neither output holds it.
		assertTrue(console.toString().startsWith(String.format("INFO started 1%nWARN careful%nERROR failed%n")));
	}

	@Test
	public void fileThatCannotBeOpenedDoesNotStopTheCaller() throws Exception {
		String config = "<config>"
				+ "<target name=\"*\" level=\"info\">"
				+ "<handler class=\"jp.ixvidor.util.logger.handler.FileHandler\">"
				+ "<parameter name=\"file\">" + new File(folder.getRoot(), "missing/test.log").getPath() + "</parameter>"
				+ "<parameter name=\"append\">false</parameter>"
				+ "</handler>"
				+ "<formatter class=\"jp.ixvidor.util.logger.formatter.SimpleFormatter\"/>"
				+ "</target>"
				+ "</config>";

		// The missing directory means the file cannot be created; the test passes only if
		// loadConfig, info and close throw nothing.
		Logger.loadConfig(new ByteArrayInputStream(config.getBytes("UTF-8")));
		Logger.getLogger(LoggerTest.class).info("lost");
		Logger.close();
	}
}

/*
 * Builds a Parser from an XML definition of two positional parameters, two flags and two options,
 * then checks parsing of a quoted command line, empty option values, each error message, and the
 * usage text a Configurator prints from the same definition.
 */
package jp.ixvidor.util.argument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.io.PrintWriter;

import org.junit.Test;

public class ParserTest {
	private static final String _DEFINITION = "<argument>"
			+ "<parameter name=\"input\" text=\"input file\"/>"
			+ "<parameter name=\"output\" text=\"output file\"/>"
			+ "<flag name=\"verbose\" symbol=\"v\" text=\"verbose\"/>"
			+ "<flag name=\"quiet\" symbol=\"q\" text=\"quiet\"/>"
			+ "<option name=\"level\" symbol=\"l\" text=\"level\"/>"
			+ "<option name=\"mode\" symbol=\"m\" text=\"mode\"/>"
			+ "</argument>";

	private static Parser _parser() throws Exception {
		return new Parser(new ByteArrayInputStream(_DEFINITION.getBytes("UTF-8")));
	}

	@Test
	public void parsesALineByAnXmlDefinition() throws Exception {
		// In the Java literal, \\ is one backslash, so the line holds out\ put; the escaped space
		// keeps it one token, read as out put, and the quotes keep my file.txt as one.
		Argument argument = _parser().parse("\"my file.txt\" -v --level 3 -m fast out\\ put");

		assertEquals("my file.txt", argument.getParameter("input"));
		assertEquals("out put", argument.getParameter("output"));
		assertTrue(argument.isFlag("verbose"));
		assertFalse(argument.isFlag("quiet"));
		// An option takes the next token as its value in both the long form --level and the short
		// form -m.
		assertEquals(3, argument.getOptionInt("level", 0));
		assertEquals("fast", argument.getOption("mode"));

		StringWriter usage = new StringWriter();
		new Configurator(new ByteArrayInputStream(_DEFINITION.getBytes("UTF-8"))).printUsage(new PrintWriter(usage));
		assertTrue(usage.toString().contains(String.format("  command [options] <input> <output>%n")));
		assertTrue(usage.toString().contains(String.format("  -l <value>, --level <value>:%n    level%n")));
	}

	@Test
	public void emptyOptionValue() throws Exception {
		assertEquals("", _parser().parse(new String[] { "a", "--mode", "" }).getOption("mode"));
		// An empty quoted token counts as a value, not as a missing one.
		assertEquals("", _parser().parse("a -m \"\"").getOption("mode"));
	}

	@Test
	public void parseErrors() throws Exception {
		Parser parser = _parser();

		// parse(args, pos, len) reads only args[pos] to args[pos + len - 1].
		_assertError(parser, new String[] { "--unknown" }, 0, 1, "--unknown : unknown option");
		_assertError(parser, new String[] { "a", "b", "c" }, 0, 3, "c : parameters are too many");
		_assertError(parser, new String[] { "-q", "-l" }, 0, 2, "-l : option's parameter is not set");
		// With len 1 the 9 is outside the range, so -l has no value even though one follows in the
		// array.
		_assertError(parser, new String[] { "-l", "9", "--quiet" }, 0, 1, "-l : option's parameter is not set");
		// With the long form the message reads not defined where the short form above reads not
		// set.
		_assertError(parser, new String[] { "--mode", "x" }, 0, 1, "--mode : option's parameter is not defined");
	}

	private static void _assertError(Parser parser, String[] args, int pos, int len, String message) {
		try {
			// fail throws AssertionError, which this catch does not take, so a parse that succeeds
			// fails the test.
			parser.parse(args, pos, len);
			fail(message);
		} catch (ArgumentException ex) {
			assertEquals(message, ex.getMessage());
		}
	}
}

/*
 * Reads small XML texts into XMLObject trees with DocumentReader, using _NS as the namespace and
 * Library as the root type. One test writes a tree with DocumentWriter and reads it back to
 * compare, and the other checks which inputs are rejected. Book's validate rejects a book without
 * an id.
 */
package jp.ixvidor.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class DocumentTest {
	private static final String _NS = "jp.ixvidor.util.xml.sample";

	public static class Library extends XMLObject {
	}

	public static class Book extends XMLObject {
		@Override
		public void validate() throws XMLException {
			if (getAttribute("id") == null) {
				throw new XMLException("book needs the attribute: id");
			}
		}
	}

	private static XMLObject _read(String text) throws Exception {
		return new DocumentReader(_NS).read(new ByteArrayInputStream(text.getBytes("UTF-8")), Library.class);
	}

	@Test
	public void readWriteAndReadAgain() throws Exception {
		// The entity references must be decoded on read, and the newline between the books must
		// not add a child.
		XMLObject first = _read("<library name=\"a &amp; b\"><book id=\"1\">Java &lt;8&gt;</book>\n"
				+ "<book id=\"2\"/></library>");
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		new DocumentWriter(_NS).write(output, first);
		XMLObject second = _read(output.toString("UTF-8"));

		assertEquals("a & b", first.getAttribute("name"));
		assertEquals(2, first.getChildren().size());
		assertEquals("Java <8>", first.getChildren().get(0).getValue());
		// Writing and reading again must give a tree equal to the first.
		assertEquals(first, second);
	}

	@Test
	public void unknownElementsAndInvalidObjectsAreRejected() throws Exception {
		// The first text holds an element with no class, and the second a book that fails
		// validate. Both must raise XMLException.
		for (String text : new String[] { "<library><shelf/></library>", "<library><book/></library>" }) {
			try {
				_read(text);
				fail(text);
			} catch (XMLException ex) {
			}
		}
	}
}

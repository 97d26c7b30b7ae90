/*
 * Checks where HexDumper breaks lines and that PropertyUtil and StringUtil fall back to the
 * default on bad or absent integers.
 */
package jp.ixvidor.util;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.util.Properties;

import org.junit.Test;

public class HelpersTest {
	@Test
	public void hexDumperBreaksLinesAfterSixteenBytes() {
		StringWriter writer = new StringWriter();
		HexDumper dumper = new HexDumper(writer);
		byte[] data = new byte[17];

		for (int i = 0; i < data.length; i++) {
			// i * 15 gives 0x00, 0x0F up to 0xF0 for i = 0 to 16; the 17th byte goes alone on a
			// second line after the platform separator, with no trailing space.
			data[i] = (byte) (i * 15);
		}
		dumper.write(data);
		// flush pushes the dumped text into the writer before it is read.
		dumper.flush();

		assertEquals(String.format("00 0F 1E 2D 3C 4B 5A 69 78 87 96 A5 B4 C3 D2 E1%nF0"), writer.toString());
	}

	@Test
	public void parsersFallBackToTheirDefaults() {
		Properties properties = new Properties();
		properties.setProperty("size", "12");
		properties.setProperty("bad", "twelve");
		PropertyUtil util = new PropertyUtil(properties);

		assertEquals(12, util.getInt("size", 5));
		// A non-numeric value and a missing key both give the default.
		assertEquals(5, util.getInt("bad", 5));
		assertEquals(5, util.getInt("missing", 5));
		assertEquals(12, StringUtil.parseInt("12", 5));
		assertEquals(5, StringUtil.parseInt("1 2", 5));
		assertEquals(5, StringUtil.parseInt(null, 5));
	}
}

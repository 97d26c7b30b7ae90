/*
 * Round-trips values through DerEncoder and DerDecoder and pins their exact bytes: a sequence of
 * null, integer and octet string, a length needing four length bytes, an object identifier with a
 * large arc checked against the JGSS Oid encoder, boolean content bytes, fractional
 * GeneralizedTime seconds, and Calendar input in a zone with summer time.
 */
package jp.ixvidor.util.der;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import jp.ixvidor.util.der.object.BooleanObject;
import jp.ixvidor.util.der.object.GeneratedTimeObject;
import jp.ixvidor.util.der.object.IntegerObject;
import jp.ixvidor.util.der.object.NullObject;
import jp.ixvidor.util.der.object.ObjectIdentifierObject;
import jp.ixvidor.util.der.object.OctetStringObject;
import jp.ixvidor.util.der.object.SequenceObject;
import jp.ixvidor.util.der.object.UtcTimeObject;

import org.ietf.jgss.Oid;
import org.junit.Test;

public class DerTest {
	@Test
	public void sequenceRoundTrip() throws Exception {
		SequenceObject sequence = new SequenceObject(new NullObject(), new IntegerObject(-200),
				new OctetStringObject(new byte[] { 1, 2 }));
		byte[] data = DerEncoder.encodeObject(sequence);

		// Sequence tag 0x30 with 10 content bytes: null 05 00, integer 02 02 FF 38 since -200 is
		// 0xFF38 in two's complement, and octet string 04 02 01 02.
		assertArrayEquals(new byte[] { 0x30, 0x0A, 0x05, 0x00, 0x02, 0x02, (byte) 0xFF, 0x38, 0x04, 0x02, 1, 2 },
				data);
		assertEquals(sequence, DerDecoder.decodeObject(data));
	}

	@Test(timeout = 60000)
	public void fourByteLengths() throws Exception {
		// 0x01000080 does not fit in three bytes, so the length is written as 0x84 followed by
		// four length bytes.
		byte[] content = new byte[0x01000080];
		content[content.length - 1] = 7;

		byte[] data = DerEncoder.encodeObject(new OctetStringObject(content));

		// Only the header is compared here; the last content byte, set to 7, checks that the
		// decoder reads the content to its end.
		assertArrayEquals(new byte[] { 0x04, (byte) 0x84, 0x01, 0x00, 0x00, (byte) 0x80 }, Arrays.copyOf(data, 6));
		assertArrayEquals(content, ((OctetStringObject) DerDecoder.decodeObject(data)).getValue());

		try {
			// A four-byte length of 0x80000000 does not fit a positive int, and the decoder must
			// reject it with this message.
			DerDecoder.decodeObject(new byte[] { 0x04, (byte) 0x84, (byte) 0x80, 0x00, 0x00, 0x00 });
			fail();
		} catch (DerException ex) {
			assertEquals("binary length is too long", ex.getMessage());
		}
	}

	@Test
	public void objectIdentifierArcOfTwoToTheTwentyEight() throws Exception {
		// 268435456 is 2^28, so this arc needs five base-128 groups.
		ObjectIdentifierObject oid = new ObjectIdentifierObject(1, 2, 268435456);
		byte[] data = DerEncoder.encodeObject(oid);

		// The JGSS Oid class provides the expected bytes from an independent encoder.
		assertArrayEquals(new Oid("1.2.268435456").getDER(), data);
		assertEquals(oid, DerDecoder.decodeObject(data));
	}

	@Test
	public void booleanTrueIsFF() throws Exception {
		byte[] data = DerEncoder.encodeObject(new SequenceObject(new BooleanObject(true), new BooleanObject(false)));

		// TRUE is encoded as the content byte 0xFF and FALSE as 0x00.
		assertArrayEquals(new byte[] { 0x30, 0x06, 0x01, 0x01, (byte) 0xFF, 0x01, 0x01, 0x00 }, data);
	}

	@Test
	public void generalizedTimeFractionIsPartOfASecond() throws Exception {
		// .5 must mean half a second and .25 a quarter of one, not a count of milliseconds.
		GeneratedTimeObject half = (GeneratedTimeObject) DerDecoder.decodeObject(_time("20240101120000.5Z"));
		GeneratedTimeObject quarter = (GeneratedTimeObject) DerDecoder.decodeObject(_time("20240101120000.25Z"));

		assertEquals(500, half.getMillsecond());
		// The expected instant is the UTC time in the text plus 500 ms.
		assertEquals(1704110400500L, half.getDate().getTime());
		assertEquals(250, quarter.getMillsecond());
		GeneratedTimeObject time = new GeneratedTimeObject(2024, 1, 1, 12, 0, 0, 5);
		assertEquals(time, DerDecoder.decodeObject(DerEncoder.encodeObject(time)));
	}

	@Test
	public void calendarInSummerTimeKeepsItsInstant() throws Exception {
		Calendar summer = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));

		summer.clear();
		// clear zeroes the millisecond field first, so the instant is exact to the second.
		summer.set(2024, Calendar.JULY, 1, 12, 0, 0);

		// Both time objects must keep the Calendar's instant whatever the zone's summer time
		// offset.
		assertEquals(summer.getTime(), new UtcTimeObject(summer).getDate());
		assertEquals(summer.getTime(), new GeneratedTimeObject(summer).getDate());
	}

	private static byte[] _time(String text) throws Exception {
		byte[] value = text.getBytes("US-ASCII");
		byte[] data = new byte[value.length + 2];
		data[0] = 0x18;
		// A single length byte works only while the text is under 128 bytes.
		data[1] = (byte) value.length;
		System.arraycopy(value, 0, data, 2, value.length);
		return data;
	}
}

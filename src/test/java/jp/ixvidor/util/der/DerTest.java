package jp.ixvidor.util.der;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import jp.ixvidor.util.der.object.IntegerObject;
import jp.ixvidor.util.der.object.NullObject;
import jp.ixvidor.util.der.object.ObjectIdentifierObject;
import jp.ixvidor.util.der.object.OctetStringObject;
import jp.ixvidor.util.der.object.SequenceObject;

import org.ietf.jgss.Oid;
import org.junit.Test;

public class DerTest {
	@Test
	public void sequenceRoundTrip() throws Exception {
		SequenceObject sequence = new SequenceObject(new NullObject(), new IntegerObject(-200),
				new OctetStringObject(new byte[] { 1, 2 }));
		byte[] data = DerEncoder.encodeObject(sequence);

		assertArrayEquals(new byte[] { 0x30, 0x0A, 0x05, 0x00, 0x02, 0x02, (byte) 0xFF, 0x38, 0x04, 0x02, 1, 2 },
				data);
		assertEquals(sequence, DerDecoder.decodeObject(data));
	}

	@Test(timeout = 60000)
	public void fourByteLengths() throws Exception {
		byte[] content = new byte[0x01000080];
		content[content.length - 1] = 7;

		byte[] data = DerEncoder.encodeObject(new OctetStringObject(content));

		assertArrayEquals(new byte[] { 0x04, (byte) 0x84, 0x01, 0x00, 0x00, (byte) 0x80 }, Arrays.copyOf(data, 6));
		assertArrayEquals(content, ((OctetStringObject) DerDecoder.decodeObject(data)).getValue());

		try {
			DerDecoder.decodeObject(new byte[] { 0x04, (byte) 0x84, (byte) 0x80, 0x00, 0x00, 0x00 });
			fail();
		} catch (DerException ex) {
			assertEquals("binary length is too long", ex.getMessage());
		}
	}

	@Test
	public void objectIdentifierArcOfTwoToTheTwentyEight() throws Exception {
		ObjectIdentifierObject oid = new ObjectIdentifierObject(1, 2, 268435456);
		byte[] data = DerEncoder.encodeObject(oid);

		assertArrayEquals(new Oid("1.2.268435456").getDER(), data);
		assertEquals(oid, DerDecoder.decodeObject(data));
	}
}

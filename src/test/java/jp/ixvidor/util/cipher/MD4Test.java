/*
 * Checks MD4.digest against a fixed table of inputs and expected digests, and the NT and LM
 * password hashes NTDigest derives for one password, comparing each as lowercase hex.
 */
package jp.ixvidor.util.cipher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD4Test {
	private static String _hex(byte[] data) {
		StringBuilder builder = new StringBuilder();

		for (byte value : data) {
			// %02x prints a negative byte as its unsigned value, so -1 gives ff, and pads small
			// values, so 10 gives 0a.
			builder.append(String.format("%02x", value));
		}
		return builder.toString();
	}

	@Test
	public void rfc1320Vectors() throws Exception {
		String[][] vectors = new String[][] {
				{ "", "31d6cfe0d16ae931b73c59d7e0c089c0" },
				{ "a", "bde52cb31de33e46245e05fbdbd6fb24" },
				{ "abc", "a448017aaf21d8525fc10ae87aa6729d" },
				{ "message digest", "d9130a8164549fe818874806e1c7014b" },
				{ "abcdefghijklmnopqrstuvwxyz", "d79e1c308aa5bbcdeea8ed63df412da9" },
				{ "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789",
						"043f8582f241db351ce627e153e7f0e4" },
				{ "12345678901234567890123456789012345678901234567890123456789012345678901234567890",
						"e33b4ddc9c38f2199c3e7b164fcc0536" }, };

		for (String[] vector : vectors) {
			// Passing the input as the message makes a failure name the vector that broke.
			assertEquals(vector[0], vector[1], _hex(MD4.digest(vector[0].getBytes("US-ASCII"))));
		}
	}

	@Test
	public void ntAndLmPasswordHashes() throws Exception {
		assertEquals("88323d4fbf6258dd0f1e22eb939a2da0", _hex(NTDigest.getNTPassword("password")));
		assertEquals("e50ad92fe673450930a80f8c0a5b027b", _hex(NTDigest.getLMPassword("password")));
	}
}

/*
 * Checks RSAUtil with fresh 1024-bit key pairs: a self-signed certificate and both keys survive
 * conversion to PEM and back, PEM lines stay within 64 characters, encryption round-trips data
 * longer than one RSA block, and a signature verifies only for the data it signed.
 */
package jp.ixvidor.util.rsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Random;

import org.junit.Test;

public class RSAUtilTest {
	private static KeyPair _generateKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		return generator.generateKeyPair();
	}

	@Test
	public void pemRoundTrip() throws Exception {
		KeyPair pair = _generateKeyPair();
		// Subject and issuer are the same name and the pair's own private key signs, so the
		// certificate is self-signed.
		X509Certificate cert = RSAUtil.createCertificate("CN=pem,O=ixvidor,C=JP", pair.getPublic(),
				"CN=pem,O=ixvidor,C=JP", pair.getPrivate(), 60000L);
		String certPem = RSAUtil.certificateToPem(cert);
		String publicPem = RSAUtil.publicKeyToPem(pair.getPublic());
		String privatePem = RSAUtil.privateKeyToPem(pair.getPrivate());

		assertArrayEquals(cert.getEncoded(), RSAUtil.pemToCertificate(certPem).getEncoded());
		assertEquals(pair.getPublic(), RSAUtil.pemToPublicKey(publicPem));
		assertEquals(pair.getPrivate(), RSAUtil.pemToPrivateKey(privatePem));

		assertTrue(certPem.startsWith("-----BEGIN CERTIFICATE-----"));
		// The three PEM texts are joined and split on newlines, so header, footer and Base64 lines
		// are all checked.
		for (String line : (certPem + publicPem + privatePem).split("\n")) {
			assertTrue(line, line.length() <= 64);
		}
	}

	@Test
	public void encryptAndSign() throws Exception {
		KeyPair pair = _generateKeyPair();
		// 300 bytes exceed the 128-byte modulus of a 1024-bit key, so this round trip covers input
		// longer than one RSA operation takes; the seed keeps the data the same on every run.
		byte[] plain = new byte[300];
		new Random(1).nextBytes(plain);

		assertArrayEquals(plain, RSAUtil.decrypt(RSAUtil.encrypt(plain, pair.getPublic()), pair.getPrivate()));

		byte[] sign = RSAUtil.createSignature(plain, pair.getPrivate());

		assertTrue(RSAUtil.verifySignature(sign, plain, pair.getPublic()));
		// A signature over other data must not verify.
		assertFalse(RSAUtil.verifySignature(sign, new byte[] { 1, 2, 3 }, pair.getPublic()));
	}
}

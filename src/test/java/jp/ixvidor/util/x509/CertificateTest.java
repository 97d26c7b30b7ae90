/*
 * Checks that the library's Certificate reads and verifies X.509 certificates as the JDK does. The
 * first test builds an RSA certificate with RSAUtil and compares the JDK's parse with
 * Certificate's parse. The second loads a PEM resource and requires a byte-exact re-encoding.
 * Signatures are checked against the issuer's key, and the first test also checks that another key
 * is rejected.
 */
package jp.ixvidor.util.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;

import javax.security.auth.x500.X500Principal;

import jp.ixvidor.util.der.DerEncoder;
import jp.ixvidor.util.der.object.ObjectIdentifierObject;
import jp.ixvidor.util.der.object.SequenceObject;
import jp.ixvidor.util.rsa.RSAUtil;

import org.junit.Test;

public class CertificateTest {
	@Test
	public void createdCertificateParsesAndVerifies() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Small keys keep generation quick. subject's key goes into the certificate, issuer signs
		// it, and other must fail to verify it.
		generator.initialize(1024);
		KeyPair subject = generator.generateKeyPair();
		KeyPair issuer = generator.generateKeyPair();
		KeyPair other = generator.generateKeyPair();

		byte[] encoded = RSAUtil.createCertificate("CN=subject,O=ixvidor,C=JP", subject.getPublic(),
				"CN=issuer,C=JP", issuer.getPrivate(), 60000L).getEncoded();
		X509Certificate jdk = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(encoded));
		Certificate own = new Certificate(encoded);

		// assertEquals calls Name.equals with the JDK's X500Principal, so the test relies on Name
		// accepting a principal as equal.
		assertEquals(new Name("CN=subject,O=ixvidor,C=JP"), jdk.getSubjectX500Principal());
		assertEquals(own.getTBSCertificateObject().getIssuer(), jdk.getIssuerX500Principal());
		assertEquals(subject.getPublic(), jdk.getPublicKey());
		assertEquals("SHA256withRSA", jdk.getSigAlgName());
		// UTCTime (0x17) for a date before 2050.
		assertEquals(0x17, DerEncoder.encodeObject(own.getTBSCertificateObject().getValidity().getDerObject())[2]);

		// The same checks run on the JDK's object and on Certificate, which is used here as an
		// X509Certificate.
		for (X509Certificate cert : new X509Certificate[] { jdk, own }) {
			cert.verify(issuer.getPublic());

			try {
				// Only a SignatureException passes. Any other exception propagates and fails the
				// test.
				cert.verify(other.getPublic());
				fail();
			} catch (SignatureException ex) {
			}
		}
	}

	/**
	 * Made by openssl: a 20-byte serial, UTCTime and GeneralizedTime, a PrintableString country, a
	 * 43-byte e-mail address and three extensions.
	 */
	@Test
	public void standardCertificateIsEncodedAsReadAndVerifies() throws Exception {
		InputStream input = getClass().getResourceAsStream("standard.pem");
		// "\A" matches only at the start of input, so next() returns the whole stream as one
		// token.
		String pem = new Scanner(input, "US-ASCII").useDelimiter("\\A").next();
		X509Certificate jdk = RSAUtil.pemToCertificate(pem);
		byte[] data = jdk.getEncoded();
		Certificate own = new Certificate(data);
		Name subject = own.getTBSCertificateObject().getSubject();

		// Equal bytes show that every field listed above is written back in the form it was read.
		assertArrayEquals(data, own.getEncoded());
		own.verify(jdk.getPublicKey());
		assertEquals(jdk.getSerialNumber(), own.getTBSCertificateObject().getSerialNumber());
		assertEquals(subject, jdk.getSubjectX500Principal());
		assertEquals("a-rather-long-address-for-tests@example.com", subject.getEmailAddress());
		// The universal name must be a string X500Principal parses into a principal equal to the
		// same subject.
		assertEquals(subject, new X500Principal(subject.getUniversalName()));
		// The set lookup needs equal hash codes for the parsed Name and for one built from the RFC
		// 2253 string.
		assertTrue(new HashSet<Name>(Arrays.asList(subject)).contains(
				new Name(jdk.getSubjectX500Principal().getName("RFC2253"))));

		// ecdsa-with-SHA256 names no parameters.
		assertNull(new AlgorithmIdentifier(new SequenceObject(new ObjectIdentifierObject(1, 2, 840, 10045, 4, 3, 2)))
				.getParameter());
	}
}

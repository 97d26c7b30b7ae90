package jp.ixvidor.util.x509;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import jp.ixvidor.util.rsa.RSAUtil;

import org.junit.Test;

public class CertificateTest {
	@Test
	public void createdCertificateParsesAndVerifies() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair subject = generator.generateKeyPair();
		KeyPair issuer = generator.generateKeyPair();
		KeyPair other = generator.generateKeyPair();

		byte[] encoded = RSAUtil.createCertificate("CN=subject,O=ixvidor,C=JP", subject.getPublic(),
				"CN=issuer,C=JP", issuer.getPrivate(), 60000L).getEncoded();
		X509Certificate jdk = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(encoded));
		Certificate own = new Certificate(encoded);

		assertEquals(new Name("CN=subject,O=ixvidor,C=JP"), jdk.getSubjectX500Principal());
		assertEquals(own.getTBSCertificateObject().getIssuer(), jdk.getIssuerX500Principal());
		assertEquals(subject.getPublic(), jdk.getPublicKey());

		for (X509Certificate cert : new X509Certificate[] { jdk, own }) {
			cert.verify(issuer.getPublic());

			try {
				cert.verify(other.getPublic());
				fail();
			} catch (SignatureException ex) {
			}
		}
	}
}

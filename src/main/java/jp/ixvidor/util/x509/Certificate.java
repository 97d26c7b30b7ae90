/*
 * Implements X509Certificate over the three parts of a Certificate SEQUENCE: the TBSCertificate,
 * the signature algorithm and the signature bytes. An instance is made by signing a TBSCertificate
 * with a private key, from parts already at hand, or by decoding DER. Signing, verifying and
 * getEncoded all re-encode the TBSCertificate through its getDerObject and DerEncoder, so the
 * signed bytes are that re-encoding rather than the bytes originally read. Validity dates and the
 * public key are delegated to the TBSCertificate.
 */
package jp.ixvidor.util.x509;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import jp.ixvidor.util.der.DerDecoder;
import jp.ixvidor.util.der.DerEncoder;
import jp.ixvidor.util.der.DerException;
import jp.ixvidor.util.der.DerObject;
import jp.ixvidor.util.der.object.BitStringObject;
import jp.ixvidor.util.der.object.SequenceObject;

public class Certificate extends X509Certificate {
	private TBSCertificate _tbsCertificate;

	private AlgorithmIdentifier _signatureAlgorithm;

	private byte[] _signatureValue;

	public Certificate(TBSCertificate tbsCertificate, PrivateKey privateKey) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		// The TBSCertificate's signature algorithm name is handed to the JCA as is, so it must be
		// a JCA algorithm name, as the Algorithm enum names such as SHA256withRSA are.
		Signature signer = Signature.getInstance(tbsCertificate.getSigunature().getName());

		signer.initSign(privateKey);
		// The signature covers the DER encoding of the TBSCertificate alone.
		signer.update(DerEncoder.encodeObject(tbsCertificate.getDerObject()));

		_tbsCertificate = tbsCertificate;
		// The outer algorithm is the same object as the TBSCertificate's signature field, so the
		// two always agree for certificates built this way.
		_signatureAlgorithm = tbsCertificate.getSigunature();
		_signatureValue = signer.sign();
	}

	/**
	 * The given algorithm is stored without checking it against the TBSCertificate's signature
	 * field.
	 */
	public Certificate(TBSCertificate tbsCertificate, AlgorithmIdentifier signatureAlgorithm, byte[] signatureValue) {
		_tbsCertificate = tbsCertificate;
		_signatureAlgorithm = signatureAlgorithm;
		// Copied so the caller's array can change without affecting this certificate.
		_signatureValue = new byte[signatureValue.length];
		System.arraycopy(signatureValue, 0, _signatureValue, 0, signatureValue.length);
	}

	public Certificate(byte[] data) throws DerException, X509Exception {
		_init(DerDecoder.decodeObject(data));
	}

	public Certificate(DerObject derObject) throws X509Exception, DerException {
		_init(derObject);
	}

	private void _init(DerObject derObject) throws X509Exception, DerException {
		if (!(derObject instanceof SequenceObject)) {
			throw new X509Exception("this is not x509 certificate");
		}

		ArrayList<DerObject> items = new ArrayList<DerObject>(((SequenceObject) derObject).getItems());

		// A certificate needs at least the TBSCertificate, the algorithm and the signature; items
		// after the third are ignored.
		if (items.size() < 3) {
			throw new X509Exception("this is not x509 certificate");
		}

		DerObject signatureValue = items.get(2);

		if (!(signatureValue instanceof BitStringObject)) {
			throw new X509Exception("this is not x509 certificate");
		}

		_tbsCertificate = new TBSCertificate(items.get(0));
		_signatureAlgorithm = new AlgorithmIdentifier(items.get(1));
		// The BIT STRING's bits are packed back into the signature bytes.
		_signatureValue = BitStringObject.bitArrayToByteArray(((BitStringObject) signatureValue).getValue());
	}

	public TBSCertificate getTBSCertificateObject() {
		return _tbsCertificate;
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return _signatureAlgorithm;
	}

	public byte[] getSignatureValue() {
		// Returns a copy, so callers cannot change the stored signature.
		byte[] temp = new byte[_signatureValue.length];
		System.arraycopy(_signatureValue, 0, temp, 0, _signatureValue.length);
		return temp;
	}

	public DerObject getDerObject() {
		ArrayList<DerObject> item = new ArrayList<DerObject>();

		item.add(_tbsCertificate.getDerObject());
		item.add(_signatureAlgorithm.getDerObject());
		// The signature bytes are turned back into bits and wrapped in a BIT STRING, the reverse
		// of _init.
		item.add(new BitStringObject(BitStringObject.byteArrayToBitArray(_signatureValue)));

		return new SequenceObject(item);
	}

	@Override
	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public int getBasicConstraints() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public Principal getIssuerDN() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public boolean[] getKeyUsage() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public Date getNotAfter() {
		return _tbsCertificate.getValidity().getNotAfter();
	}

	@Override
	public Date getNotBefore() {
		return _tbsCertificate.getValidity().getNotBefore();
	}

	@Override
	public BigInteger getSerialNumber() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public String getSigAlgName() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public String getSigAlgOID() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public byte[] getSigAlgParams() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public byte[] getSignature() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public Principal getSubjectDN() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public byte[] getTBSCertificate() throws CertificateEncodingException {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public int getVersion() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		// The encoding is rebuilt from the parts each time rather than kept from the decoded
		// input.
		return DerEncoder.encodeObject(getDerObject());
	}

	@Override
	public PublicKey getPublicKey() {
		return _tbsCertificate.getPublicKey();
	}

	@Override
	public String toString() {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
		Signature verifier;

		// A null provider uses the default provider lookup; otherwise only the named provider is
		// asked.
		if (sigProvider == null) {
			verifier = Signature.getInstance(_signatureAlgorithm.getName());
		}
		else {
			verifier = Signature.getInstance(_signatureAlgorithm.getName(), sigProvider);
		}

		verifier.initVerify(key);
		verifier.update(DerEncoder.encodeObject(_tbsCertificate.getDerObject()));

		// A failed check throws SignatureException with no message, while success returns
		// normally.
		if (!verifier.verify(_signatureValue)) {
			throw new SignatureException();
		}
	}

	@Override
	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
		// The cast picks the String overload over X509Certificate's verify(PublicKey, Provider),
		// which a bare null would make ambiguous.
		verify(key, (String) null);
	}
}

package jp.ixvidor.util.x509;

import jp.ixvidor.util.der.DerObject;

public class Extensions {
	private DerObject _derObject = null;

	public Extensions() {
	}

	/**
	 * Keeps the Extensions SEQUENCE read from a certificate, so that it is encoded again as read.
	 */
	public Extensions(DerObject derObject) {
		_derObject = derObject;
	}

	/**
	 * Only an Extensions read from a certificate has an encoding; any other throws
	 * UnsupportedOperationException.
	 */
	public DerObject getDerObject() {
		if (_derObject == null) {
			throw new UnsupportedOperationException("not implemented");
		}
		return _derObject;
	}
}

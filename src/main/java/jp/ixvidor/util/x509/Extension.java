/*
 * Has one accessor for a DER encoding, which throws UnsupportedOperationException.
 */
package jp.ixvidor.util.x509;

import jp.ixvidor.util.der.DerObject;

public class Extension {
	public DerObject getDerObject() {
		throw new UnsupportedOperationException("not implemented");
	}
}

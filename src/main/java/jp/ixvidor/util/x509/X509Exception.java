/*
 * Checked exception for the x509 utilities; its constructors pass an optional message and cause
 * straight to Exception, and a fixed serialVersionUID keeps its serialized form stable.
 */
package jp.ixvidor.util.x509;

public class X509Exception extends Exception {
    private static final long serialVersionUID = -4965581204713078022L;

    public X509Exception() {
        super();
    }

    public X509Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public X509Exception(String message) {
        super(message);
    }

    public X509Exception(Throwable cause) {
        super(cause);
    }
}

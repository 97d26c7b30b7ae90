/*
 * Checked exception used across the xml package to wrap parser, I/O, reflection and mapping
 * failures, with an optional message and cause.
 */
package jp.ixvidor.util.xml;

public class XMLException extends Exception {
    public XMLException() {
        super();
    }

    public XMLException(String message, Throwable cause) {
        super(message, cause);
    }

    public XMLException(String message) {
        super(message);
    }

    public XMLException(Throwable cause) {
        super(cause);
    }
}

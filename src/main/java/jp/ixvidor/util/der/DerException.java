/*
 * Checked exception thrown when DER bytes cannot be decoded, for example when data is too short or
 * a length does not fit.
 */
package jp.ixvidor.util.der;

public class DerException extends Exception
{
    private static final long serialVersionUID = -2938292279529184526L;

    public DerException()
    {
        super();
    }

    public DerException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public DerException(String message)
    {
        super(message);
    }

    public DerException(Throwable cause)
    {
        super(cause);
    }
}

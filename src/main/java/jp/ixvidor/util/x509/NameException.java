package jp.ixvidor.util.x509;

/**
 * 識別名(DN)のエラーに関するクラスです。<br>
 * 
 */
public class NameException extends Exception {

    /** serialVersionUID */
    private static final long serialVersionUID = 8101828824522227235L;

    /**
     * 新しい識別名例外を作成します。
     */
    public NameException() {
        super();
    }

    /**
     * 指定されたメッセージおよび原因を保持する新しい識別名例外を作成します。<br>
     * 
     * @param message 例外のメッセージ
     * @param cause 例外の原因
     */
    public NameException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 指定されたメッセージを保持する新しい識別名例外を作成します。<br>
     * 
     * @param message 例外のメッセージ
     */
    public NameException(String message) {
        super(message);
    }

    /**
     * 指定された原因を保持する新しい識別名例外を作成します。<br>
     * 
     * @param cause 例外の原因
     */
    public NameException(Throwable cause) {
        super(cause);
    }

}

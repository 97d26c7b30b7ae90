/*
 * Models a parameter element given to a handler or formatter. Only its "name" attribute is read
 * and validated here; validate fails when the name is missing or empty.
 */
package jp.ixvidor.util.logger.xml;

import jp.ixvidor.util.xml.XMLException;
import jp.ixvidor.util.xml.XMLObject;

/**
 * ログ出力のための設定ファイルのXMLのハンドラ、フォーマッタへのパラメータ指定を
 * 表すクラスです。
 *
 */
public class XMLParameter extends XMLObject {
    /** 名前を表す属性値のキーです。 */
    public static final String ATTR_KEY_NAME = "name";

    /**
        * 新しくインスタンスを生成します。
        */
    public XMLParameter() {}

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws XMLException {
        if (getName() == null) {
            throw new XMLException("parameter needs an attribute: name");
        }
    }

    /**
     * パラメータの名前を取得します。
     *
     * @return パラメータの名前
     */
    public String getName() {
        String name = getAttribute(ATTR_KEY_NAME);

        // An empty name counts as absent and makes validate throw.
        if ((name == null) || (name.length() <= 0)) {
            return null;
        }

        return name;
    }
}

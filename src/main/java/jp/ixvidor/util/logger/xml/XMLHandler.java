/*
 * Models a handler element of the logging configuration. It reads the handler's class name from
 * the "class" attribute and collects its parameter children. validate throws an XMLException when
 * that name is missing or empty.
 */
package jp.ixvidor.util.logger.xml;

import java.util.ArrayList;

import jp.ixvidor.util.xml.XMLException;
import jp.ixvidor.util.xml.XMLObject;

/**
 * ログ出力のための設定ファイルのXMLのハンドラを定義する要素を表すクラスです。
 *
 */
public class XMLHandler extends XMLObject {
    /** クラスの設定を表す、属性値のキーです。 */
    public static final String ATTR_KEY_CLASS = "class";

    /**
     * 新しくインスタンスを生成します。
     */
    public XMLHandler() {}

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws XMLException {
        if (getHandlerClass() == null) {
            // getHandlerClass maps an empty attribute to null, so an empty value fails like a
            // missing one.
            throw new XMLException("handler needs an attribute: class");
        }
    }

    /**
     * ハンドラのクラス名を取得します。
     *
     * @return ハンドラのクラス名
     */
    public String getHandlerClass() {
        String name = getAttribute(ATTR_KEY_CLASS);

        // A blank attribute value counts as not set.
        if ((name == null) || (name.length() <= 0)) {
            return null;
        }

        return name;
    }

    /**
     * ハンドラのパラメータの一覧を取得します。
     *
     * @return ハンドラのパラメータの一覧
     */
    public ArrayList<XMLParameter> getParameters() {
        ArrayList<XMLParameter> parameters = new ArrayList<XMLParameter>();

        // Only XMLParameter children are returned, in document order, in a new list.
        for (XMLObject obj : getChildren()) {
            if (obj instanceof XMLParameter) {
                parameters.add((XMLParameter) obj);
            }
        }

        return parameters;
    }
}

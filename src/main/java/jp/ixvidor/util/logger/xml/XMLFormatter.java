/*
 * Models a formatter element of the logging configuration. It reads the formatter's class name
 * from the "class" attribute and collects its parameter children. validate rejects the element
 * when that class name is missing or empty.
 */
package jp.ixvidor.util.logger.xml;

import java.util.ArrayList;

import jp.ixvidor.util.xml.XMLException;
import jp.ixvidor.util.xml.XMLObject;

/**
 * ログ出力のための設定ファイルのXMLのフォーマッタを定義する要素を表すクラスです。
 *
 */
public class XMLFormatter extends XMLObject {
    /** クラスの設定を表す、属性値のキーです。 */
    public static final String ATTR_KEY_CLASS = "class";

    /**
     * 新しくインスタンスを生成します。
     */
    public XMLFormatter() {}

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws XMLException {
        if (getFormatterClass() == null) {
            // getFormatterClass returns null for both an absent and an empty attribute, so both
            // are rejected here.
            throw new XMLException("formatter needs an attribute: class");
        }
    }

    /**
     * フォーマッタのクラス名を取得します。
     *
     * @return フォーマッタのクラス名
     */
    public String getFormatterClass() {
        String name = getAttribute(ATTR_KEY_CLASS);

        // An empty attribute is treated the same as a missing one.
        if ((name == null) || (name.length() <= 0)) {
            return null;
        }

        return name;
    }

    /**
     * フォーマッタのパラメータの一覧を取得します。
     *
     * @return フォーマッタのパラメータの一覧
     */
    public ArrayList<XMLParameter> getParameters() {
        ArrayList<XMLParameter> parameters = new ArrayList<XMLParameter>();

        // Returns a new list of the parameter children in document order; other children are
        // ignored.
        for (XMLObject obj : getChildren()) {
            if (obj instanceof XMLParameter) {
                parameters.add((XMLParameter) obj);
            }
        }

        return parameters;
    }
}

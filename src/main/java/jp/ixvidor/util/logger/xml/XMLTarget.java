/*
 * Models a target element. It carries a name and a level attribute and nests one handler and one
 * formatter element. validate checks these four in that order and throws an XMLException for the
 * first one missing. The level is returned as the raw attribute text.
 */
package jp.ixvidor.util.logger.xml;

import jp.ixvidor.util.xml.XMLException;
import jp.ixvidor.util.xml.XMLObject;

/**
 * ログ出力のための設定ファイルのXMLのターゲット設定を表すクラスです。
 *
 */
public class XMLTarget extends XMLObject {
    /** 名前を表す属性値のキーです。 */
    public static final String ATTR_KEY_NAME = "name";

    /** ログ出力レベルを表す属性値のキーです。 */
    public static final String ATTR_KEY_LEVEL = "level";

    /**
     * 新しくインスタンスを生成します。
     */
    public XMLTarget() {}

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws XMLException {
        // Because the checks run in order, an element missing several parts reports only the
        // first: a target with no name and no handler reports the name.
        if (getName() == null) {
            throw new XMLException("target needs an attribute: name");
        }

        if (getLevel() == null) {
            throw new XMLException("target needs an attribute: level");
        }

        if (getHandler() == null) {
            throw new XMLException("target needs an element: handler");
        }

        if (getFormatter() == null) {
            throw new XMLException("target needs an element: formatter");
        }
    }

    /**
     * 名前を取得します。
     *
     * @return ターゲットの名前
     */
    public String getName() {
        String name = getAttribute(ATTR_KEY_NAME);

        if ((name == null) || (name.length() <= 0)) {
            return null;
        }

        return name;
    }

    /**
     * ログ出力レベルを取得します。
     *
     * @return ログ出力レベル
     */
    public String getLevel() {
        // An empty level attribute counts as missing, so validate reports it like an absent one.
        String level = getAttribute(ATTR_KEY_LEVEL);

        if ((level == null) || (level.length() <= 0)) {
            return null;
        }

        return level;
    }

    /**
     * ハンドラの設定を取得します。
     *
     * @return ハンドラの設定
     */
    public XMLHandler getHandler() {
        // Returns the first handler child only; any further handler elements are ignored, and none
        // gives null, which validate rejects.
        for (XMLObject obj : getChildren()) {
            if (obj instanceof XMLHandler) {
                return (XMLHandler) obj;
            }
        }

        return null;
    }

    /**
     * フォーマッタの設定を取得します。
     *
     * @return フォーマッタの設定
     */
    public XMLFormatter getFormatter() {
        // As with handlers, only the first formatter child is used.
        for (XMLObject obj : getChildren()) {
            if (obj instanceof XMLFormatter) {
                return (XMLFormatter) obj;
            }
        }

        return null;
    }
}

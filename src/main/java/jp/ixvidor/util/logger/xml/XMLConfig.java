/*
 * Models the root element of the logging configuration XML; validation here checks nothing, and
 * getTargets picks the target elements from its children.
 */
package jp.ixvidor.util.logger.xml;

import java.util.ArrayList;

import jp.ixvidor.util.xml.XMLException;
import jp.ixvidor.util.xml.XMLObject;

/**
 * ログ出力のための設定ファイルのXMLのルートとなるクラスです。
 *
 */
public class XMLConfig extends XMLObject {
    /**
     * 新しくインスタンスを生成します。
     */
    public XMLConfig() {}

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws XMLException {
    }

    /**
     * XML設定に含まれるターゲットの一覧を取得します。
     *
     * @return XML設定に含まれるターゲットの一覧
     */
    public ArrayList<XMLTarget> getTargets() {
        ArrayList<XMLTarget> targets = new ArrayList<XMLTarget>();

        // Only XMLTarget children are kept, in document order; other child types are skipped, and
        // no targets gives an empty list.
        for (XMLObject obj : getChildren()) {
            if (obj instanceof XMLTarget) {
                targets.add((XMLTarget) obj);
            }
        }

        return targets;
    }
}

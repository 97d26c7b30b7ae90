package jp.ixvidor.util.logger;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * ログをフォーマットするためのクラス。
 */
public abstract class LogFormatter {
    /**
     * Insertion order is kept. Setting an existing name replaces its value, and an unset name
     * reads as null.
     */
    private HashMap<String, String> _parameters = new LinkedHashMap<String, String>();

    /**
     * LogInfoを文字列表現に変換して返します。
     *
     * @param info ログ情報
     * @return LogInfoの文字列表現
     */
    public abstract String format(final LogInfo info);

    /**
     * パラメータを取得する。
     *
     * @param name パラメータ名
     * @return パラメータ値
     */
    public String getParameter(final String name) {
        return this._parameters.get(name);
    }

    /**
     * パラメータを設定する。
     *
     * @param name パラメータ名
     * @param value パラメータ値
     */
    public void setParameter(final String name, final String value) {
        this._parameters.put(name, value);
    }
}

/*
 * Describes one flag definition whose name, one-character symbol and display text come from XML
 * attributes. validate() throws an XMLException naming the first missing attribute, checked in the
 * order name, symbol, text. The getters read the attributes again on every call and keep no copy.
 */
package jp.ixvidor.util.argument.xml;

import jp.ixvidor.util.xml.XMLException;
import jp.ixvidor.util.xml.XMLObject;

/**
 * フラグの定義。
 * @see Flag
 */
public class XMLFlag extends XMLObject {
    /** フラグの名前を保持する属性である"name"の属性キー */
    public static final String ATTR_KEY_NAME = "name";
    
    /** フラグの短縮形を保持する属性である"symbol"の属性キー */
    public static final String ATTR_KEY_SYMBOL = "symbol";
    
    /** フラグの表示用説明文を保持する属性である"text"の属性キー */
    public static final String ATTR_KEY_TEXT = "text";
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws XMLException {
        if ((this.getAttribute(ATTR_KEY_NAME) == null) ||
                (this.getAttribute(ATTR_KEY_NAME).length() < 1)) {
            throw new XMLException("flag needs the attribute: " + ATTR_KEY_NAME);
        }
        
        // symbol must be non-empty because getFlagSymbol() takes charAt(0). Later characters are
        // ignored, so "vx" yields 'v'.
        if ((this.getAttribute(ATTR_KEY_SYMBOL) == null) ||
                (this.getAttribute(ATTR_KEY_SYMBOL).length() < 1)) {
            throw new XMLException("flag needs the attribute: " + ATTR_KEY_SYMBOL);
        }
        
        // text may be an empty string, unlike name and symbol; only an absent attribute is
        // rejected.
        if (this.getAttribute(ATTR_KEY_TEXT) == null) {
            throw new XMLException("flag needs the attribute: " + ATTR_KEY_TEXT);
        }
    }
    
    /**
     * フラグの名前を返す。
     * 
     * @return フラグの名前
     */
    public String getFlagName() {
        return this.getAttribute(ATTR_KEY_NAME);
    }
    
    /**
     * フラグの短縮形の文字を返す。
     * 
     * @return フラグの短縮形の文字
     */
    public char getFlagSymbol() {
        // Throws if the symbol is absent or empty, so this relies on validate() having passed on
        // this element.
        return this.getAttribute(ATTR_KEY_SYMBOL).charAt(0);
    }
    
    /**
     * フラグの表示用説明文を返す。
     * 
     * @return フラグの表示用説明文
     */
    public String getFlagText() {
        return this.getAttribute(ATTR_KEY_TEXT);
    }
}

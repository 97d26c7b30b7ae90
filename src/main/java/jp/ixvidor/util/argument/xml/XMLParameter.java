/*
 * Describes one positional parameter definition holding only a name and a display text, both read
 * from XML attributes. validate() requires a non-empty name and a present text, and it checks name
 * first.
 */
package jp.ixvidor.util.argument.xml;

import jp.ixvidor.util.xml.XMLException;
import jp.ixvidor.util.xml.XMLObject;

/**
 * パラメータの定義。
 * @see Parameter
 */
public class XMLParameter extends XMLObject {
    /** パラメータの名前を保持する属性である"name"の属性キー */
    public static final String ATTR_KEY_NAME = "name";
    
    /** パラメータの表示用説明文を保持する属性である"text"の属性キー */
    public static final String ATTR_KEY_TEXT = "text";
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws XMLException {
        if ((this.getAttribute(ATTR_KEY_NAME) == null) ||
                (this.getAttribute(ATTR_KEY_NAME).length() < 1)) {
            throw new XMLException("parameter needs the attribute: " + ATTR_KEY_NAME);
        }
        
        // text may be empty; unlike the name, only its absence is an error.
        if (this.getAttribute(ATTR_KEY_TEXT) == null) {
            throw new XMLException("parameter needs the attribute: " + ATTR_KEY_TEXT);
        }
    }
    
    /**
     * パラメータの名前を返す。
     * 
     * @return パラメータの名前
     */
    public String getParameterName() {
        return this.getAttribute(ATTR_KEY_NAME);
    }
    
    /**
     * パラメータの表示用説明文を返す。
     * 
     * @return パラメータの表示用説明文
     */
    public String getParameterText() {
        return this.getAttribute(ATTR_KEY_TEXT);
    }
}

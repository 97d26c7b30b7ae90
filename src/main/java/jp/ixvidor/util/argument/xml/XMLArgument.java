/*
 * Wraps a command-argument definition element and exposes its child elements grouped by type:
 * parameters, flags and options. Each getter scans getChildren() in order and copies the matching
 * children into a new list, so results keep document order and adding to or removing from a
 * returned list leaves the element's children as they are. validate() puts no rule on this element
 * itself.
 */
package jp.ixvidor.util.argument.xml;

import java.util.ArrayList;

import jp.ixvidor.util.xml.XMLException;
import jp.ixvidor.util.xml.XMLObject;

/**
 * コマンド引数の定義。
 * @see Argument
 */
public class XMLArgument extends XMLObject {
    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws XMLException {
        // do nothing
    }
    
    /**
     * パラメータの定義リストを返す。
     * 
     * @return パラメータの定義リスト
     */
    public ArrayList<XMLParameter> getParameters() {
        ArrayList<XMLParameter> parameters = new ArrayList<XMLParameter>();
        
        // Children of any other type are skipped. With no matching child the result is an empty
        // list, not null; parameters, flags and options use the same scan.
        for (XMLObject obj : this.getChildren()) {
            if (obj instanceof XMLParameter) {
                parameters.add((XMLParameter)obj);
            }
        }
        
        return parameters;
    }
    
    /**
     * フラグの定義リストを返す。
     * 
     * @return フラグの定義リスト
     */
    public ArrayList<XMLFlag> getFlags() {
        ArrayList<XMLFlag> flags = new ArrayList<XMLFlag>();
        
        for (XMLObject obj : this.getChildren()) {
            if (obj instanceof XMLFlag) {
                flags.add((XMLFlag)obj);
            }
        }
        
        return flags;
    }
    
    /**
     * オプションの定義リストを返す。
     * 
     * @return オプションの定義リスト
     */
    public ArrayList<XMLOption> getOptions() {
        ArrayList<XMLOption> options = new ArrayList<XMLOption>();
        
        for (XMLObject obj : this.getChildren()) {
            if (obj instanceof XMLOption) {
                options.add((XMLOption)obj);
            }
        }
        
        return options;
    }
}

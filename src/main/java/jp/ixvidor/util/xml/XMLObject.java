/*
 * Base class for mapped XML element objects, holding a list of children, a map of attributes and a
 * text value. DocumentReader fills these and then calls validate, and DocumentWriter reads them
 * back out. The value counts only when there are no children, which equals, hashCode and toString
 * all respect. The getters return the live collections, so callers that change them change the
 * object.
 */
package jp.ixvidor.util.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class XMLObject {
    private ArrayList<XMLObject> _children = new ArrayList<XMLObject>();
    private HashMap<String, String> _attributes = new HashMap<String, String>();
    private String _value = null;

    public String getAttribute(String name) {
        return _attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        _attributes.put(name, value);
    }

    public void removeAttribute(String name) {
        _attributes.remove(name);
    }

    public void clearAttributes() {
        _attributes.clear();
    }

    public Collection<String> getAttributeNames() {
        // This is the live key set, so removing a name through it also removes that attribute.
        return _attributes.keySet();
    }

    public ArrayList<XMLObject> getChildren() {
        return _children;
    }

    public boolean hasChild() {
        return !_children.isEmpty();
    }

    public void addChild(XMLObject obj) {
        _children.add(obj);
    }

    public void clearChildren() {
        _children.clear();
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    /**
     * Called by DocumentReader after each element is built; a subclass can throw XMLException here
     * to reject the element and abort the parse.
     */
    public void validate() throws XMLException {
        // NOOP
    }

    @Override
    public boolean equals(Object obj) {
        // The concrete class is not compared, so two different subclasses with the same children,
        // attributes and value are equal.
        if (obj instanceof XMLObject) {
            XMLObject target = (XMLObject)obj;

            if (!_children.equals(target._children)) { return false; }
            if (!_attributes.equals(target._attributes)) { return false; }
            // Once the check above passes, both child lists are empty or neither is, so the value
            // is compared only for leaves.
            if (_children.isEmpty() && !Objects.equals(_value, target._value)) { return false; }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Leaves out the value whenever there are children, matching equals.
        return Objects.hash(_children, _attributes, _children.isEmpty() ? _value : null);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        sb.append(this.getClass().getSimpleName());

        if (!_attributes.isEmpty()) {
            StringBuilder attrSb = new StringBuilder();

            for (Map.Entry<String, String> entry : _attributes.entrySet()) {
                attrSb.append(String.format(", %s=%s", entry.getKey(), entry.getValue()));
            }

            // substring(2) drops the leading ", ", so attributes a=1 and b=2 print as " [a=1,
            // b=2]".
            sb.append(String.format(" [%s]", attrSb.substring(2)));
        }

        if (!_children.isEmpty()) {
            for (XMLObject child : _children) {
                sb.append(" ");
                sb.append(child.toString());
            }
        } else if (_value != null) {
            sb.append(" ");
            sb.append(_value);
        }

        sb.append("}");

        return sb.toString();
    }
}

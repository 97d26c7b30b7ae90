/*
 * Loads a table of element names and XMLObject classes from a classpath resource named after the
 * namespace, and serves lookups both ways. The element-to-class side builds objects while reading,
 * and the class-to-element side names elements while writing. Each resource line is "element:
 * Class", '#' starts a comment, and unqualified class names are placed in the namespace package.
 */
package jp.ixvidor.util.xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import jp.ixvidor.util.ClassUtil;

public class XMLObjectMapper {
    private HashMap<String, Class<? extends XMLObject>> _objectMap =
            new HashMap<String, Class<? extends XMLObject>>();
    private HashMap<Class<? extends XMLObject>, String> _elementMap =
            new HashMap<Class<? extends XMLObject>, String>();

    public XMLObjectMapper(String ns) throws XMLException {
        // For example, ns "a.b" gives the resource "/a/b/XMLObject.map".
        String path = String.format("/%s/XMLObject.map", ns.replace('.', '/'));
        InputStream ins = this.getClass().getResourceAsStream(path);

        if (ins == null) {
            throw new XMLException("resource is not found: " + path);
        }

        try {
            // The map file is read as US-ASCII, so element and class names in it must be ASCII.
            BufferedReader reader = new BufferedReader(new InputStreamReader(ins, "US-ASCII"));
            String line;

            while ((line = reader.readLine()) != null) {
                // コメントを除去
                line = line.replaceAll("#.*", "");

                // 列数が少ない場合は読み飛ばす
                String[] values = line.trim().split(":", 2);

                // Blank lines, lines holding only a comment, and lines with no ':' are skipped;
                // splitting at the first ':' only, leaves any later ':' in the class part.
                if (values.length != 2) {
                    continue;
                }

                String elem = values[0].trim();
                String cls = values[1].trim();

                // クラス名に「.」が含まれない場合はパッケージ名を付加
                if (!cls.contains(".")) {
                    // For example, "foo : Bar # note" under ns "a.b" becomes element "foo" with
                    // class "a.b.Bar".
                    cls = String.format("%s.%s", ns, cls);
                }

                // 指定されたクラスを読み込み
                Class<?> loaded = ClassUtil.loadClass(
                        cls, XMLObject.class, this.getClass().getClassLoader());

                // A loaded class that is not an XMLObject subclass is skipped without error.
                if (XMLObject.class.isAssignableFrom(loaded)) {
                    _objectMap.put(elem, loaded.asSubclass(XMLObject.class));
                    // With duplicates, the later line wins: an element listed twice maps to the
                    // last class, and a class listed twice is written under its last element name.
                    _elementMap.put(loaded.asSubclass(XMLObject.class), elem);
                }
            }

            reader.close();
            ins.close();
        } catch (ClassNotFoundException e) {
            throw new XMLException(e);
        } catch (IOException e) {
            throw new XMLException(e);
        } finally {
            // Closed here too when a class or line fails to load; a second close does nothing.
            try {
                ins.close();
            } catch (IOException e) {
                // NOOP
            }
        }
    }

    public Class<? extends XMLObject> getXMLClass(String element) throws XMLException {
        Class<? extends XMLObject> cls = _objectMap.get(element);

        if (cls != null) {
            return cls;
        } else {
            throw new XMLException("xml class is not found: " + element);
        }
    }

    public XMLObject getXMLObject(String element) throws XMLException {
        try {
            // Each call makes a new instance, which needs an accessible no-argument constructor;
            // otherwise the failure is wrapped in XMLException.
            return getXMLClass(element).newInstance();
        } catch (InstantiationException e) {
            throw new XMLException(e);
        } catch (IllegalAccessException e) {
            throw new XMLException(e);
        }
    }

    public String getElementName(Class<? extends XMLObject> cls) throws XMLException {
        String element = _elementMap.get(cls);

        if (element != null) {
            return element;
        } else {
            throw new XMLException("element name is not found: " + cls.getName());
        }
    }

    public String getElementName(XMLObject obj) throws XMLException {
        // The exact runtime class is looked up, so a subclass of a mapped class is not found
        // unless it is mapped itself.
        return getElementName(obj.getClass());
    }
}

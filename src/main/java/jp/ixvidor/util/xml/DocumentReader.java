/*
 * Parses an XML stream with SAX into a tree of XMLObject subclasses, with the class for each
 * element chosen by the mapper from the element's qualified name. The handler keeps a list of
 * per-element XMLStack frames. startElement pushes a frame, characters appends text to the
 * innermost frame, and endElement pops that frame. It then builds the object, gives it attributes
 * and either its children or its text, validates it, and hands it to the parent frame or keeps it
 * as the root. endDocument then checks that every frame was closed and a root exists.
 */
package jp.ixvidor.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.ixvidor.util.ClassUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class DocumentReader {
    private XMLObjectMapper _xmlObjectMapper = null;

    /**
     * The namespace selects the mapping resource, so construction fails with XMLException when
     * that resource is missing.
     */
    public DocumentReader(String ns) throws XMLException {
        _xmlObjectMapper = new XMLObjectMapper(ns);
    }

    /**
     * Parses first, then checks the root's runtime class; asking for XMLObject.class accepts any
     * mapped root.
     */
    public <T extends XMLObject> T read(InputStream in, Class<T> cls) throws XMLException {
        XMLObject xmlObj = this.read(in);

        if (cls.isAssignableFrom(xmlObj.getClass())) {
            return ClassUtil.cast(xmlObj, cls);
        } else {
            throw new XMLException(String.format("required class is '%s', but created was '%s'",
                    cls.getName(), xmlObj.getClass().getName()));
        }
    }

    /**
     * A new factory, parser and handler are made on each call, so one reader can parse documents
     * one after another; the shared mapper is only looked up, never changed.
     */
    public XMLObject read(InputStream in) throws XMLException {
        try {
            // パーサーを生成
            SAXParserFactory factory = SAXParserFactory.newInstance();

            // 外部エンティティの読み込みを無効化
            _disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
            _disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
            // Setting a feature the parser does not recognise fails, and _disableFeature swallows
            // that, so parsing goes on with the parser's default for that feature.
            _disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");

            SAXParser parser = factory.newSAXParser();
            XMLHandler handler = new XMLHandler(_xmlObjectMapper);

            // XML文書を解析
            parser.parse(in, handler);

            // 作成したXMLオブジェクトを返す
            return handler.getXMLObject();
        } catch (SAXException e) {
            // An XMLException raised inside the handler reaches here wrapped in a SAXException, so
            // it comes out as XMLException -> SAXException -> XMLException in the cause chain.
            throw new XMLException(e);
        } catch (ParserConfigurationException e) {
            throw new XMLException(e);
        } catch (IOException e) {
            throw new XMLException(e);
        }
    }

    private static void _disableFeature(SAXParserFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException e) {
            // 未対応の機能は無視する
        } catch (SAXException e) {
            // 未対応の機能は無視する
        }
    }

    /**
     * Holds the state of a single parse; it is created fresh for each read because its frames and
     * root are never reset.
     */
    private static class XMLHandler extends DefaultHandler {
        private XMLObjectMapper _xmlObjectMapper = null;
        /**
         * The last entry is always the innermost element that is still open.
         */
        private LinkedList<XMLStack> _stacks = new LinkedList<XMLStack>();
        /**
         * Stays null until the outermost element closes; once it is set, any further element event
         * is treated as an error.
         */
        private XMLObject _xmlObject = null;

        public XMLHandler(XMLObjectMapper xmlObjMap) {
            _xmlObjectMapper = xmlObjMap;
        }

        public XMLObject getXMLObject() {
            return _xmlObject;
        }

        @Override
        public void endDocument() throws SAXException {
            // Both conditions are needed: no element may be left open, and a root must have been
            // built.
            if (_stacks.isEmpty() && (_xmlObject != null)) {
                return;
            } else {
                throw new SAXException("xml document is broken");
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Rejects an element that starts after the root has already been completed.
            if (_xmlObject != null) {
                throw new SAXException("xml document is broken");
            }

            // 新しい解析状態を作成
            XMLStack stack = new XMLStack();

            // 新しい解析状態に情報を格納
            stack.setName(qName);
            // A SAX parser may reuse its Attributes object after startElement returns, so the
            // frame keeps a copy until endElement needs it.
            stack.setAttributes(attributes);

            // 新しい解析状態を格納
            _stacks.addLast(stack);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            try {
                // 解析中の値を確認
                if ((_xmlObject != null) || _stacks.isEmpty()) {
                    // Guards against an end tag with no open frame or one arriving after the root
                    // was finished.
                    throw new SAXException("xml document is broken");
                }

                // 解析状態を取得
                XMLStack stack = _stacks.removeLast();

                // XMLオブジェクトを作成
                XMLObject xmlObj = _xmlObjectMapper.getXMLObject(stack.getName());

                // 属性を設定
                Attributes attrs = stack.getAttributes();

                // Attributes are keyed by qualified name, for example "xml:lang", so a prefixed
                // name is stored exactly as written.
                for (int i = 0; i < attrs.getLength(); i++) {
                    xmlObj.setAttribute(attrs.getQName(i), attrs.getValue(i));
                }

                // 子オブジェクトを格納
                for (XMLObject child : stack.getChildren()) {
                    // Children are in document order because each child's endElement appends to
                    // this frame before this element closes.
                    xmlObj.addChild(child);
                }

                // 子オブジェクトを持たない場合は文字列の値を格納
                if (!stack.hasChild()) {
                    // Text is kept only for leaf elements. For <a>x<b/>y</a>, a gets child b and
                    // the text "xy" is dropped, as is any whitespace between child elements. A
                    // leaf keeps its whitespace, so "<a> 1 </a>" gives " 1 ".
                    if (stack.getText() != null) {
                        // 文字列が設定されている場合のみ設定する
                        xmlObj.setValue(stack.getText());
                    } else {
                        // 文字列が設定されていない場合は空文字を格納する
                        xmlObj.setValue("");
                    }
                }

                // 作成したXMLオブジェクトを検証
                xmlObj.validate();

                // 作成したXMLオブジェクトを上位の状態のリストに格納
                if (_stacks.isEmpty()) {
                    // 上位の状態が無い場合はオブジェクトとして保持
                    _xmlObject = xmlObj;
                } else {
                    // 上位の状態がある場合は上位の状態に子供として保持させる
                    _stacks.getLast().addChild(xmlObj);
                }
            } catch (XMLException e) {
                // Covers an element name missing from the map, an instantiation failure and a
                // rejection from validate; any of these aborts the whole parse.
                throw new SAXException(e);
            }

        }

        /**
         * The parser may split one run of text over several calls, so the pieces are appended
         * rather than replaced.
         */
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // 現在のXMLの状態を取得
            XMLStack stack = _stacks.getLast();

            // 文字列を取得
            String str = new String(ch, start, length);

            // 文字列を追加
            if (stack != null) {
                stack.addText(str);
            }
        }
    }

    /**
     * Collects one open element's name, attributes, finished children and text until its end tag.
     */
    private static class XMLStack {
        private String _name = null;
        private ArrayList<XMLObject> _children = new ArrayList<XMLObject>();
        private Attributes _attributes = null;
        private StringBuilder _text = new StringBuilder();

        public String getName() {
            return _name;
        }

        public void setName(String name) {
            _name = name;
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

        public Attributes getAttributes() {
            return _attributes;
        }

        public void setAttributes(Attributes attributes) {
            // This copy is why getAttributes stays valid after the parser moves on.
            _attributes = new AttributesImpl(attributes);
        }

        public String getText() {
            return _text.toString();
        }

        public void addText(String text) {
            _text.append(text);
        }
    }
}

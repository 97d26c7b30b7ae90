/*
 * Writes an XMLObject tree as UTF-8 XML, mirroring DocumentReader. Each element name comes from
 * the mapper's class-to-element table, attributes come from the object, and children are written
 * recursively, with text written only for leaves. No whitespace is written between elements, so
 * reading the output back gives the same leaf values and no stray text.
 */
package jp.ixvidor.util.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

public class DocumentWriter {
    public static final String ENCODING = "utf-8";
    private XMLObjectMapper _xmlObjectMapper = null;

    public DocumentWriter(String ns) throws XMLException {
        _xmlObjectMapper = new XMLObjectMapper(ns);
    }

    /**
     * The writer is flushed but not closed, so the caller still owns and must close the stream.
     */
    public void write(OutputStream out, XMLObject rootObj) throws XMLException {
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, Charset.forName(ENCODING)));

        pw.write(String.format("<?xml version=\"1.0\" encoding=\"%s\" ?>", ENCODING));
        _writeXMLObject(pw, rootObj);
        pw.flush();
    }

    private void _writeXMLObject(PrintWriter pw, XMLObject xmlObj) throws XMLException {
        // A class missing from the map throws XMLException here, before this element's start tag
        // is printed.
        String name = _xmlObjectMapper.getElementName(xmlObj);

        // XMLの開始タグを出力
        pw.print("<");
        pw.print(_escapeText(name));
        pw.print(_createAttributeString(xmlObj));
        pw.print(">");

        // 子供を持つ場合は再帰的に処理
        if (xmlObj.hasChild()) {
            for (XMLObject child : xmlObj.getChildren()) {
                _writeXMLObject(pw, child);
            }
        } else {
            // A null value gives "<a></a>", which DocumentReader reads back as the empty string.
            if (xmlObj.getValue() != null) {
                pw.print(_escapeText(xmlObj.getValue()));
            }
        }

        // XMLの終了タグを出力
        pw.print("</");
        pw.print(_escapeText(name));
        pw.print(">");
    }

    private static String _createAttributeString(XMLObject xmlObj) {
        StringBuilder sb = new StringBuilder();

        // Attributes come out in HashMap iteration order, not the order they were set.
        for (String name : xmlObj.getAttributeNames()) {
            String key = _escapeText(name);
            String value = _escapeText(xmlObj.getAttribute(name));

            sb.append(String.format(" %s=\"%s\"", key, value));
        }

        return sb.toString();
    }

    /**
     * & is replaced first so the entities added by the later replacements are not escaped again:
     * "a<b" becomes "a&lt;b", not "a&amp;lt;b".
     */
    private static String _escapeText(String text) {
        return text
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}

/*
 * Holds one distinguished-name attribute, a type paired with a string value, and converts it
 * between three forms: text such as cn=Foo, a DER SEQUENCE of an object identifier and a string,
 * and the hex form OID=#hex. The text constructor finds the first unescaped '=' and resolves the
 * type through NameType. A '#' value is then decoded as DER, and any other value is unescaped by
 * _executeEscape and then _parseStrValue. The DER constructor keeps the original value object, so
 * getDerObject writes the same string type back. getName and getUniversalName produce the two text
 * forms.
 */
package jp.ixvidor.util.x509;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import jp.ixvidor.util.der.DerDecoder;
import jp.ixvidor.util.der.DerEncoder;
import jp.ixvidor.util.der.DerException;
import jp.ixvidor.util.der.DerObject;
import jp.ixvidor.util.der.object.Ia5StringObject;
import jp.ixvidor.util.der.object.PrintableStringObject;
import jp.ixvidor.util.der.object.SequenceObject;
import jp.ixvidor.util.der.object.Utf8StringObject;

/**
 * 識別名定義(NAME-ATTRIBUTE)を管理するクラスです。
 * このクラスでは根拠規格としてRFC1779、RFC2253、RFC3280を使用します。<br>
 * 
 * 識別名は以下のBNFで定義されます。(RFC2253を元に簡略化)<br>
 * <pre>
 *    &lt;name&gt; ::= &lt;rdn&gt;?
 *    &lt;rdn&gt; ::= &lt;name-attribute&gt; | &lt;rdn&gt; + &lt;name-attribute&gt;
 *    &lt;name-attribute&gt; ::= &lt;name-type&gt; = &lt;name-value&gt;
 *    &lt;name-type&gt; := &lt;name-short-string&gt; | &lt;name-id&gt;
 *    &lt;name-id&gt; ::= oid | num.oid
 *    &lt;name-value&gt; ::= &lt;string&gt; | &lt;hex&gt;
 *    &lt;string&gt; ::= &quot;"&quot; &lt;array&gt; &quot;"&quot; | &lt;array&gt;
 *    &lt;array&gt; ::= &lt;char&gt; | &lt;array&gt; &lt;char&gt;
 *    &lt;char&gt; ::= (一般的な１バイト文字) | &quot;\&quot;(special character)
 *    &lt;hex&gt; ::= &quot;#&quot; &lt;array&gt;
 * </pre>
 */
public class NameAttribute {

    /** 識別子の種別 */
    private NameType _type = null;

    /** 識別名の値 */
    private String _value = null;

    /** 証明書から読み込んだ値のDER表記(文字列の型を保つため) */
    private DerObject _derValue = null;

    /**
     * 識別名属性を作成します。<br>
     * 
     * @param type 識別子の種別
     * @param value 識別名の値
     */
    public NameAttribute(NameType type, String value) {
        _type = type;
        _value = value;
    }

    /**
     * １つの識別属性を表す文字列から属性を作成します。<br>
     * 
     * @param string 識別属性の文字列
     * @exception NameException
     */
    public NameAttribute(String string) throws NameException {
        String typeStr = null;
        String valueStr = null;
        boolean prev = false;

        // Scans for the first '=' not preceded by a backslash; prev makes the loop skip the
        // character right after each backslash. For "cn=a=b" the split is at the first '=', giving
        // type "cn" and value "a=b".
        for (int i = 0; i < string.length(); i++) {
            if (prev) {
                prev = false;
            } else if (string.charAt(i) == '=') {
                typeStr = string.substring(0, i).trim();
                valueStr = string.substring(i + 1);
                break;
            } else if (string.charAt(i) == '\\') {
                prev = true;
            }
        }

        // An empty input string also ends here.
        if (typeStr == null) {
            // =がどこにも存在しない場合
            throw new NameException(string);
        }

        // _type must be set before _parseHexValue runs, because that method pairs the decoded
        // value with _type's OID.
        _type = new NameType(typeStr);
        String tempValue = valueStr.trim();

        // The '#' test uses the trimmed value, but the string branch is given the untrimmed
        // valueStr. This lets an escaped trailing space ('\ ') become a marker before trimming, so
        // it survives; ' abc\ ' yields 'abc '.
        if ((tempValue.length() > 0) && (tempValue.charAt(0) == '#')) {
            _value = this._parseHexValue(tempValue.substring(1));
        } else {
            _value = this._parseStrValue(valueStr);
        }
    }

    /**
     * 16進数文字列を通常の値に変換します。
     * 16進数文字列は値のDER表記(タグと長さを含む)を表します。
     * 
     * @param str 16進数文字列
     * @return 値
     * @exception NameException DER表記の文字列として読めない場合
     */
    private String _parseHexValue(String str) throws NameException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Each pair of hex digits becomes one byte, so 2n digits give n bytes of DER, with tag and
        // length included.
        for (int i = 0; i < (str.length() - 1); i += 2) {
            out.write(Integer.parseInt(str.substring(i, i + 2), 16));
        }

        try {
            // Reuses the DER constructor by pairing the decoded value with this attribute's type
            // OID in a SEQUENCE. Only UTF8String, PrintableString and IA5String values are
            // accepted; any other type or a decode failure becomes a NameException carrying the
            // hex text.
            return new NameAttribute(new SequenceObject(_type.getDerObject(), DerDecoder.decodeObject(out
                    .toByteArray()))).getValue();
        } catch (DerException e) {
            throw new NameException(str, e);
        } catch (X509Exception e) {
            throw new NameException(str, e);
        }
    }

    /**
     * 文字列を通常の値に変換します。
     * 
     * @param str 文字列
     * @return 値
     */
    private String _parseStrValue(String str) {
        // Escapes are normalised before trimming: _executeEscape rewrites an escaped space as
        // '\s', which trim() cannot remove, and the loop below turns it back into a space.
        String esc = _executeEscape(str);
        String trim = esc.trim();
        StringBuilder dq = new StringBuilder();
        boolean findDoubleQuote = false;
        boolean escape = false;

        // Outside quotes, a backslash escapes the next character and '"' opens a quoted run.
        // Inside a run, characters including spaces are kept literally until the closing '"', and
        // escapes still apply. Unescaped quote characters are never copied: '"a, b"' yields 'a, b'
        // and 'a\,b' yields 'a,b'.
        for (int i = 0; i < trim.length(); i++) {
            if (escape) {
                // An 's' after a backslash can only come from _executeEscape's space marker,
                // because that method drops the backslash from a literal '\s'.
                if (trim.charAt(i) == 's') {
                    dq.append(' ');
                } else {
                    dq.append(trim.charAt(i));
                }

                escape = false;
            } else if (findDoubleQuote) {
                if (trim.charAt(i) == '\\') {
                    escape = true;
                } else if (trim.charAt(i) == '"') {
                    findDoubleQuote = false;
                } else {
                    dq.append(trim.charAt(i));
                }
            } else if (trim.charAt(i) == '\\') {
                escape = true;
            } else if (trim.charAt(i) == '"') {
                findDoubleQuote = true;
            } else {
                dq.append(trim.charAt(i));
            }
        }

        return dq.toString();
    }

    /**
     * エスケープ処理をします。
     * 
     * @param str 文字列
     * @return エスケープ後の文字列
     */
    private String _executeEscape(String str) {
        StringBuilder sb = new StringBuilder();
        boolean escape = false;

        for (int i = 0; i < str.length(); i++) {
            if (escape) {
                // A literal '\s' from the caller is reduced to a plain 's' here, so it cannot be
                // mistaken for the space marker. Any other escaped character keeps its backslash
                // for _parseStrValue to resolve.
                if (str.charAt(i) == 's') {
                    sb.append(str.charAt(i));
                } else if (str.charAt(i) == ' ') {
                    sb.append("\\s");
                } else {
                    sb.append('\\');
                    sb.append(str.charAt(i));
                }

                escape = false;
            } else if (str.charAt(i) == '\\') {
                escape = true;
            } else {
                sb.append(str.charAt(i));
            }
        }

        return sb.toString();
    }

    /**
     * 識別属性を作成します。<br>
     * 
     * @param object 識別属性を表すシーケンス
     * @throws X509Exception
     */
    public NameAttribute(DerObject object) throws X509Exception {
        // Expects a SEQUENCE whose first item is the type OID and second is the value; items
        // beyond the second are ignored.
        if (!(object instanceof SequenceObject)) {
            throw new X509Exception("this is not x509 certificate");
        }

        ArrayList<DerObject> list = new ArrayList<DerObject>(((SequenceObject) object).getItems());

        if (list.size() < 2) {
            throw new X509Exception("this is not x509 certificate");
        }

        _type = new NameType(list.get(0));

        DerObject value = list.get(1);

        if (value instanceof Utf8StringObject) {
            _value = ((Utf8StringObject) value).getValue();
        } else if (value instanceof PrintableStringObject) {
            _value = ((PrintableStringObject) value).getValue();
        } else if (value instanceof Ia5StringObject) {
            _value = ((Ia5StringObject) value).getValue();
        } else {
            throw new X509Exception("this is not x509 certificate");
        }

        // Keeping the original object lets getDerObject re-encode the value with the string type
        // it was read with, instead of the defaults.
        _derValue = value;
    }

    /**
     * 識別子の種別を取得します。
     * 
     * @return 識別子の種別
     */
    public NameType getType() {
        return _type;
    }

    /**
     * 識別子の値を取得します。
     * 
     * @return 識別子の値
     */
    public String getValue() {
        return _value;
    }

    /**
     * 識別属性を文字列で取得します。<br>
     * 
     * @return 識別属性を表す文字列
     */
    public String getName() {
        String typeStr = _type.getName();
        String valueStr = _value;

        // Prefers the short name, e.g. 'cn' over 'commonName'; types without one use the long
        // name.
        if (_type.getShortName() != null) {
            typeStr = _type.getShortName();
        }

        // Quotes the whole value when it holds a space or any of the listed special characters,
        // and inside the quotes escapes only '"' and '\'. 'a,b' gives cn="a,b" and 'say "hi"'
        // gives cn="say \"hi\"", which the String constructor parses back to the same value. An
        // empty value stays unquoted as 'cn='.
        if (((valueStr.indexOf('\\') >= 0)
                || (valueStr.indexOf(',') >= 0) || (valueStr.indexOf('=') >= 0)
                || (valueStr.indexOf('+') >= 0) || (valueStr.indexOf('<') >= 0)
                || (valueStr.indexOf('>') >= 0) || (valueStr.indexOf('#') >= 0)
                || (valueStr.indexOf(';') >= 0) || (valueStr.indexOf('"') >= 0)
                || (valueStr.indexOf(' ') >= 0))) {
            // エスケープが必要な場合
            StringBuilder sb = new StringBuilder();

            sb.append('"');

            for (int i = 0; i < valueStr.length(); i++) {
                if ((valueStr.charAt(i) == '"') || (valueStr.charAt(i) == '\\')) {
                    sb.append('\\');
                    sb.append(valueStr.charAt(i));
                } else {
                    sb.append(valueStr.charAt(i));
                }
            }

            sb.append('"');

            valueStr = sb.toString();
        }

        return typeStr + "=" + valueStr;
    }

    /**
     * 識別属性をASN.1表記法の文字列で取得します。
     * 
     * @return 識別属性を表す文字列
     */
    public String getUniversalName() {
        StringBuilder sb = new StringBuilder();
        // Takes the value from getDerObject, so the hex carries the same string type that would be
        // encoded.
        ArrayList<DerObject> items = new ArrayList<DerObject>(((SequenceObject) getDerObject()).getItems());
        byte[] bytes = DerEncoder.encodeObject(items.get(1));

        sb.append(_type.getIdString());
        sb.append("=#");

        for (byte b : bytes) {
            // Upper-case, two digits per byte over the value's full DER encoding, tag and length
            // included; this is the form _parseHexValue reads back.
            sb.append(String.format("%02X", b));
        }

        return sb.toString();
    }

    /**
     * 識別属性を表すシーケンスを取得します。<br>
     * 
     * @return 識別属性を表すシーケンス
     */
    public DerObject getDerObject() {
        DerObject type = _type.getDerObject();
        DerObject value = null;

        // The original string type wins; otherwise emailAddress values are written as IA5String
        // and all others as UTF8String.
        if (_derValue != null) {
            value = _derValue;
        } else if (_type.equals(NameType.PKCS9_EMAIL)) {
            value = new Ia5StringObject(_value);
        } else {
            value = new Utf8StringObject(_value);
        }

        return new SequenceObject(type, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof NameAttribute)) {
            return false;
        }

        NameAttribute rhv = (NameAttribute) object;

        // Equality uses only the type OID and the value text, so an attribute read as
        // PrintableString equals one built from the same text.
        if (!_type.equals(rhv._type)) {
            return false;
        }

        if (!_value.equals(rhv._value)) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, keeping hash and equality consistent.
        return _type.hashCode() * 31 + _value.hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return this.getName();
    }
}

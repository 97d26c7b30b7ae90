/*
 * Represents an attribute type of a distinguished name as an object identifier held in an int
 * array, optionally with a long and a short name. A fixed table of well-known types backs two
 * lookups, one by name (long or short, case-insensitive) and one by OID. The String and DerObject
 * constructors use these lookups and then fill the fields through _init. Identity is the OID
 * alone: equals and hashCode ignore the names, so a type built from a DER OID equals the matching
 * constant. getDerObject and getIdString turn the ids back into an OID object or dotted text.
 */
package jp.ixvidor.util.x509;

import java.util.Arrays;

import jp.ixvidor.util.der.DerObject;
import jp.ixvidor.util.der.object.ObjectIdentifierObject;

/**
 * 識別名の種別を管理するクラスです。<br>
 * 
 * 識別名の種別に割り当てられた名前は以下の規格を参考にしています。<br>
 * <ul>
 * <li>DCE(The Open Group Technical Standard, DCE 1.1, RPC)</li>
 * <li>ITU-T(ISO/IEC 9594-6 Information technology -- Open Systems Interconnection -- The Directory: Selected attribute types)</li>
 * <li>RFC1779(A String Representation of Distinguished Names)</li>
 * <li>RFC1274(The COSINE and Internet X.500 Schema)</li>
 * <li>RFC2256(A Summary of the X.500(96) User Schema for use with LDAPv3)</li>
 * <li>RFC3280(Internet X.509 Public Key Infrastructure Certificate and Certificate Revocation List (CRL) Profile)</li>
 * </ul>
 */
public class NameType {

    /** ドメインコンポーネント(DC) */
    public static final NameType DOMAIN_COMPONENT =
            new NameType("domainComponent", "dc", 0, 9, 2342, 19200300, 100, 1, 25);

    /** 国名(C) */
    public static final NameType COUNTRY_NAME =
            new NameType("countryName", "c", 2, 5, 4, 6);

    /** 州・地方政府名(ST) */
    public static final NameType STATE_OR_PROVINCE_NAME =
            new NameType("stateOrProvinceName", "st", 2, 5, 4, 8);

    /** 地域名(L) */
    public static final NameType LOCALITY_NAME =
            new NameType("localityName", "l", 2, 5, 4, 7);

    /** 組織名(O) */
    public static final NameType ORGANIZATION_NAME =
            new NameType("organizationName", "o", 2, 5, 4, 10);

    /** 組織単位名(OU) */
    public static final NameType ORGANIZATION_UNIT_NAME =
            new NameType("organizationUnitName", "ou", 2, 5, 4, 11);

    /** ファーストネーム+ミドルネーム+ファミリネーム(CN) */
    public static final NameType COMMON_NAME =
            new NameType("commonName", "cn", 2, 5, 4, 3);

    /** フルネーム(name) */
    public static final NameType NAME =
            new NameType("name", null, 2, 5, 4, 41);

    /** ファーストネーム(GN) */
    public static final NameType GIVEN_NAME =
            new NameType("givenName", null, 2, 5, 4, 42);

    /** ファミリネーム(SN) */
    public static final NameType SURNAME =
            new NameType("surname", null, 2, 5, 4, 4);

    /** ファーストネームとミドルネームの頭文字(initials) */
    public static final NameType INITIALS =
            new NameType("initials", null, 2, 5, 4, 45);

    /** 修飾子(DNQ) */
    public static final NameType DN_QUALIFIER =
            new NameType("dnQualifier", "dnq", 2, 5, 4, 46);

    /** 世代識別子(generationQualifier) */
    public static final NameType GENERATION_QUALIFIER =
            new NameType("generationQualifier", null, 2, 5, 4, 44);

    /** シリアル番号(serialNumber) */
    public static final NameType SERIAL_NUMBER =
            new NameType("serialNumber", null, 2, 5, 4, 5);

    /** 肩書き(T) */
    public static final NameType TITLE =
            new NameType("title", null, 2, 5, 4, 12);

    /** メールアドレス(PKCS-9) */
    public static final NameType PKCS9_EMAIL =
            new NameType("emailAddress", null, 1, 2, 840, 113549, 1, 9, 1);

    /** 識別名の種別の配列 */
    private static final NameType[] _TYPES = {
            NameType.DOMAIN_COMPONENT,
            NameType.COUNTRY_NAME,
            NameType.STATE_OR_PROVINCE_NAME,
            NameType.LOCALITY_NAME,
            NameType.ORGANIZATION_NAME,
            NameType.ORGANIZATION_UNIT_NAME,
            NameType.COMMON_NAME,
            NameType.NAME,
            NameType.GIVEN_NAME,
            NameType.SURNAME,
            NameType.INITIALS,
            NameType.DN_QUALIFIER,
            NameType.GENERATION_QUALIFIER,
            NameType.SERIAL_NUMBER,
            NameType.TITLE,
            NameType.PKCS9_EMAIL
    };

    /**
     * 識別名の種別を名前または短い名前から検索します。<br>
     * 
     * @param name 識別名の種別の名前
     * @return 識別名の種別（無かった場合は<b>null</b>）
     */
    private static NameType _searchType(String name) {
        // Linear scan in table order; for each type the long name is tried before the short name,
        // and the first hit wins. 'CN' or 'commonName' in any case gives COMMON_NAME; types with a
        // null short name match only by long name.
        for (NameType type : _TYPES) {
            if (type.getName().equalsIgnoreCase(name)) {
                return type;
            } else if ((type.getShortName() != null) && type.getShortName().equalsIgnoreCase(name)) {
                return type;
            }
        }

        return null;
    }

    /**
     * 識別名の種別を識別子から検索します。<br>
     * 
     * @param ids 識別子
     * @return 識別名の種別（無かった場合は<b>null</b>）
     */
    private static NameType _searchType(int... ids) {
        for (NameType type : _TYPES) {
            // Passing an int[] resolves to equals(int...) rather than equals(Object), because
            // int[] is the more specific parameter type; the match is by exact OID.
            if (type.equals(ids)) {
                return type;
            }
        }

        return null;
    }

    /** 識別名の種別 */
    private int[] _ids = null;

    /** 識別名の種別の名前 */
    private String _name = null;

    /** 識別名の種別の短い名前(仕様に短い名前が無い場合は<b>null</b>) */
    private String _shortName = null;

    /**
     * 識別名の種別を作成します。<br>
     * 
     * @param name 識別名の種別の名前
     * @param shortName 識別名の種別の短い名前
     * @param ids 識別名の種別
     */
    public NameType(String name, String shortName, int... ids) {
        // Used for the constants; _init copies the ids, so the caller's array can change later
        // without affecting this type.
        _init(name, shortName, ids);
    }

    /**
     * 識別名の種別を作成します。<br>
     * 
     * @param name 識別名の種別の名前
     * @param ids 識別名の種別
     */
    public NameType(String name, int... ids) {
        _init(name, null, ids);
    }

    /**
     * 識別名の種別を作成します。<br>
     * 
     * @param ids 識別名の種別
     * @todo 実装してない
     */
    public NameType(int... ids) {
        throw new UnsupportedOperationException("not implemented");
    }

    /**
     * 識別名の種別を作成します。<br>
     * 
     * @param name 識別名(OIDでも良い)
     * @throws NameException
     */
    public NameType(String name) throws NameException {
        NameType type = null;

        // A leading digit selects OID text. The length check lets an empty string fall through to
        // the name lookup, which finds nothing and throws.
        if ((name.length() > 0) && Character.isDigit(name.charAt(0))) {
            // OIDが指定された場合
            for (int i = 0; i < name.length(); i++) {
                if (!Character.isDigit(name.charAt(i)) && (name.charAt(i) != '.')) {
                    throw new NameException(name);
                }
            }

            String[] names = name.split("\\.");

            int[] ids = new int[names.length];

            for (int i = 0; i < names.length; i++) {
                ids[i] = Integer.parseInt(names[i]);
            }

            type = _searchType(ids);
        } else {
            // OIDでないが指定された場合
            type = _searchType(name);
        }

        // Only types in the table are accepted from text; an unknown OID or name throws
        // NameException with the input as its message.
        if (type == null) {
            throw new NameException(name);
        }

        // Copies the matched constant's fields rather than sharing its id array.
        _init(type.getName(), type.getShortName(), type.getIds());
    }

    /**
     * 識別名の種別をDER前駆表記で作成します。<br>
     * 
     * @param object DER前駆表記形式の識別名
     * @exception X509Exception
     */
    public NameType(DerObject object) throws X509Exception {
        if (!(object instanceof ObjectIdentifierObject)) {
            throw new X509Exception("this is not x509 certificate");
        }

        ObjectIdentifierObject oid = (ObjectIdentifierObject) object;
        NameType nameType = _searchType(oid.getValue());

        if (nameType != null) {
            _init(nameType.getName(), nameType.getShortName(), nameType.getIds());
        } else {
            // OIDs outside the table are still accepted, with a null name and short name; toString
            // then falls back to the dotted form.
            _init(null, null, oid.getValue());
        }
    }

    /**
     * 初期化を行います。<br>
     * 
     * @param name 識別名の種別の名前
     * @param shortName 識別名の種別の短い名前
     * @param ids 識別名の種別
     */
    private void _init(String name, String shortName, int... ids) {
        // Copying the ids keeps this type's identity independent of the array passed in.
        _ids = new int[ids.length];
        _name = name;
        _shortName = shortName;
        System.arraycopy(ids, 0, _ids, 0, ids.length);
    }

    /**
     * 識別子を取得します。
     * 
     * @return 識別子
     */
    public int[] getIds() {
        // Returns the internal array itself, not a copy, so writing into it changes this type's
        // equality and hash.
        return _ids;
    }

    /**
     * 識別名の種別の名前を取得します。
     * 
     * @return 識別名の種別の名前
     */
    public String getName() {
        return _name;
    }

    /**
     * 識別名の種別の短い名前を取得します。<br>
     * この識別名の種別に短い名前が無い場合は<b>null</b>が返ります。<br>
     * 
     * @return 識別名の種別の短い名前（短い名前が無い場合は<b>null</b>）
     */
    public String getShortName() {
        return _shortName;
    }

    /**
     * DER前駆表記形式の識別名を取得します。<br>
     * 
     * @return 識別名
     */
    public DerObject getDerObject() {
        return new ObjectIdentifierObject(_ids);
    }

    /**
     * 識別名の種別をドットで区切られたOID形式で取得します。<br>
     * 
     * @return ドットで区切られたOID形式の種別
     */
    public String getIdString() {
        StringBuilder sb = new StringBuilder();

        for (int id : _ids) {
            sb.append(id);
            sb.append(".");
        }

        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }

        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof NameType) {
            // Delegates to equals(int...), so only the ids are compared and differing names do not
            // matter.
            return this.equals(((NameType) object).getIds());
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashes the ids only, matching equals.
        return Arrays.hashCode(_ids);
    }

    /**
     * 識別子が一致しているかを判定します。<br>
     * 
     * @param ids 判定する識別子
     * @return 一致していれば<b>true</b>、そうで無ければ<b>false</b>
     */
    public boolean equals(int... ids) {
        // Arrays of different length never match; otherwise every element must be equal.
        if (_ids.length != ids.length) {
            return false;
        }

        for (int i = 0; i < _ids.length; i++) {
            if (_ids[i] != ids[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Types built from an unknown OID have no name, so the dotted OID is shown instead.
        if (_name != null) {
            return this.getName();
        } else {
            return this.getIdString();
        }
    }

}

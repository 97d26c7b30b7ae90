/*
 * Represents a distinguished name as an ordered list of NameAttribute entries. It is built either
 * by splitting a DN string on commas that are neither quoted nor escaped, or from a DER sequence
 * of SETs, taking the first attribute of each SET. getDerObject writes each attribute in a SET of
 * its own. The getters return the value of the first attribute of a type, and equality ignores
 * order and also accepts an X500Principal by parsing its RFC 2253 form.
 */
package jp.ixvidor.util.x509;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;

import javax.security.auth.x500.X500Principal;

import jp.ixvidor.util.der.DerObject;
import jp.ixvidor.util.der.object.SequenceObject;
import jp.ixvidor.util.der.object.SetObject;

public class Name implements Principal {
	private ArrayList<NameAttribute> _attributes = new ArrayList<NameAttribute>();

	public Name(String name) throws NameException {
		Collection<String> items = _parseName(name);

		for (String item : items) {
			_attributes.add(new NameAttribute(item));
		}
	}

	private Collection<String> _parseName(String dn) {
		ArrayList<String> list = new ArrayList<String>();
		boolean escape = false;
		boolean quote = false;

		for (int i = 0; i < dn.length(); i++) {
			// An escaped character is skipped, so a backslash-escaped comma never splits the name.
			if (escape) {
				escape = false;
				continue;
			}

			// Inside quotes only a backslash or a closing quote matters, so quoted commas stay
			// within the item.
			if (quote) {
				if (dn.charAt(i) == '\\') {
					escape = true;
				}
				else if (dn.charAt(i) == '"') {
					quote = false;
				}
				continue;
			}

			// For example, CN=a\,b,O=x splits here into CN=a\,b and O=x, and items keep their
			// backslashes.
			if (dn.charAt(i) == ',') {
				list.add(dn.substring(0, i));
				dn = dn.substring(i + 1);
				i = 0;
			}
			else if (dn.charAt(i) == '\\') {
				escape = true;
			}
			else if (dn.charAt(i) == '"') {
				quote = true;
			}
		}

		// The last part, or the whole string when there is no separator, is always added, so empty
		// input gives one empty item.
		list.add(dn);

		return list;
	}

	public Name(DerObject derObject) throws X509Exception {
		if (!(derObject instanceof SequenceObject)) {
			throw new X509Exception("this is not x509 certificate");
		}

		ArrayList<DerObject> lowerItems = new ArrayList<DerObject>(((SequenceObject) derObject).getItems());

		for (DerObject lowerItem : lowerItems) {
			if (!(lowerItem instanceof SetObject)) {
				throw new X509Exception("this is not x509 certificate");
			}

			ArrayList<DerObject> upperItems = new ArrayList<DerObject>(((SetObject) lowerItem).getItems());

			// An empty SET is rejected, and attributes after the first in a SET are not kept.
			if (upperItems.size() < 1) {
				throw new X509Exception("this is not x509 certificate");
			}

			_attributes.add(new NameAttribute(upperItems.get(0)));
		}
	}

	public DerObject getDerObject() {
		ArrayList<DerObject> lowerItems = new ArrayList<DerObject>();

		for (NameAttribute attribute : _attributes) {
			// One SET per attribute, so a multi-valued RDN read from DER is written back as
			// separate RDNs.
			lowerItems.add(new SetObject(attribute.getDerObject()));
		}

		return new SequenceObject(lowerItems);
	}

	/**
	 * Returns the first attribute of the type in list order, or null when none matches.
	 */
	public String getValue(NameType type) {
		for (NameAttribute attribute : _attributes) {
			if (attribute.getType().equals(type)) {
				return attribute.getValue();
			}
		}

		return null;
	}

	public String getCountry() {
		return getValue(NameType.COUNTRY_NAME);
	}

	public String getState() {
		return getValue(NameType.STATE_OR_PROVINCE_NAME);
	}

	public String getLocality() {
		return getValue(NameType.LOCALITY_NAME);
	}

	public String getOrganization() {
		return getValue(NameType.ORGANIZATION_NAME);
	}

	public String getOrganizationUnit() {
		return getValue(NameType.ORGANIZATION_UNIT_NAME);
	}

	public String getCommonName() {
		return getValue(NameType.COMMON_NAME);
	}

	public String getEmailAddress() {
		return getValue(NameType.PKCS9_EMAIL);
	}

	@Override
	public String getName() {
		StringBuilder sb = new StringBuilder();

		for (NameAttribute attribute : _attributes) {
			// Attributes are joined with commas and no spaces.
			sb.append(attribute.getName());
			sb.append(",");
		}

		if (sb.length() > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}

		return sb.toString();
	}

	public String getUniversalName() {
		StringBuilder sb = new StringBuilder();

		for (NameAttribute attribute : _attributes) {
			sb.append(attribute.getUniversalName());
			sb.append(",");
		}

		if (sb.length() > 0) {
			sb.delete(sb.length() - 1, sb.length());
		}

		return sb.toString();
	}

	@Override
	public boolean equals(Object object) {
		Name name;

		if (object instanceof Name) {
			name = (Name) object;
		}
		else if (object instanceof X500Principal) {
			try {
				// An X500Principal is compared through its RFC 2253 string; if that string cannot
				// be parsed, the two are not equal.
				name = new Name(((X500Principal) object).getName("RFC2253"));
			}
			catch (NameException ex) {
				return false;
			}
		}
		else {
			return false;
		}

		// Equal sizes plus containment ignore order, so CN=a,O=b equals O=b,CN=a under
		// NameAttribute equality.
		if (_attributes.size() != name._attributes.size()) {
			return false;
		}

		for (int i = 0; i < _attributes.size(); i++) {
			if (!name._attributes.contains(_attributes.get(i))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Order is ignored here as in equals.
	 */
	@Override
	public int hashCode() {
		int hash = 0;

		for (NameAttribute attribute : _attributes) {
			// Summing is independent of order, which keeps the hash consistent with the order-free
			// equals between Names.
			hash += attribute.hashCode();
		}

		return hash;
	}

	@Override
	public String toString() {
		return getName();
	}
}

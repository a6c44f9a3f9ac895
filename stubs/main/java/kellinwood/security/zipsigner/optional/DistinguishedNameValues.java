/*
 * Builds a BouncyCastle X500Name from the parts that were set, skipping null ones, always in the
 * order C, O, OU, CN.
 */
package kellinwood.security.zipsigner.optional;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * Stand-in for kellinwood's zipsigner library (no registry serves it): the parts of a
 * certificate's subject name.
 */
public class DistinguishedNameValues {

	private String commonName;
	private String organizationalUnit;
	private String organization;
	private String country;

	public void setCommonName(String value) { commonName = value; }

	public void setOrganizationalUnit(String value) { organizationalUnit = value; }

	public void setOrganization(String value) { organization = value; }

	public void setCountry(String value) { country = value; }

	X500Name toName() {
		X500NameBuilder name = new X500NameBuilder(BCStyle.INSTANCE);
		if (country != null) name.addRDN(BCStyle.C, country);
		if (organization != null) name.addRDN(BCStyle.O, organization);
		if (organizationalUnit != null) name.addRDN(BCStyle.OU, organizationalUnit);
		if (commonName != null) name.addRDN(BCStyle.CN, commonName);
		return name.build();
	}
}

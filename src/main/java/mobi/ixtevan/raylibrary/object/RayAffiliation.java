/*
 * Pub-sub affiliation that also carries a user ID and writes it as the jid attribute. toXML builds
 * a self-closing element named by getElementName, for example <name jid='u1'
 * affiliation='owner'/>. The nodeId passed to the superclass is not written by this toXML.
 */
package mobi.ixtevan.raylibrary.object;

import org.jivesoftware.smackx.pubsub.Affiliation;

public class RayAffiliation extends Affiliation {

	private String userID;

	public RayAffiliation(String nodeId, Type type, String userID) {
		super(nodeId, type);
		this.userID=userID;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<");
		buf.append(getElementName());
		appendAttribute(buf, "jid", userID);
		appendAttribute(buf, "affiliation", type.toString());
		buf.append("/>");
		return buf.toString();
	}

	/**
	 * Appends " attribute='value'" with no escaping; a null value is written as the text null by
	 * StringBuilder.
	 */
	private void appendAttribute(StringBuilder buf, String attribute, String value) {
		buf.append(" ").append(attribute).append("='").append(value).append("'");
	}

}

/*
 * Renders a pubsub affiliations element that carries a node attribute and a list of RayAffiliation
 * entries. If the list is null or empty, toXML returns the parent's output. Otherwise it writes
 * the element itself, naming the node and appending each entry's own XML in list order.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.Collections;
import java.util.List;

import org.jivesoftware.smackx.pubsub.AffiliationsExtension;

public class RayAffiliationsExtension extends AffiliationsExtension {
    private String nodeID = "";

    public RayAffiliationsExtension() {
        super();
    }

    public RayAffiliationsExtension(List<RayAffiliation> items, String nodeID) {
        this.nodeID = nodeID;
        this.items = items;
    }

    /**
     * This starts as an empty list, so toXML uses the parent output until the two-argument
     * constructor supplies entries.
     */
    protected List<RayAffiliation> items = Collections.emptyList();

    public List<RayAffiliation> getRayAffiliations() {
        return items;
    }

    @Override
    public CharSequence toXML() {
        if (items == null || items.size() == 0) {
            return super.toXML();
        }

        StringBuilder builder = new StringBuilder();
        builder.append("<");
        builder.append(getElementName() + " node=\"" + nodeID + "\"");
        builder.append(">");

        for (RayAffiliation affiliation : items) {
            builder.append(affiliation.toXML());
        }

        builder.append("</").append(getElementName()).append(">");

        return builder.toString();
    }


}

/*
 * Holds a discussion thread's id, node name and channel flag, read from an org.json object.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONObject;

public class DiscussionThread extends RayBaseObject {

	private static final long serialVersionUID = -980184098437357425L;
	private int id;
	private String nodeName;
	private boolean isChannel;

	public DiscussionThread(JSONObject obj) {

		this.id = obj.optInt("id");
		this.nodeName = obj.optString("node_name");
		// Any non-zero is_channel value, not just 1, marks a channel; a missing key reads as 0 and
		// so as not a channel.
		this.isChannel = obj.optInt("is_channel") == 0 ? false : true;
	}

	public int getId() {

		return id;
	}

	public String getNodeName() {

		return nodeName;
	}

	public boolean isChannel() {

		return isChannel;
	}
}

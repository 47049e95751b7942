/*
 * Holds one group conversation. The constructor takes its node ID and title, and reads the avatar
 * URLs, admin, domain, feature, icon index, redirect text and expiry from a JSON object. A group
 * is marked as a discussion when the feature name read there is non-empty, though setDiscussion
 * can change that later. updateInfoWithGroup refreshes an existing group from a newer copy.
 * Per-user flags are kept in a map that is built on first use.
 */
package mobi.ixtevan.raylibrary.object.chat;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

/**
 * Model object for Group conversations.
 */
public class Group extends RayBaseObject {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = -1035948669624924956L;
    private ArrayList<String> participants;
    private String imgAvatarLg;
    private String imgAvatarSm;
    private String domainID;
	private String adminJID;
	private String nodeID, title, featureName, featureEntityID, expiryDate;
	private int iconIndex;
	/**
	 * Final, so it is set once in the constructor and updateInfoWithGroup leaves it unchanged.
	 */
	private final String redirectText;
	private boolean isDiscussion, isChannel, isNotMember;
	private HashMap<String, String> userFlags;

	public void setParticipants(ArrayList<String> participants) {
		this.participants = participants;
	}

	public Group(String nodeID, String title, JSONObject o) {
		super();
		// Starts as an empty list, so getParticipants stays non-null unless setParticipants is
		// given null.
		participants = new ArrayList<>();
		this.nodeID = nodeID;
		this.title = title;

		imgAvatarLg = o.optString("image_url");
		imgAvatarSm = o.optString("thumbnail_url");
		adminJID = o.optString("admin_jid");
		domainID = o.optString("domain_id");
		featureName = o.optString("feature_name");
		featureEntityID = o.optString("feature_entity_id");
		iconIndex = o.optInt("style_type_id");
		redirectText = o.optString("display_redirect_text");
		expiryDate = o.optString("expiry_date");
		isDiscussion = !featureName.isEmpty();
	}

    /**
     * @return node ID
     */
    public String getNodeID() {
        return nodeID;
    }

    public String getTitle() {
    	return title;
    }

    public String getDomainID() { return domainID; }

    /**
     * @return url of the large avatar image
     */
    public String getImgAvatarLg() {
        return imgAvatarLg;
    }

    public String getImgAvatarSm() {
        return imgAvatarSm;
    }

    public String getAdminJID() {
		return adminJID;
	}

	public String getFeatureName() {
		return featureName;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public ArrayList<String> getParticipants() {
        return participants;
    }

	public void setDiscussion(boolean discussion) {
		isDiscussion = discussion;
	}

	public boolean isDiscussion() {
		return isDiscussion;
	}

	public String getFeatureEntityID() {
		return featureEntityID;
	}

	public int getIconIndex() {
		return iconIndex;
	}

	public String getRedirectText() {
		return redirectText;
	}

	/**
	 * Copies the display and membership fields from g, but keeps this group's node ID, domain ID,
	 * redirect text and user flags.
	 */
	public void updateInfoWithGroup(Group g) {
		this.title = g.title;
		this.imgAvatarLg = g.getImgAvatarLg();
		this.imgAvatarSm = g.getImgAvatarSm();
		this.adminJID = g.getAdminJID();
		this.expiryDate = g.getExpiryDate();
		this.isDiscussion = g.isDiscussion();
		// A null participant list in g keeps the current list rather than clearing it.
		if (g.getParticipants() != null) {
			this.participants = g.getParticipants();
		}
		this.isNotMember = g.isNotMember();
		this.isChannel = g.isChannel();
		this.iconIndex = g.getIconIndex();
		this.featureEntityID = g.getFeatureEntityID();
		this.featureName = g.getFeatureName();
	}

	public boolean isNotMember() {
		return isNotMember;
	}

	public void setNotMember(boolean notMember) {
		isNotMember = notMember;
	}

	public void setAdminJID(String adminJID) {
		this.adminJID = adminJID;
	}

	/**
	 * A null flag removes the key, so passing null clears that user's flag; the map is created on
	 * the first call, even when that call only removes.
	 */
	public void addFlagToUser(String key, String flag){
    	if (userFlags == null)
    		userFlags = new HashMap<>();
    	if (flag == null)
    		userFlags.remove(key);
    	else
    		userFlags.put(key, flag);
	}

	/**
	 * Null until addFlagToUser has been called at least once.
	 */
	public HashMap<String, String> getUserFlags() {
		return userFlags;
	}

	public void setIsChannel(boolean isChannel) {
		this.isChannel = isChannel;
	}

	public boolean isChannel() {
		return isChannel;
	}
}

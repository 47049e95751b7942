/*
 * Parses a news article from JSON. Scalar fields have the literal "null" turned into empty
 * strings, followed by nested tags, an optional banner, an optional discussion-thread node name
 * and attachments. Every constructor creates the attachments list, so getAttachments is never
 * null. Only the JSON constructor creates tags, and getTagsStrings needs that list.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;
import mobi.ixtevan.raylibrary.features.cards.objects.Attachment;

import org.json.JSONException;

public class NewsItem extends RayBaseObject {

	private static final long serialVersionUID = -1711261769164904016L;
	private String id = "";
	private int order = 0;
	private int active;
	private int countryId;
	private int approved;

	private String imageThumbnail = "";
	private String imageMain = "";
	private String title = "";
	private String author = "";
	private String descriptionShort = "";
	private String description = "";
	private String date = "";
	private int municipalityId;
	private int showHome;
	private boolean isBanner = false;
	private ArrayList<NewsTag> tags;
	private NewsItemBanners banners;
	private String discussionNodeID;

	private ArrayList<Attachment> attachments;

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	public NewsItemBanners getBanners() {
		return banners;
	}

	public int getShowHome() {
		return showHome;
	}

	public void setShowHome(int showHome) {
		this.showHome = showHome;
	}

	public int getMunicipalityId() {
		return municipalityId;
	}

	public String getId() {
		return id;
	}

	public int getOrder() {
		return order;
	}

	public int getActive() {
		return active;
	}

	public int getApproved() {
		return approved;
	}

	public String getImageThumbnail() {
		return imageThumbnail;

	}

	public String getImageMain() {
		return imageMain;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getDescriptionShort() {
		return descriptionShort;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	public boolean isBanner() {
		return isBanner;
	}

	public int getCountryId() {
		return countryId;
	}


	public NewsItem(String imageMain) {
		super();
		this.imageMain = imageMain;
		this.attachments = new ArrayList<Attachment>();

	}
	public NewsItem() {
		super();
		this.attachments = new ArrayList<Attachment>();

	}
	public NewsItem(JSONObject obj) throws JSONException {
		super();
		this.attachments = new ArrayList<Attachment>();

		id = (obj.optString("id").equals("null") ? "" : obj.optString("id"));
		order = obj.optInt("order",0);
		isBanner = obj.optBoolean("is_banner");
		countryId = obj.optInt("country_id");
		active = obj.optInt("active");
		approved = obj.optInt("approved");
		imageThumbnail = obj.optString("image_thumbnail").equals("null") ? "" : obj.optString("image_thumbnail");
		imageMain = obj.optString("image_main").equals("null") ? "" : obj.optString("image_main");
		title = (obj.optString("title").equals("null") ? "" : obj.optString("title"));
		author = obj.optString("author_name");
		descriptionShort = obj.optString("description_short").equals("null") ? "" : obj.optString("description_short");
		description = (obj.optString("description").equals("null") ? "" : obj.optString("description"));
		date = (obj.optString("date").equals("null")) ? "" : obj.optString("date");
		municipalityId = obj.optInt("municipality_id");
		showHome = obj.optInt("show_home");

		JSONArray tagsObj = obj.optJSONArray("tags");
		tags = new ArrayList<NewsTag>();
		// The null check sits in the loop condition, so a missing tags array leaves an empty list.
		for (int i = 0; tagsObj != null && i < tagsObj.length(); i++) {
			tags.add(new NewsTag(tagsObj.optJSONObject(i)));
		}
		// banners stays null when "banner" is missing or is not an object, so callers check
		// getBanners before use.
		if(obj.optJSONObject("banner")!=null){
			banners = new NewsItemBanners(obj.optJSONObject("banner"));
		}

		// The node name is taken only when create_discussion_thread reads as the string "1" and a
		// discussion_thread object exists; otherwise discussionNodeID stays null.
		if(obj.optString("create_discussion_thread").equals("1") && obj.optJSONObject("discussion_thread")!=null){
			discussionNodeID = obj.optJSONObject("discussion_thread").optString("node_name");
		}
		if (obj.has("attachments")) {
			// This local variable shadows the banners field; it holds the attachments array, and
			// the field is not touched here.
			JSONArray banners = obj.optJSONArray("attachments");

			for (int i = 0; i < banners.length(); i++) {
				Attachment a = new Attachment(banners.optJSONObject(i));
				attachments.add(a);

			}
		}
	}

	/**
	 * Maps each tag to its name in list order. It throws NullPointerException when tags is null,
	 * as on items built by the two non-JSON constructors.
	 */
	public List<String> getTagsStrings() {
		List<String> result = new ArrayList<>();
		for (NewsTag tag : tags) {
			result.add(tag.getName());
		}
		return result;
	}

	public ArrayList<NewsTag> getTags() {
		return tags;
	}
	
	
	public String getDiscussionNodeID() {
		return discussionNodeID;
	}

}

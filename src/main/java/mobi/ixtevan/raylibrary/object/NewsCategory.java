/*
 * Parses a news category and its embedded news items from JSON. It also carries UI state flags
 * (selected, tab clicked, content loaded) that callers change after construction. News items are
 * built one at a time, and an item that throws JSONException is skipped with a stack trace while
 * the rest still load. has_more is read last and defaults to false.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class NewsCategory extends RayBaseObject {

	private static final long serialVersionUID = -5173682242876192517L;
	private int id = 0;
	private int municipalityId = 0;
	private int order = 0;
	private String type = "";
	private int active = 0;
	private String title = "";
	/**
	 * Starts empty and stays empty when "news" is absent, so getNews never returns null.
	 */
	private ArrayList<NewsItem> news = new ArrayList<NewsItem>();
	public boolean selected;
	private boolean tabClicked = false;
	private boolean flagContentLoaded = false;
	private boolean hasMore = false;

	public boolean isFlagContentLoaded() {
		return flagContentLoaded;
	}

	public void setFlagContentLoaded(boolean flagContentLoaded) {
		this.flagContentLoaded = flagContentLoaded;
	}

	public int getId() {
		return id;
	}
	
	

	public boolean isHasMore() {
		return hasMore;
	}

	public boolean isTabClicked() {
		return tabClicked;
	}

	public void setTabClicked(boolean tabClicked) {
		this.tabClicked = tabClicked;
	}

	public int getMunicipalityId() {
		return municipalityId;
	}

	public int getOrder() {
		return order;
	}

	public String getType() {
		return type;
	}

	public int getActive() {
		return active;
	}

	public String getTitle() {
		return title;
	}


	public ArrayList<NewsItem> getNews() {
		return news;
	}

	public NewsCategory(JSONObject obj) {
		super();

		id = obj.optInt("id");
		municipalityId = obj.optInt("municipality_id");
		order = obj.optInt("order",0);
		type = obj.optString("type");
		active = obj.optInt("active");

		// The literal text "null" is mapped to an empty string, so the title never shows that
		// word.
		title = obj.optString("title").equals("null") ? "" : obj.optString("title");

		JSONArray newsArray = obj.optJSONArray("news");
		if (newsArray != null) {
			for (int i = 0; i < newsArray.length(); i++) {
				// Each item has its own try block, so one failing element does not stop the loop.
				try {
					news.add(new NewsItem(newsArray.optJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		hasMore = obj.optBoolean("has_more",false);
	}
}

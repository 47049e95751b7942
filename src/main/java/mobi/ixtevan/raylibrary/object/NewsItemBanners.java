/*
 * Holds a news item's banner read from a JSON object: the linked news id, banner image, target URL
 * and display duration. Missing keys fall back to the opt defaults, with 0 for the numbers, and no
 * value is checked.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class NewsItemBanners extends RayBaseObject{
	private static final long serialVersionUID = 3697996776566898543L;
	private int newsId;
	private String imageBanner;
	private String url;
	private int duration;
	public NewsItemBanners(JSONObject obj) {
		super();
		newsId = obj.optInt("news_id");
		imageBanner = obj.optString("image_banner");
		url = obj.optString("url");
		duration = obj.optInt("duration");
	}
	public int getNewsId() {
		return newsId;
	}
	public String getImageBanner() {
		return imageBanner;
	}
	public String getUrl() {
		return url;
	}
	public int getDuration() {
		return duration;
	}
}

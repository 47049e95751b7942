/*
 * Parses news responses, which carry either a page of news items or a list of categories, plus
 * optional banner items and paging values. handleSuccess fills news, newsCategories and bannerNews
 * from the inherited response, together with total, currentPage, lastPage and hasMore.
 * setBannerNews is a separate step a caller can run after a response: it adds, from that
 * response's news array, only the items whose municipality id matches. news is cleared on each
 * success, bannerNews only when new banners arrive, and newsCategories never.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.NewsCategory;
import mobi.ixtevan.raylibrary.object.NewsItem;

import org.json.JSONException;

public class NewsCategoriesHandler extends BaseHandler {

    ArrayList<NewsItem> bannerNews = new ArrayList<>();
    private ArrayList<NewsItem> news = new ArrayList<>();
    private ArrayList<NewsCategory> newsCategories = new ArrayList<>();
    int total;
    int currentPage;
    int lastPage;
    boolean hasMore = false;

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);
        // Clearing here means news only ever holds the latest page; newsCategories is not cleared,
        // so categories accumulate across responses.
        news.clear();
        if (this.response != null) {
            // News takes precedence: when a news array is present, categories in the same response
            // are not read.
            if (this.response.optJSONArray("news") != null) {
                JSONArray newsArray = this.response.optJSONArray("news");
                for (int i = 0; i < newsArray.length(); i++)
                    news.add(new NewsItem(newsArray.getJSONObject(i)));
            } else if (this.response.optJSONArray("categories") != null) {
                JSONArray categories = this.response.optJSONArray("categories");
                for (int i = 0; i < categories.length(); i++) {
                    newsCategories.add(new NewsCategory(categories.getJSONObject(i)));
                }
            }

            // Banner News
            if (this.response.optJSONArray("banners") != null) {
                // Cleared only when banners are present, so a response without them keeps the
                // earlier banners.
                bannerNews.clear();
                JSONArray banner = this.response.optJSONArray("banners");
                for (int i = 0; i < banner.length(); i++) {
                    bannerNews.add(new NewsItem(banner.getJSONObject(i)));
                }
            }

            // The paging values are read whichever branch ran above.
            hasMore = this.response.optBoolean("has_more");
            total = this.response.optInt("total");
            currentPage = this.response.optInt("current_page");
            lastPage = this.response.optInt("last_page");


        }
    }

    public boolean hasMore() {
        return hasMore;
    }

    public ArrayList<NewsItem> getNews() {
        return news;
    }

    public ArrayList<NewsItem> getBannerNews() {
        return bannerNews;
    }

    /**
     * Adds to bannerNews, without clearing it, each item of the response's news array whose
     * municipality id equals municipalityId, and refreshes hasMore. For example, ids 3, 5 and 3
     * with municipalityId 3 add two items. Does nothing while response is null.
     */
    public void setBannerNews(int municipalityId) {

        if (this.response != null) {
            this.hasMore = this.response.optBoolean("has_more");
            JSONArray banner = this.response.optJSONArray("news");
            if (banner != null) {
                for (int i = 0; i < banner.length(); i++) {
                    NewsItem newsItem = null;
                    // An item that throws JSONException is skipped after its stack trace is
                    // printed, and the loop goes on with the next one.
                    try {
                        newsItem = new NewsItem(banner.optJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (newsItem != null && newsItem.getMunicipalityId() == municipalityId) {
                        bannerNews.add(newsItem);
                    }
                }
            }

        }
    }

    public int getLastPage() {
        return lastPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns the same value as hasMore().
     */
    public boolean isHasMore() {
        return hasMore;
    }

    public ArrayList<NewsCategory> getNewsCategories() {
        return newsCategories;
    }
}

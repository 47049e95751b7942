/*
 * Builds a single NewsItem from the news object of a successful response; newsItem stays null when
 * that key is absent.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.NewsItem;

public class Newshandler extends BaseHandler {

    NewsItem newsItem ;




    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);

      if (response.has("news")){
          newsItem = new NewsItem(response.optJSONObject("news"));
      }
    }



    public NewsItem getNewsItem() {
        return newsItem;
    }
}

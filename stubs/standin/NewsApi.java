// Stand-in for the app's REST API, news: the categories, items and tags of seed.json "news", per domain, with the
// app's search, paging (News/GetNews), tag lists and single items. The category calls name no domain: they read the
// domain the user's app last synced (Features/Get).
package standin;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class NewsApi {

    /** items of a category in one page of News/GetNews (and in the first page GetNewsCategories gives) */
    static final int PAGE_SIZE = 2;

    private final ApiServer api;
    private final JsonArray categories;
    private final JsonArray items;
    private final JsonArray tags;

    NewsApi(ApiServer api) {
        this.api = api;
        JsonObject seed = api.seedJson.getAsJsonObject("news");
        categories = seed.getAsJsonArray("categories");
        items = seed.getAsJsonArray("items");
        tags = seed.getAsJsonArray("tags");
        api.route("v1/News/GetNewsCategories", true, this::getNewsCategories);
        api.route("v1/News/GetNews", true, this::getNews);
        api.route("v1/News/GetNewsByTag", true, this::getNewsByTag);
        api.route("v1/News/GetNewsItem", true, this::getNewsItem);
    }

    // simple_news=1: the domain's items; else its categories, each with its first page, and the banners
    private JsonObject getNewsCategories(Call call) throws ApiServer.Failure {
        String domainId = call.user.activeDomain;
        if (domainId == null || !call.user.domains.contains(domainId)) {
            throw new ApiServer.Failure(404, "DomainNotFoundException", "You are not a member of this community");
        }
        String search = call.str("search") == null ? "" : call.str("search").trim().toLowerCase();
        JsonObject response = new JsonObject();
        JsonArray banners = new JsonArray();
        for (JsonObject item : found(domainId, null, null, search)) {
            if (item.has("banner")) {
                banners.add(reply(item));
            }
        }
        response.add("banners", banners);
        if ("1".equals(call.str("simple_news"))) {
            response.add("news", replies(found(domainId, null, null, search)));
            return response;
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            List<JsonObject> news = found(domainId, category.get("id").getAsString(), null, search);
            if (category.get("domain_id").getAsString().equals(domainId) && !news.isEmpty()) {
                JsonObject reply = category.deepCopy();
                reply.add("news", replies(news.subList(0, Math.min(PAGE_SIZE, news.size()))));
                reply.addProperty("has_more", news.size() > PAGE_SIZE);
                list.add(reply);
            }
        }
        response.add("categories", list);
        return response;
    }

    // one page of a category's items
    private JsonObject getNews(Call call) throws ApiServer.Failure {
        String categoryId = call.require("category_id");
        JsonObject category = null;
        for (JsonElement element : categories) {
            if (element.getAsJsonObject().get("id").getAsString().equals(categoryId)) {
                category = element.getAsJsonObject();
            }
        }
        if (category == null || !call.user.domains.contains(category.get("domain_id").getAsString())) {
            throw new ApiServer.Failure(404, "NotFoundException", "This category does not exist");
        }
        int page = call.str("page") == null ? 1 : Integer.parseInt(call.str("page"));
        List<JsonObject> news = found(category.get("domain_id").getAsString(), categoryId, null, "");
        int lastPage = Math.max(1, (news.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int from = Math.min(news.size(), (page - 1) * PAGE_SIZE);
        JsonObject response = new JsonObject();
        response.add("news", replies(news.subList(from, Math.min(news.size(), from + PAGE_SIZE))));
        response.addProperty("has_more", page < lastPage);
        response.addProperty("total", news.size());
        response.addProperty("current_page", page);
        response.addProperty("last_page", lastPage);
        return response;
    }

    private JsonObject getNewsByTag(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonObject response = new JsonObject();
        response.add("news", replies(found(domainId, null, call.require("tag_id"), "")));
        return response;
    }

    private JsonObject getNewsItem(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        for (JsonObject item : found(domainId, null, null, "")) {
            if (item.get("id").getAsString().equals(call.require("entity_id"))) {
                JsonObject response = new JsonObject();
                response.add("news", reply(item));
                return response;
            }
        }
        throw new ApiServer.Failure(404, "NotFoundException", "This news item does not exist");
    }

    /** the domain's items, newest first, of the category and tag if named, whose title or text holds the search */
    private List<JsonObject> found(String domainId, String categoryId, String tagId, String search) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            String text = (item.get("title").getAsString() + " " + item.get("description").getAsString()).toLowerCase();
            if (item.get("domain_id").getAsString().equals(domainId) && text.contains(search)
                    && (categoryId == null || item.get("category_id").getAsString().equals(categoryId))
                    && (tagId == null || item.getAsJsonArray("tags").toString().contains("\"" + tagId + "\""))) {
                found.add(item);
            }
        }
        found.sort((a, b) -> Long.compare(seconds(b.get("date").getAsString()), seconds(a.get("date").getAsString())));
        return found;
    }

    /** a seed date "yyyy-MM-dd HH:mm" (UTC) in epoch seconds, as the app's dates are */
    static long seconds(String date) {
        return java.time.LocalDateTime.parse(date.replace(' ', 'T')).toEpochSecond(java.time.ZoneOffset.UTC);
    }

    private JsonArray replies(List<JsonObject> news) {
        JsonArray list = new JsonArray();
        for (JsonObject item : news) {
            list.add(reply(item));
        }
        return list;
    }

    /** an item as NewsItem reads it: date in seconds, tags as objects, the banner's image */
    private JsonObject reply(JsonObject item) {
        JsonObject reply = item.deepCopy();
        reply.addProperty("date", seconds(item.get("date").getAsString()));
        JsonArray list = new JsonArray();
        for (JsonElement tag : tags) {
            if (item.getAsJsonArray("tags").contains(tag.getAsJsonObject().get("id"))) {
                list.add(tag);
            }
        }
        reply.add("tags", list);
        if (item.has("banner")) {
            JsonObject banner = new JsonObject();
            banner.addProperty("news_id", item.get("id").getAsInt());
            banner.addProperty("image_banner", item.get("banner").getAsString());
            reply.add("banner", banner);
        }
        return reply;
    }
}

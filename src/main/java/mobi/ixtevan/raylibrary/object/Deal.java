/*
 * Holds one deal read from a JSON object into final fields exposed only through getters; nothing
 * is computed or checked, so every value is passed on as the payload gives it.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class Deal extends RayBaseObject{

    /**
     * Fixed stream version id; if deals are serialized, changing this value makes copies written
     * earlier unreadable.
     */
    private static final long serialVersionUID = 954916229874584425L;
    private final int id;
    private final String merchant;
    private final String title;
    private final String imageUrl;
    private final String imageThumbnail;
    private final String startTime;
    private final String endTime;
    private final String description;
    private final String urlLink;
    private final String phone;
    private final String promoCode;
    private final String qrCodeUrl;
    private final String state;
    private final String itemSort;

    public Deal(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");
        this.merchant = jsonObject.optString("merchant");
        this.title = jsonObject.optString("title");
        this.imageUrl = jsonObject.optString("image_url");
        this.imageThumbnail = jsonObject.optString("image_thumbnail");
        // Start and end times stay raw strings, so any ordering or expiry test must parse them
        // first.
        this.startTime = jsonObject.optString("start_time");
        this.endTime = jsonObject.optString("end_time");
        this.description = jsonObject.optString("description");
        this.urlLink = jsonObject.optString("url_link");
        this.phone = jsonObject.optString("phone");
        this.promoCode = jsonObject.optString("promo_code");
        this.qrCodeUrl = jsonObject.optString("qr_code_url");
        this.state = jsonObject.optString("state");
        // itemSort is kept as a string, so comparing two values with compareTo orders them as
        // text, putting "10" before "9".
        this.itemSort = jsonObject.optString("item_sort");
    }

    public int getId() {
        return id;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageThumbnail() {
        return imageThumbnail;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDescription() {
        return description;
    }

    public String getUrlLink() {
        return urlLink;
    }

    public String getPhone() {
        return phone;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public String getState() {
        return state;
    }

    public String getItemSort() {
        return itemSort;
    }
}

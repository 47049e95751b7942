/*
 * Read-only model of a form built from a JSON object: ids, feature name, image URL, name,
 * description, sort order, category, domain, deleted and publication flags, last update and
 * availability, each set once from fixed keys in the constructor.
 */
package mobi.ixtevan.raylibrary.features.forms;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class Form extends RayBaseObject {
    private static long serialVersionUID = -4879683273704139662L;

    /**
     * Kept as a String and read with optString, while the similar FormInfo reads the same "id" key
     * as an int.
     */
    private String id;
    private String featureID;
    private String featureName;
    private String imageUrl;
    private String name;
    private int sortItem;
    private int categoryId;
    private int domainId;
    private int isDeleted;
    private int lastUpdated;
    private int publicationState;
    private String description;
    private int availableTo;

    /**
     * Field names do not always match keys: item_sort fills sortItem and last_update fills
     * lastUpdated, so renames must follow the key names used here.
     */
    public Form(JSONObject jsonObject) {
        this.id = jsonObject.optString("id");
        this.featureID = jsonObject.optString("feature_id");
        this.featureName = jsonObject.optString("feature_name");
        this.imageUrl = jsonObject.optString("image_url");
        this.sortItem = jsonObject.optInt("item_sort");
        this.categoryId = jsonObject.optInt("category_id");
        // The domain id is an int here, while AttendanceSettings keeps its domain id as a String.
        this.domainId = jsonObject.optInt("domain_id");
        this.isDeleted = jsonObject.optInt("is_deleted");
        this.lastUpdated = jsonObject.optInt("last_update");
        this.publicationState = jsonObject.optInt("publication_state");
        this.availableTo = jsonObject.optInt("available_to");
        this.name = jsonObject.optString("name");
        this.description = jsonObject.optString("description");
    }

    public int getDomainId() {
        return domainId;
    }

    public int getSortItem() {
        return sortItem;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public int getLastUpdated() {
        return lastUpdated;
    }

    public String getId() {
        return id;
    }

    public String getFeatureID() {
        return featureID;
    }

    public String getFeatureName() {
        return featureName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getPublicationState() {
        return publicationState;
    }

    public int getAvailableTo() {
        return availableTo;
    }

    public int getCategoryId() {
        return categoryId;
    }
}

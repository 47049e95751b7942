/*
 * Read-only model of a form summary built from a JSON object with the same keys as Form, but with
 * the id and feature id read as ints. Each field is set once in the constructor and exposed only
 * through getters.
 */
package mobi.ixtevan.raylibrary.features.forms;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class FormInfo extends RayBaseObject {

    private int id;
    private int featureId;
    private String featureName;
    private String imageUrl;
    private String name;
    private String description;
    private int sortItem;
    private int categoryId;
    private int domainId;
    private int isDeleted;
    private int lastUpdate;
    private int publicationState;
    private int availableTo;

    public FormInfo(JSONObject jsonObject) {
        // Reads id and feature_id as ints, whereas Form keeps both keys as Strings, so code moving
        // values between the two types has to convert them.
        this.id = jsonObject.optInt("id");
        this.featureId = jsonObject.optInt("feature_id");
        this.featureName = jsonObject.optString("feature_name");
        this.imageUrl = jsonObject.optString("image_url");
        // item_sort fills sortItem and last_update fills lastUpdate; the key names are the ones
        // the JSON carries, not the field names.
        this.sortItem = jsonObject.optInt("item_sort");
        this.categoryId = jsonObject.optInt("category_id");
        this.domainId = jsonObject.optInt("domain_id");
        this.isDeleted = jsonObject.optInt("is_deleted");
        this.lastUpdate = jsonObject.optInt("last_update");
        this.publicationState = jsonObject.optInt("publication_state");
        this.availableTo = jsonObject.optInt("available_to");
        this.name = jsonObject.optString("name");
        this.description = jsonObject.optString("description");
    }

    public int getId() {
        return id;
    }

    public int getFeatureId() {
        return featureId;
    }

    public String getFeatureName() {
        return featureName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getSortItem() {
        return sortItem;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getDomainId() {
        return domainId;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public int getLastUpdate() {
        return lastUpdate;
    }

    public int getPublicationState() {
        return publicationState;
    }

    public int getAvailableTo() {
        return availableTo;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}

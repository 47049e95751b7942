/*
 * Reads a form definition. Top-level metadata such as id, feature, category, domain, publication
 * state and name come straight from the response. The "fields" array inside its "form" object is
 * parsed twice: once into DynamicField objects through DynamicFieldsFactory, and once into one
 * FieldView per entry. Both lists start empty with the handler and are appended to.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.FieldView;
import mobi.ixtevan.raylibrary.utils.DynamicFields.DynamicFieldsFactory;

public class FieldsHandler extends BaseHandler {

    private ArrayList<FieldView> fields = new ArrayList<FieldView>();
    /**
     * Plain copies of the response's top-level keys, refreshed on every success.
     */
    private int  id, featureId, itemSort, categoryId, domainId, lastUpdate, publicationState, availableTo;
    private String featureName, imageUrl, name, description;
    private boolean isDeleted;
    private List<DynamicField> dynamicFields = new ArrayList<>();

    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);

        // The form object is optional; without it no fields are parsed, but the metadata is still
        // read.
        JSONObject data = response.optJSONObject("form");

        id = response.optInt("id");
        featureId = response.optInt("feature_id");
        featureName = response.optString("feature_name");
        imageUrl = response.optString("image_url");
        itemSort = response.optInt("item_sort");
        categoryId = response.optInt("category_id");
        domainId = response.optInt("domain_id");
        // is_deleted arrives as an integer and only 1 counts as deleted, e.g. 0 or 2 both give
        // false.
        isDeleted = response.optInt("is_deleted")==1 ? true:false;
        lastUpdate = response.optInt("last_update");
        publicationState = response.optInt("publication_state");
        availableTo = response.optInt("available_to");
        name = response.optString("name");
        description = response.optString("description");

        // A null array stands for no fields, so the later steps check the array instead of the
        // form.
        JSONArray jsonDynamicFields = data != null ? data.optJSONArray("fields") : null;

        // The factory builds the whole list in one call, and an empty array skips it; inserting at
        // dynamicFields.size() appends after any fields from earlier responses.
        if(jsonDynamicFields != null && jsonDynamicFields.length() > 0){
            DynamicFieldsFactory dynamicFieldsFactory = DynamicFieldsFactory.getInstance();
            dynamicFields.addAll(dynamicFields.size(),dynamicFieldsFactory.buildDynamicFields(jsonDynamicFields));
        }

        // The same array feeds FieldView construction, with len 0 when it is absent so the loop
        // does nothing.
        int len = jsonDynamicFields != null ? jsonDynamicFields.length() : 0;

        for(int i=0 ;i<len;i++){
            JSONObject field = jsonDynamicFields.getJSONObject(i);
            fields.add(new FieldView(field));
        }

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

    public int getItemSort() {
        return itemSort;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getDomainId() {
        return domainId;
    }

    public boolean isDeleted() {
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

    public ArrayList<FieldView> getFields() {
        return fields;
    }

    public List<DynamicField> getDynamicFields() {
        return dynamicFields;
    }
}

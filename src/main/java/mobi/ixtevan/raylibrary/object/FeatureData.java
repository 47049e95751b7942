/*
 * Wraps one domain's record of a feature: ids, availability and display-name flags as raw
 * integers, the customization string, and a nested Feature built from the feature object. Unlike
 * the neighbouring classes, it does not extend RayBaseObject.
 */
package mobi.ixtevan.raylibrary.object;

import org.json.JSONObject;

public class FeatureData {

    private int id;
    private int featureId;
    private int domainId;
    private String customizationId;
    private int isAvailable;
    private int hasDisplayName;
    /**
     * featureDisplayName is read with optInt, so it holds a number and defaults to 0.
     */
    private int featureDisplayName;
    private Feature feature;
    private String customization;

    public FeatureData(JSONObject obj) {
        this.id = obj.optInt("id");
        this.featureId = obj.optInt("feature_id");
        this.domainId = obj.optInt("domain_id");
        // customizationId is kept as a string, while the other ids are ints.
        this.customizationId = obj.optString("customization_id");
        this.isAvailable = obj.optInt("is_available");
        this.hasDisplayName = obj.optInt("has_display_name");
        this.featureDisplayName = obj.optInt("feature_display_name");
        this.feature = new Feature(obj.optJSONObject("feature"));
        this.customization = obj.optString("customization");
    }

    public int getId() {
        return id;
    }

    public int getFeatureId() {
        return featureId;
    }

    public int getDomainId() {
        return domainId;
    }

    public String getCustomizationId() {
        return customizationId;
    }

    public int getIsAvailable() {
        return isAvailable;
    }

    public int getHasDisplayName() {
        return hasDisplayName;
    }

    public int getFeatureDisplayName() {
        return featureDisplayName;
    }

    public Feature getFeature() {
        return feature;
    }

    public String getCustomization() {
        return customization;
    }
}

/*
 * Holds one feature's attributes read from a JSON object, and offers a static lookup of a display
 * name by feature name in the active domain. The constructor reads each string with optString, so
 * a missing key gives an empty string instead of null. Customization is not read from JSON and
 * stays null until its setter is called. Equality and hashing both rest on display name, id and
 * name.
 */
package mobi.ixtevan.raylibrary.object;

import android.util.Log;

import java.util.Map;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONObject;

public class Feature extends RayBaseObject {
    private static final long serialVersionUID = -3724212152595552164L;
    private String id;
    private String name;
    private String family;
    private String icon;
    private String customization;
    private String displayName;
    private String color;
    private String botIcon;
    private String botMessageColor;
    private String botBackgroundColor;

    /**
     * Starts as an empty FeatureSettings, so getSettings does not return null even when the JSON
     * has no settings object.
     */
    private  FeatureSettings settings = new FeatureSettings();


    public Feature(JSONObject obj) {
        this.id = obj.optString("id");
        this.name = obj.optString("feature_name");
        this.family = obj.optString("family");
        this.icon = obj.optString("icon");
        this.botIcon = obj.optString("bot_icon");
        this.botMessageColor = obj.optString("bot_message_color");
        this.botBackgroundColor = obj.optString("bot_background_color");
        this.displayName = obj.optString("display_name");
        this.color = obj.optString("bg_color");
        // The key is the singular "setting"; a missing or non-object value keeps the default
        // settings.
        JSONObject settingsObj = obj.optJSONObject("setting");
        if (settingsObj != null) {
            this.settings = new FeatureSettings(settingsObj);
        }


    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCustomization() {
        return customization;
    }

    public void setCustomization(String customization) {

        this.customization = customization;
    }

    public String getDisplayName() {
        return displayName;
    }


    /**
     * Walks the active domain's feature map and returns the display name of the entry whose key
     * equals name. Returns an empty string when there is no domain, no feature map or no matching
     * key.
     */
    public static String getDisplayNameByName(String name) {
        Domain domain = DomainManager.getActiveDomain();
        if (domain != null && domain.getFeatures() != null) {
            for (Map.Entry<String, Feature> entry : domain.getFeatures().entrySet()) {
                String featureName = entry.getKey();
                Feature feature = entry.getValue();
                if (featureName.equals(name)) {
                    return feature.getDisplayName();
                }
            }
        } else {
            // Only a missing domain or feature map is logged; an unmatched name falls through
            // silently.
            Log.i("Feature", "null");
        }

        return "";
    }

    public String getColor() {
        return color;
    }

    public String getFamily() {
        return family;
    }

    public String getIcon() {
        return icon;
    }

    public FeatureSettings getSettings() {
        return settings;
    }

    public String getBotMessageColor() {
        return botMessageColor;
    }

    public String getBotBackgroundColor() {
        return botBackgroundColor;
    }

    public String getBotIcon() {
        return botIcon;
    }


    @Override
    public boolean equals(Object other) {
        // All three fields must match.
        return (other instanceof Feature) && ((Feature) other).getDisplayName().equals(this.displayName)
                && ((Feature) other).getId().equals(this.id) && ((Feature) other).getName().equals(this.name);
    }

    // Combines the field hashes starting from 17 with a multiplier of 31.
    @Override
    public int hashCode() {
        // Uses the same three fields that equals compares, so equal features get equal hashes.
        int result = 17;

        result = 31 * result + displayName.hashCode(); // this will never be null
        result = 31 * result + id.hashCode();
        result = 31 * result + name.hashCode();      // this will never be null

        return result;
    }



}

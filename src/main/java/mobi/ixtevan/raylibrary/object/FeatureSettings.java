/*
 * Holds per-feature switches and display texts read from a setting JSON object. The no-argument
 * constructor gives the defaults Feature uses when no setting block exists. Flags become true on
 * any nonzero value, except isOneFormFeature, which needs exactly 1.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONObject;

public class FeatureSettings extends RayBaseObject {

    private static long serialVersionUID = -297287724587189015L;
    private boolean canNotification;
    private boolean canComment;
    private boolean canStarRating;
    private boolean hasIcon;
    private String nextViewTitle = "";

    /**
     * Leaves all flags false and nextViewTitle, noContentText, nextViewTitleArchived and
     * noContentTextArchived as "". noContentTextMyForms and categoryName stay null, so callers of
     * those two getters must handle null.
     */
    public FeatureSettings() {

    }

    public String getNoContentText() {
        return noContentText;
    }

    public String getNextViewTitleArchived() {
        return nextViewTitleArchived;
    }

    public String getNoContentTextArchived() {
        return noContentTextArchived;
    }
    public String getNoContentTextMyForms() {
        return noContentTextMyForms;
    }
    private String noContentText = "";
    private String nextViewTitleArchived = "";
    private String noContentTextArchived = "";
    private String noContentTextMyForms;
    private String categoryName;
    private boolean isOneFormFeature;

    public FeatureSettings(JSONObject obj) {
        this.canNotification = obj.optInt("can_notification") != 0;
        this.canComment = obj.optInt("can_comment") != 0;
        this.canStarRating = obj.optInt("can_star_rating") != 0;
        this.hasIcon = obj.optInt("has_icon") != 0;
        // org.json optString turns absent text keys into "", so every string field is non-null
        // when this constructor is used.
        this.nextViewTitle = obj.optString("next_view_title");
        this.noContentText = obj.optString("no_content_text");
        this.nextViewTitleArchived = obj.optString("next_view_title_archived");
        this.noContentTextArchived = obj.optString("no_content_text_archived");
        this.noContentTextMyForms = obj.optString("no_content_text_my_forms");
        // With == 1, a value of 2 reads as false here, whereas the flags above would treat 2 as
        // true.
        this.isOneFormFeature = obj.optInt("is_one_form_feature") == 1;
        this.categoryName = obj.optString("category_name");
    }

    public boolean isCanNotification() {
        return canNotification;
    }

    public boolean isCanComment() {
        return canComment;
    }

    public boolean isCanStarRating() {
        return canStarRating;
    }

    public boolean isHasIcon() {
        return hasIcon;
    }

    public String getNextViewTitle() {
        return nextViewTitle;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public boolean isOneFormFeature() {
        return isOneFormFeature;
    }

}

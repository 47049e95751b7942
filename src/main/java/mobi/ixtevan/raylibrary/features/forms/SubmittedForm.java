/*
 * Models one submitted form built from a JSON object in the server's response. The constructor
 * copies scalar fields with opt lookups, turns can_edit and can_reopen into booleans, and parses
 * the internal and global comment arrays into FormsComment lists. It builds a nested Form only
 * when the "form" key is present. Getters return the stored values, and the list getters hand out
 * the held lists themselves, so callers share them with this object. The constructor leaves
 * fieldsArray empty.
 */
package mobi.ixtevan.raylibrary.features.forms;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;
import mobi.ixtevan.raylibrary.object.FieldView;

import org.json.JSONException;

public class SubmittedForm extends RayBaseObject {

    /**
     * Pinned so that serialized instances stay readable across builds as long as the fields remain
     * compatible.
     */
    private static final long serialVersionUID = -2044421355614083588L;
    private int id;
    private int type;
    private int userId;
    /**
     * Kept as text. The adapter parses it as seconds since the epoch.
     */
    private String time;
    private String title;
    private int domainId;
    private int caseForm;
    private String status;
    private String details;
    private int archiveDate;
    private int cancelDate;
    private int confirmDate;
    private int configurationId;
    private ArrayList<FormsComment> globalComments = new ArrayList<>();
    private ArrayList<FormsComment> internalComments = new ArrayList<>();
    private String userName;
    private String behalfOfUser;
    private String cancellationReason;
    /**
     * Receiver role code, turned into a FormReceiveAs value by the adapter.
     */
    private int receiverAs;
    private String categoryName;
    private String behalfUserName;
    private String phone;
    private String address;
    private ArrayList<FieldView> fieldsArray = new ArrayList<>();
    private String rating;
    private boolean canEdit;
    private boolean reOpen;
    private Form form;

    public SubmittedForm(JSONObject json) throws Exception {
        super();
        this.id = json.optInt("id");
        this.time = json.optString("task_time");
        this.title = json.optString("task_title");
        this.details = json.optString("task_details");
        this.caseForm = json.optInt("case");
        this.configurationId = json.optInt("form_conf_id");
        this.userId = json.optInt("user_id");
        this.domainId = json.optInt("domain_id");
        this.status = json.optString("status");
        this.cancellationReason = json.optString("cancellation_reason");
        this.type = json.optInt("type");
        this.behalfOfUser = json.optString("behalf_of_user");
        this.phone = json.optString("user_phone");
        this.address = json.optString("user_address");
        this.confirmDate = json.optInt("confirm_date");
        this.cancelDate = json.optInt("cancel_date");
        this.archiveDate = json.optInt("archive_date");
        this.rating = json.optString("rating");
        // True only when the value is exactly 1, so 0 or 2 both give false; can_reopen follows the
        // same rule.
        this.canEdit = json.optInt("can_edit")==1;
        this.reOpen = json.optInt("can_reopen")==1;
        this.userName = json.optString("name_user");
        this.behalfUserName = json.optString("behalf_user_name");
        this.receiverAs = json.optInt("receiver_as");
        this.categoryName = json.optString("category_name");

        // A JSONException on one element skips only that element and the rest are kept. For
        // example, three entries with the second not an object yield two comments. The global
        // comments below are parsed the same way.
        if(json.has("internal_comment")) {
            JSONArray commentArray = json.optJSONArray("internal_comment");
            JSONObject singleInternalComment;
            for (int i = 0; i < commentArray.length(); i++) {
                try {
                    singleInternalComment = commentArray.getJSONObject(i);
                    this.internalComments.add(new FormsComment(singleInternalComment));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }

        if(json.has("global_comment")) {
            JSONArray commentArray = json.optJSONArray("global_comment");
            JSONObject singleGlobalComment;
            for (int i = 0; i < commentArray.length(); i++) {
                try {
                    singleGlobalComment = commentArray.getJSONObject(i);
                    this.globalComments.add(new FormsComment(singleGlobalComment));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }

        // Unlike the comment arrays, failures here are not caught, so an error from getJSONObject
        // or Form propagates out of the constructor.
        if(json.has("form")){
            this.form= new Form(json.getJSONObject("form"));
        }
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @return the userId
     */
    public int getUserId() {
        return userId;
    }

    /**
     * @return the time
     */
    public String getTime() {
        return time;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the domainId
     */
    public int getDomainId() {
        return domainId;
    }

    /**
     * @return the caseForm
     */
    public int getCaseForm() {
        return caseForm;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return the details
     */
    public String getDetails() {
        return details;
    }

    /**
     * @return the received types
     */
    public int getReceiverAs() {
        return receiverAs;
    }

    /**
     * @return the user name
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @return the configuration
     */
    public int getConfigurationId() {
        return configurationId;
    }

    /**
     * @return the user name on behalf you entered
     */
    public String getBehalfOfUser() {
        return behalfOfUser;
    }

    /**
     * @return the user name on behalf user
     */
    public String getBehalfUserName() {
        return behalfUserName;
    }

    /**
     * @return the cancellation reason
     */
    public String getCancellationReason() {
        return cancellationReason;
    }

    /**
     * @return the category name
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * @return the internal comments
     */
    public ArrayList<FormsComment> getInternalComments() {
        // Returns the held list, not a copy, so changes made by the caller affect this object.
        return internalComments;
    }

    /**
     * @return the global comments
     */
    public ArrayList<FormsComment> getGlobalComments() {
        return globalComments;
    }

    /**
     * @return the field array
     */
    public ArrayList<FieldView> getFieldsArray() {
        // Empty unless a caller adds to the returned list.
        return fieldsArray;
    }

    /**
     * @return the address
     */
    public String getAddress() {
        return this.address;
    }

    /**
     * @return the phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Replaces the list reference; the old list is no longer held by this object.
     */
    public void setGlobalComments(ArrayList<FormsComment> globalComments){
        this.globalComments = globalComments;
    }
    public void setInternalComments(ArrayList<FormsComment> internalComments){
        this.internalComments = internalComments;
    }

    /**
     * @return the form
     */
    public Form getForm() {
        return form;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isReopen() {
        return reOpen;
    }

    public String getRating() {
        return rating;
    }

    public int getArchiveDate() {
        return archiveDate;
    }

    /**
     * @return confirm date
     */
    public int getConfirmDate() {
        return confirmDate;
    }

    /**
     * @return cancel date
     */
    public int getCancelDate() {
        return cancelDate;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

}

/*
 * Parses a card record from JSON into plain fields plus a list of Attachment objects. Everything
 * is read once in the constructor and then exposed through getters.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;
import mobi.ixtevan.raylibrary.features.cards.objects.Attachment;

public class Card extends RayBaseObject{

    private int id;
    private String imageUrl;
    private int showAs;
    private boolean cardCase;
    private int itemIndex;
    private int featureId;
    private int toDomain;
    private int scheduleAs;
    private int domainId;
    private String scheduledOn;
    private String title;
    private String description;
    private String featureName;
    /**
     * Initialised here so that getAttachments returns an empty list rather than null when the JSON
     * has no attachments.
     */
    private ArrayList<Attachment> attachments=new ArrayList<>();

    public Card(JSONObject object) {
        this.id = object.optInt("id");
        this.imageUrl = object.optString("image_url");
        this.showAs = object.optInt("show_as");
        // The "case" flag is true only when the value is exactly 1; any other number, 2 for
        // instance, gives false.
        this.cardCase = object.optInt("case") == 1;
        this.itemIndex = object.optInt("item_index");
        this.featureId = object.optInt("feature_id");
        this.toDomain = object.optInt("to_domain");
        this.scheduleAs = object.optInt("schedule_as");
        this.domainId = object.optInt("domain_id");
        this.scheduledOn = object.optString("scheduled_on");
        this.title = object.optString("title");
        this.description = object.optString("description");
        this.featureName = object.optString("feature_name");
        // Attachments are parsed only when the key exists; otherwise the list stays empty.
        if(object.has("attachments"))
        {
            JSONArray array = object.optJSONArray("attachments");
            // Each array element becomes one Attachment, kept in array order.
            for(int i = 0; i < array.length(); i ++) {
                attachments.add(new Attachment(array.optJSONObject(i)));
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getShowAs() {
        return showAs;
    }

    public boolean isCardCase() {
        return cardCase;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public int getFeatureId() {
        return featureId;
    }

    public int getToDomain() {
        return toDomain;
    }

    public int getScheduleAs() {
        return scheduleAs;
    }

    public int getDomainId() {
        return domainId;
    }

    public String getScheduledOn() {
        return scheduledOn;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getFeatureName() {
        return featureName;
    }

    /**
     * Returns the list itself, so any change a caller makes is seen by this card.
     */
    public ArrayList<Attachment> getAttachments()
    {
        return attachments;
    }
}

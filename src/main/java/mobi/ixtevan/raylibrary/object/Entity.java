/*
 * Builds a profile-like record from JSON, made up mostly of optional strings and ints plus an
 * optional discussion thread, an optional parsed location and, when member display is switched on,
 * a list of chat users. Everything is decided in the constructor, and later code sees only the
 * stored fields. The members list is final and created empty, so getMembers never returns null.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class Entity extends RayBaseObject {
    private static final long serialVersionUID = 8377066999148956881L;
    /**
     * Filled only by the constructor when displayMembers is true; otherwise it stays empty.
     */
    private final ArrayList<mobi.ixtevan.raylibrary.object.chat.User> members = new ArrayList<>();
    private String name;
    private String image;
    private int id;
    private int domainID;
    private String type;
    private String icon;
    private String url;
    private String androidUrl;
    private String email;
    private String phoneNumber;
    private String bio;
    private String location;
    private String availability;
    private String description;
    private boolean displayMembers;
    private String title;
    private DiscussionThread discussionThread ;
    private boolean hasLocation;
    private Location locationObject;

    public Entity(JSONObject obj) throws JSONException {
        this.name = obj.optString("name");
        this.image = obj.optString("image_url");
        this.id = obj.optInt("id");
        this.domainID = obj.optInt("domain_id");
        this.type = obj.optString("type");
        this.icon = obj.optString("icon_url");
        this.url = obj.optString("url");
        this.androidUrl = obj.optString("android_url");
        this.email = obj.optString("focal_email");
        this.phoneNumber = obj.optString("phone_number");
        this.bio = obj.optString("bio");
        this.location = obj.optString("location");
        this.availability = obj.optString("availability");
        this.description = obj.optString("description");
        // Any nonzero display_members turns member parsing on below; zero or an absent key leaves
        // it off.
        this.displayMembers = obj.optInt("display_members") != 0;
        this.title = obj.optString("title");
        // discussionThread stays null when the key is absent or does not hold an object.
        JSONObject discussionObject = obj.optJSONObject("discussion_thread");
        if (discussionObject != null) {
            discussionThread = new DiscussionThread(discussionObject);
        }

        // hasLocation is true if either a location_json object is present or has_location is
        // nonzero. It can therefore be true while locationObject stays null, for example with
        // has_location 1 and no location_json.
        hasLocation = obj.optJSONObject("location_json") != null || obj.optInt("has_location") != 0;
        JSONObject locationJson = obj.optJSONObject("location_json");
        if (hasLocation && locationJson != null) {
            locationObject = new Location(locationJson);
        }

        // Depends on displayMembers having been set above. members is read with getJSONArray, the
        // only non-optional read in this constructor and the reason it declares JSONException.
        // Each element becomes one chat User, in array order.
        if (isDisplayMembers()) {
            JSONArray memberArray = obj.getJSONArray("members");
            if (null != memberArray) {
                for (int i = 0; i < memberArray.length(); i++) {
                    members.add(new mobi.ixtevan.raylibrary.object.chat.User(memberArray.getJSONObject(i)));
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public int getDomainID() {
        return domainID;
    }


    public String getUrl() {
        return url;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public String getLocation() {
        return location;
    }

    public String getBio() {
        return bio;
    }

    public String getAvailability() {
        return availability;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public DiscussionThread getDiscussionThread() {
        return discussionThread;
    }




    public Location getLocationObject() {
        return locationObject;
    }

    public boolean hasLocation() {
        return hasLocation;
    }

    public boolean isDisplayMembers() {
        return displayMembers;
    }

    public ArrayList<mobi.ixtevan.raylibrary.object.chat.User> getMembers() {
        return members;
    }

}

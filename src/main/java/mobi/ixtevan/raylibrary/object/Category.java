/*
 * Builds a titled group of items from one JSON object, choosing the item type by which list key
 * the object carries. Only the first key found among "issues_type", "events", "deals",
 * "forms_info" and "bookings", checked in that order, is parsed, so an object with both events and
 * deals yields only events. An "items" array is added on top of that, but only when the caller's
 * class is Dues or a subtype of it.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;
import mobi.ixtevan.raylibrary.features.forms.Form;

public class Category extends RayBaseObject{


    private static final long serialVersionUID = 4074971458780566965L;
    private String title;
    private String subtitle;

    private ArrayList<RayBaseObject> items = new ArrayList<>();


    /**
     * classs is consulted only to decide whether the "items" entries are parsed as Dues.
     */
    public Category(JSONObject object, Class<? >classs) {
        this.title = object.optString("title");
        this.subtitle = object.optString("subtitle");
        JSONArray array;
        int size;
        if(object.has("issues_type"))
        {
            array = object.optJSONArray("issues_type");
            size = array.length();
            for(int i = 0; i < size; i ++)
            {
                JSONObject json = array.optJSONObject(i);
                IssueType issueType = new IssueType(json);
                items.add(issueType);
            }
        }
        else if(object.has("events"))
        {
            array = object.optJSONArray("events");
            size = array.length();
            for(int i = 0; i < size; i ++)
            {
                JSONObject json = array.optJSONObject(i);
                Event event = new Event(json);
                items.add(event);
            }
        }
        else if(object.has("deals"))
        {
            array = object.optJSONArray("deals");
            size = array.length();
            for(int i = 0; i < size; i ++)
            {
                JSONObject json = array.optJSONObject(i);
                Deal deal = new Deal(json);
                items.add(deal);
            }
        }
        else if(object.has("forms_info"))
        {
            // Form groups carry their heading under "name", so this replaces the title read from
            // "title" above.
            this.title = object.optString("name");
            array = object.optJSONArray("forms_info");
            size = array.length();
            for(int i = 0; i < size; i ++)
            {
                JSONObject json = array.optJSONObject(i);
                Form form = new Form(json);
                items.add(form);
            }
        }
        else if(object.has("bookings"))
        {
            array = object.optJSONArray("bookings");
            size = array.length();
            for(int i = 0; i < size; i ++)
            {
                JSONObject json = array.optJSONObject(i);
                Booking booking = new Booking(json);
                items.add(booking);
            }
        }

        if(object.has("items"))
        {
            array = object.optJSONArray("items");
            // isAssignableFrom is true for Dues itself and for its subclasses; for any other class
            // the "items" array is ignored.
            if(Dues.class.isAssignableFrom(classs)) {
                size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject json = array.optJSONObject(i);
                    Dues dues = new Dues(json);
                    items.add(dues);
                }
            }
        }

        if(object.has("requests"))
        {
            array = object.optJSONArray("requests");
        }
    }

    /**
     * Returns the list itself, which can mix element types when a chosen list key and Dues items
     * are both present.
     */
    public ArrayList getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}

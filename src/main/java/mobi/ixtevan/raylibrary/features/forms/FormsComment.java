/*
 * Builds a read-only comment from a JSON object: its text, date, user name, user id and its
 * attachments. Each attachment comes from the "attachment" object inside one element of the
 * "attachments" array, kept in array order. All values are read once in the constructor and
 * returned by the getters.
 */
package mobi.ixtevan.raylibrary.features.forms;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;
import mobi.ixtevan.raylibrary.object.CommentAttachment;

public class FormsComment extends RayBaseObject{

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = 4524359052184894232L;
    private String comment, date, userName, userID;
    private ArrayList<CommentAttachment> attachmentsArrayList = new ArrayList<>();

    public FormsComment(JSONObject object) {
        comment = object.optString("comment");
        date = object.optString("date");
        // The id is read as an int and stored as its decimal string; user_id 42 becomes "42".
        userID = String.valueOf(object.optInt("user_id"));
        userName = String.valueOf(object.optString("name_user"));

        JSONArray array = object.optJSONArray("attachments");

        // The object must contain an "attachments" array; an empty array gives an empty attachment
        // list.
        for(int i=0; i<array.length(); i++){
            CommentAttachment attachment = new CommentAttachment(array.optJSONObject(i).optJSONObject("attachment"));
            attachmentsArrayList.add(attachment);
        }
    }


    public ArrayList<CommentAttachment> getAttachmentsArrayList() {
        return attachmentsArrayList;
    }

    public String getComment() {
        return comment;
    }

    public String getUserName() {
        return userName;
    }

    public String getDate() {
        return date;
    }

    public String getUserID() {
        return userID;
    }
}

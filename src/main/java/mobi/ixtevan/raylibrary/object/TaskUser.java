/*
 * Holds the user linked to a task, built either from a server JSON object or from a chat User, and
 * exposes it through read-only getters. Both constructors fill the same fields and, when no full
 * name is given, build one from the first and last names.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;
import mobi.ixtevan.raylibrary.object.chat.User;

/**
 * A user attached to a task: its creator, assignee, or the user who closed or canceled it.
 */
public class TaskUser extends RayBaseObject {

    private static final long serialVersionUID = 4185237799160412359L;

    private Integer id;
    private String jid;
    private String fname;
    private String lname;
    private String fullname;
    private String profileImage;

    /**
     * The id comes from optInt into an int, so on this path it is never null, unlike the User
     * path.
     */
    public TaskUser(JSONObject user) {
        this.id = user.optInt("id");
        this.jid = user.optString("jid");
        this.fname = user.optString("fname");
        this.lname = user.optString("lname");
        this.fullname = user.optString("fullname");
        // Without a full name, the first and last names are joined and trimmed. For example, fname
        // "Ana" with an empty lname gives "Ana " and then "Ana".
        if (this.fullname.equals("")) {
            this.fullname = (fname + " " + lname).trim();
        }
        this.profileImage = user.optString("image");
    }

    public TaskUser(User user) {
        // The id stays null when uid is null or empty. A non-numeric uid makes parseInt throw
        // NumberFormatException out of the constructor.
        if (user.getUid() != null && !user.getUid().equals("")) {
            this.id = Integer.parseInt(user.getUid());
        }
        this.jid = user.getUserid();
        this.fname = user.getFname();
        this.lname = user.getLname();
        this.fullname = user.getNickname();
        // The nickname is the full name. Null names are replaced by "" before joining, so the
        // result never contains the text "null".
        if (this.fullname == null || this.fullname.equals("")) {
            this.fullname = ((fname != null ? fname : "") + " " + (lname != null ? lname : "")).trim();
        }
        this.profileImage = user.getAvatarurl();
    }

    public Integer getId() {
        return id;
    }

    public String getJid() {
        return jid;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getFullname() {
        return fullname;
    }

    public String getProfileImage() {
        return profileImage;
    }
}

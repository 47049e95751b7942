/*
 * Holds one approval entry: an image, a name, a date and a list of action strings, all set once
 * through the constructor and read back through getters, with no setters.
 */
package mobi.ixtevan.raylibrary.room;

import java.util.List;

public class Approval {

    private String image;
    private String name;
    private String date;
    private List<String> actions;

    public Approval(String image, String name, String date, List<String> actions) {
        this.image = image;
        this.name = name;
        this.date = date;
        this.actions = actions;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public List<String> getActions() {
        return actions;
    }
}

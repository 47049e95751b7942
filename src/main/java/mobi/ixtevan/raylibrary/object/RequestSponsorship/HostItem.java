/*
 * Holds a host that a visitor can pick for a visit request: a display name, a username and an
 * image URL, all set once in the constructor and read through getters.
 */
package mobi.ixtevan.raylibrary.object.RequestSponsorship;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

/**
 * A host (representative) that a visitor can pick for a visit request.
 */
public class HostItem extends RayBaseObject {

    private static final long serialVersionUID = -6627093781203618815L;

    private String name;
    private String username;
    private String imageURL;

    /**
     * The three values are stored as given and cannot be changed afterward, since there are no
     * setters.
     */
    public HostItem(String name, String username, String imageURL) {
        this.name = name;
        this.username = username;
        this.imageURL = imageURL;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getImageURL() {
        return imageURL;
    }
}

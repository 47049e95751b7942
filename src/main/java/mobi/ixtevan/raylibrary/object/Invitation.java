/*
 * Holds the data of an invitation to join a domain: id, code, policy version and URL, the invited
 * user's email and names, and the domain. It is built empty and filled through setters, so each
 * field stays null until its setter is called.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

/**
 * An invitation to join a domain, as returned by the invitation info request.
 */
public class Invitation extends RayBaseObject {

    private static final long serialVersionUID = -5300771926437310514L;

    private String id;
    private String code;
    /**
     * The policy version and URL are kept as strings exactly as set; nothing here checks or parses
     * them.
     */
    private String policyVersion;
    private String policyURL;
    private String userEmail;
    private String userFirstName;
    private String userLastName;
    /**
     * The invited-to domain as a whole object rather than an id.
     */
    private Domain domain;

    /**
     * Leaves every field null; the setters fill them afterward.
     */
    public Invitation() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPolicyVersion() {
        return policyVersion;
    }

    public void setPolicyVersion(String policyVersion) {
        this.policyVersion = policyVersion;
    }

    public String getPolicyURL() {
        return policyURL;
    }

    public void setPolicyURL(String policyURL) {
        this.policyURL = policyURL;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }
}

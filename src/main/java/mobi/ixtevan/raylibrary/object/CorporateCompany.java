/*
 * Holds a company entry parsed from an org.json object, unlike the other parsing classes here,
 * which take the mobi.ixtevan.http.json wrapper.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONObject;

public class CorporateCompany extends RayBaseObject
{
    private int id;
    private int domainId;
    private String entityType;
    private String name;

    /**
     * The constructor is package-private, so only code in this package can build one from JSON.
     * Every field is read with an org.json opt method, so missing keys do not throw.
     */
    CorporateCompany(JSONObject object)
    {
        this.id = object.optInt("id");
        this.domainId = object.optInt("domain_id");
        this.entityType = object.optString("entity_type");
        this.name = object.optString("name");
    }

    public String getName()
    {
        return name;
    }

    public String getEntityType()
    {
        return entityType;
    }

    public int getDomainId()
    {
        return domainId;
    }

    public int getId()
    {
        return id;
    }
}

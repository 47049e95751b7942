/*
 * Holds a sector's id, domain id, entity type and name, read from an org.json object with missing
 * keys giving 0 or "".
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONObject;

public class CorporateSector extends RayBaseObject {

	private int id;
	private int domainId;
	private String entityType;
	private String name;

	/**
	 * Package-private, so only code in this package, such as CorporateContact, can build a sector.
	 */
	CorporateSector(JSONObject obj) {

		this.id = obj.optInt("id");
		this.domainId = obj.optInt("domain_id");
		this.entityType = obj.optString("entity_type");
		this.name = obj.optString("name");
	}

	public String getName() {

		return name;
	}

	public String getEntityType() {

		return entityType;
	}

	public int getDomainId() {

		return domainId;
	}

	public int getId() {

		return id;
	}
}

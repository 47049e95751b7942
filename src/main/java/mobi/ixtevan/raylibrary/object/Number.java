/*
 * Holds a contact-number entry, built either from explicit values or from JSON. Inside this
 * package the name Number refers to this class and not to java.lang.Number. The direct constructor
 * takes icon before number, unlike the field order, and the JSON constructor fills icon from the
 * image_url key.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONObject;

public class Number extends RayBaseObject {
	private String name;
	private String number;
	private String icon;
	private int id;
	private int domainID;

	public Number(int id, int domainID, String name, String icon, String number) {
		super();
		this.id = id;
		this.domainID = domainID;
		this.name = name;
		this.number = number;
		this.icon = icon;
	}

	public Number(JSONObject obj) {
		super();
		id = obj.optInt("id");
		domainID = obj.optInt("domain_id");
		name = obj.optString("name");
		number = obj.optString("number");
		icon = obj.optString("image_url");

	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public int getDomainID() {
		return domainID;
	}
}

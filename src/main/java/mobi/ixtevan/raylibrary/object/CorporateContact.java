/*
 * Builds a contact from one org.json object: scalar keys go through opt getters, so a missing key
 * reads as 0 or an empty string, and the tags, phones and emails arrays are each turned element by
 * element into their own record types. Sector and company are always created, from an empty object
 * when the key is absent, so their getters never return null for a built contact. The lists are
 * handed out directly by their getters, so a caller's changes to them show up in this contact.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class CorporateContact extends RayBaseObject {

	private int id;
	private int domainId;
	private String imageUrl;
	private int sectorId;
	private String country;
	private int companyId;
	private int toDomain;
	private String firstName;
	private String lastName;
	private String position;

	private ArrayList<CorporateTag> tags = new ArrayList<>();
	private ArrayList<CorporatePhones> phones = new ArrayList<>();
	private ArrayList<CorporateEmail> emails = new ArrayList<>();
	private CorporateSector sector;
	private CorporateCompany company;

	public CorporateContact(JSONObject obj) {

		this.id = obj.optInt("id");
		this.domainId = obj.optInt("domain_id");
		this.imageUrl = obj.optString("image_url");
		this.sectorId = obj.optInt("sector_id");
		this.country = obj.optString("country");
		this.companyId = obj.optInt("company_id");
		this.toDomain = obj.optInt("to_domain");
		this.firstName = obj.optString("first_name");
		this.lastName = obj.optString("last_name");
		this.position = obj.optString("position");

		JSONArray array;

		array = obj.optJSONArray("tags");

		// The null check in the loop condition makes an absent or non-array "tags" value yield an
		// empty list instead of throwing; the phones and emails loops use the same guard.
		for (int i = 0; array != null && i < array.length(); i++) {

			tags.add(new CorporateTag(array.optJSONObject(i)));
		}

		array = obj.optJSONArray("phones");
		for (int i = 0; array != null && i < array.length(); i++) {

			phones.add(new CorporatePhones(array.optJSONObject(i)));
		}

		array = obj.optJSONArray("emails");
		for (int i = 0; array != null && i < array.length(); i++) {

			emails.add(new CorporateEmail(array.optJSONObject(i)));
		}

		// With the empty-object fallback, a contact without a sector still gets a CorporateSector
		// whose ids read as 0 and whose strings are empty; company below works the same way.
		sector = new CorporateSector(obj.optJSONObject("sector") != null ? obj.optJSONObject("sector") : new JSONObject());

		company = new CorporateCompany(obj.optJSONObject("company") != null ? obj.optJSONObject("company") : new JSONObject());

	}

	public int getId() {

		return id;
	}

	public int getDomainId() {

		return domainId;
	}

	public int getToDomain() {

		return toDomain;
	}

	public int getSectorId() {

		return sectorId;
	}

	public int getCompanyId() {

		return companyId;
	}

	public String getCountry() {

		return country;
	}

	public String getImageUrl() {

		return imageUrl;
	}

	public String getPosition() {

		return position;
	}

	public String getLastName() {

		return lastName;
	}

	public String getFirstName() {

		return firstName;
	}

	public ArrayList<CorporateTag> getTags() {

		return tags;
	}

	public ArrayList<CorporatePhones> getPhones() {

		return phones;
	}

	public ArrayList<CorporateEmail> getEmails() {

		return emails;
	}

	public CorporateSector getSector() {

		return sector;
	}

	public CorporateCompany getCompany() {

		return company;
	}
}

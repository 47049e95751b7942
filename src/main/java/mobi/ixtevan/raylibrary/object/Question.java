/*
 * Parses a survey question from JSON. active and mandatory are true only when the value is exactly
 * 1, so 2 counts as false. options is stored as JSON text and defaults to "[]", so it always
 * parses as an array. answersValue is filled only for type 3 questions that carry answers_values,
 * and otherwise stays null.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class Question extends RayBaseObject {

	private static final long serialVersionUID = 1065552058203664511L;
	private int id;
	private int surveyId;
	private String imageUrl;
	private boolean active;
	private boolean mandatory;
	private int page;
	private int order;
	private int maxChoices;
	private int typeId;
	private String title;
	private String options;
	private String answersValue;

	public Question(JSONObject surveyObj) {
		id = surveyObj.optInt("id");
		surveyId = surveyObj.optInt("survey_id");
		imageUrl = surveyObj.optString("image_url");
		active = (surveyObj.optInt("active") == 1);
		mandatory = (surveyObj.optInt("mandatory") == 1);
		page = surveyObj.optInt("page");
		order = surveyObj.optInt("order");
		maxChoices = surveyObj.optInt("max_choices");
		typeId = surveyObj.optInt("type_id");
		title = surveyObj.optString("title");
		if(surveyObj.optJSONArray("options") != null)
			options = surveyObj.optJSONArray("options").toString();
		else
			options = "[]";
		// typeId is assigned above, so this check sees the parsed value and not the default 0.
		if(surveyObj.has("answers_values") && typeId == 3)
			answersValue = surveyObj.optJSONObject("answers_values").toString();


	}

	public int getId() {
		return id;
	}

	public int getSurveyId() {
		return surveyId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public int getPage() {
		return page;
	}

	public int getOrder() {
		return order;
	}

	public int getMaxChoices() {
		return maxChoices;
	}

	public int getTypeId() {
		return typeId;
	}

	public String getTitle() {
		return title;
	}

	public String getOptions() {
		return options;
	}

	public String getAnswersValue() {
		return answersValue;
	}
}

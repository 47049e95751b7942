/*
 * Holds one answer option of a survey question. The JSON constructor copies each field from its
 * own key through the opt readers, so absent keys give those readers' defaults instead of
 * throwing. The selection flag is never read from JSON and only changes through setSelected.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class SurveyOption extends RayBaseObject {

	private static final long serialVersionUID = 4804031643644084385L;
	private int id;
	private int questionId;
	private String imageUrl;
	private int active;
	private int order;
	private String title;
	
	
	/**
	 * Client-side state only: options built from JSON start with it false.
	 */
	private boolean isSelected;
	/**
	 * Read from the "percentage" key by the JSON constructor; it has no setter.
	 */
	private int percentage;
		
	public SurveyOption(String text, boolean isSelected){
		this.isSelected = isSelected;
	}
	
	public SurveyOption(JSONObject option){
		this.id = option.optInt("id");
		this.questionId = option.optInt("question_id");
		this.imageUrl = option.optString("image_url");
		this.title = option.optString("title");
		this.active = option.optInt("active");
		this.order = option.optInt("order");
		this.percentage = option.optInt("percentage");
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getQuestionId() {
		return questionId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getActive() {
		return active;
	}

	public int getOrder() {
		return order;
	}

	public String getTitle() {
		return title;
	}
	/**
	 * Returns the same field as getImageUrl.
	 */
	public String getImage() {
		return this.imageUrl;
	}

	public int getId() {
		return id;
	}
	
	public int getPercentage() {
		return percentage;
	}
}

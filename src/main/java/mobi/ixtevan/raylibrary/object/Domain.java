/*
 * Models one domain and the state cached for it: bot messages, groups and surveys keyed by string
 * ids, features keyed by name, and home categories. The group, survey and bot-message maps are
 * also created lazily by their getters, so they read as non-null on the id-and-name constructor
 * path. The static addOrUpdate methods merge groups into the DomainManager domain whose id matches
 * the group's domain id, and surveys into the active domain, then pass that domain to
 * DomainManager.updateDomain.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.base.RayBaseObject;
import mobi.ixtevan.raylibrary.object.bot.BaseBotMessage;
import mobi.ixtevan.raylibrary.object.chat.Group;

public class Domain extends RayBaseObject {

	private static final long serialVersionUID = 9095749169764464716L;
	private final static String TAG = "Domain";
	private String id;
	private String name;
	private HashMap<String, BaseBotMessage> botMessageMap;
	/**
	 * features and categories are never reassigned, only cleared and refilled, so references
	 * handed out by their getters stay live.
	 */
	private HashMap<String, Feature> features = new HashMap<>();
	private HashMap<String, Group> groupsMap;
	private HashMap<String, Survey> surveysMap;
	private ArrayList<HomeCategory> categories = new ArrayList<>();
	private String imgSmURL;
	private boolean isChatBased;

	public Domain(String id, String name) {

		this.id = id;
		this.name = name;
	}

	public Domain(JSONObject raw) {

		this.id = raw.optString("id");
		this.name = raw.optString("name");
		this.imgSmURL = raw.optString("image_url_sm");
		this.imgSmURL = raw.optString("image_url_sm");

		// The field may be absent, so it is only read when present:
		// "is_chat_based":"0" or "is_chat_based":"1"
		if (raw.has("is_chat_based")) {

			isChatBased = raw.optInt("is_chat_based") == 1;
		}

		this.botMessageMap = new HashMap<>();
		this.groupsMap = new HashMap<>();
		this.surveysMap = new HashMap<>();

	}

	public String getId() {

		return id;
	}

	public String getName() {

		return this.name;
	}

	public String getImgSmURL() {

		return this.imgSmURL;
	}

	public void setName(String name) {

		this.name = name;
	}

	public HashMap<String, BaseBotMessage> getBotMessageMap() {

		if (null == botMessageMap)
			botMessageMap = new HashMap<String, BaseBotMessage>();

		return botMessageMap;

	}

	public void setBotMessageMap(HashMap<String, BaseBotMessage> map) {

		// A null or empty map is ignored, so this cannot empty the map; otherwise the old map is
		// cleared, which any other holder of it also sees, and the new map is kept by reference.
		if (null != map && map.size() > 0) {
			getBotMessageMap().clear();
			botMessageMap = map;
		}
	}

	public void addBotMessage(BaseBotMessage botMessage) {

		// First entry wins: a message whose id is already stored is not replaced; the getter call
		// also ensures the field is non-null before the direct put.
		if (!getBotMessageMap().containsKey(botMessage.getMessageID())) {

			botMessageMap.put(botMessage.getMessageID(), botMessage);

		}
	}

	public static boolean addOrUpdateGroup(Group group) {

		return addOrUpdateGroup2(group, null);

	}

	public static boolean addOrUpdateSurvey(Survey survey) {

		return addOrUpdateSurvey2(survey, null);

	}

	/**
	 * Stores the group, using as participants the JIDs of the subscriptions
	 * that are neither none, pending nor unconfigured.
	 */
	public static boolean addOrUpdateGroup(Group group,
			List<org.jivesoftware.smackx.pubsub.Subscription> sbs) {

		// A null list leaves the group's participants unchanged, while a non-null list with no
		// qualifying subscriptions sets an empty participant list.
		if (null != sbs) {
			ArrayList<String> list = new ArrayList<String>();
			for (org.jivesoftware.smackx.pubsub.Subscription sb : sbs) {
				org.jivesoftware.smackx.pubsub.Subscription.State state = sb
						.getState();
				if (null != state
						&& !(state
								.equals(org.jivesoftware.smackx.pubsub.Subscription.State.none)
								|| state
										.equals(org.jivesoftware.smackx.pubsub.Subscription.State.pending) || state
									.equals(org.jivesoftware.smackx.pubsub.Subscription.State.unconfigured))) {
					list.add(sb.getJid());
				}
			}

			return addOrUpdateGroup2(group, list);
		} else {
			return addOrUpdateGroup2(group, null);
		}

	}

	/**
	 * Returns false for a null group, whether the group was already stored in its matching domain,
	 * and true when no domain matches.
	 */
	public static boolean addOrUpdateGroup2(Group group, ArrayList<String> list) {

		if (null == group)
			return false;

		if (null != list) {
			group.setParticipants(list);
		}

		boolean groupFound = false;

		HashMap<String, Domain> map = DomainManager.getDomains();

		for (Domain domain : map.values()) {

			if (domain.getId().equals(group.getDomainID())) {

				groupFound = domain.getGroupsMap()
						.containsKey(group.getNodeID());

				if (groupFound) {

					Group dGroup = domain.getGroupsMap()
							.get(group.getNodeID());

					// An existing group keeps its identity: the incoming group's info is copied
					// into the stored instance, which is put back under its own node id.
					dGroup.updateInfoWithGroup(group);

					domain.getGroupsMap().put(dGroup.getNodeID(), dGroup);

				} else {

					domain.getGroupsMap().put(group.getNodeID(), group);

				}

				DomainManager.updateDomain(domain);

				return groupFound;
			}
		}

		// no domain matches the group's domain
		return true;
	}

	/**
	 * Works on the active domain whatever domain the survey belongs to, and returns whether a
	 * survey with the same id was already stored.
	 */
	public static boolean addOrUpdateSurvey2(Survey survey, JSONArray answers) {

		Domain domain = DomainManager.getActiveDomain();

		// Answers are set on the incoming survey before the merge, so a stored survey receives
		// them through updateInfoWithSurvey; three answers set the count to 3.
		if (null != answers) {
			survey.setAnswers(answers);
			survey.setAnsweredCount(answers.length());
		}

		boolean surveyFound = domain.getSurveysMap().containsKey("" + survey.getId());

		if(!surveyFound){
			domain.getSurveysMap().put("" + survey.getId(), survey);

		}else{

			Survey usurvey = domain.getSurveysMap().get(survey.getId()+"");
			usurvey.updateInfoWithSurvey(survey);
			domain.getSurveysMap().put("" + usurvey.getId(), usurvey);


		}

		DomainManager.updateDomain(domain);

		return surveyFound;
	}

	public HashMap<String, Group> getGroupsMap() {

		if (null == groupsMap)
			groupsMap = new HashMap<String, Group>();
		return groupsMap;
	}

	public Group getGroup(String nodeId) {

		// Returns null when this domain's id or the node id is null, or when no group is stored
		// under that node id.
		Group group = null;

		if (null != id && null != nodeId) {

			HashMap<String, Group> groups = getGroupsMap();

			if (null != groups) {
				group = groups.get(nodeId);
			}
		}

		return group;
	}

	public void setGroupsMap(HashMap<String, Group> groupsMap) {

		this.groupsMap = groupsMap;
	}

	public HashMap<String, Survey> getSurveysMap() {

		if (null == surveysMap)
			surveysMap = new HashMap<String, Survey>();
		return surveysMap;
	}

	public String getNewsMode() {
		if (features.containsKey("news")) {

			return features.get("news").getCustomization();

		}

		return null;
	}

	public HashMap<String, Feature> getFeatures() {

		return features;
	}

	public ArrayList<HomeCategory> getHomeCategories() {

		return categories;
	}

	/**
	 * A null list is ignored but an empty list clears all features; features sharing a name
	 * overwrite one another, the last winning.
	 */
	public void setFeatures(ArrayList<Feature> features) {

		if (null != features) {
			this.features.clear();
			for (Feature feature : features) {

				this.features.put(feature.getName(), feature);

			}
		}
	}

	public void setFeatures(HashMap<String, Feature> map) {

		if (null != map && map.size() > 0) {
			features.clear();
			features.putAll(map);
		}
	}

	public void setHomeCategories(ArrayList<HomeCategory> categories) {

		if (null != categories && categories.size() > 0) {
			this.categories.clear();
			this.categories.addAll(categories);
		}
	}

	/**
	 * Scans every entry for a matching feature id rather than the name key, returning the first
	 * match in HashMap iteration order, or null.
	 */
	public Feature getFeatureByID(String fID) {

		Feature feature = null;

		for (Map.Entry<String, Feature> entry : features.entrySet()) {

			if (entry.getValue().getId().equals(fID)) {

				feature = entry.getValue();
				break;
			}
		}

		return feature;
	}

	public boolean isChatBased() {
		return isChatBased;
	}

}

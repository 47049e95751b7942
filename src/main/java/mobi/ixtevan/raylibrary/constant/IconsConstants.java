/*
 * Maps each app feature to the drawable resource id of its icon in the generated R class, so
 * screens can pick an icon by feature name rather than by resource name.
 */
package mobi.ixtevan.raylibrary.constant;

import mobi.ixtevan.raylibrary.R;

/**
 * Fields of an interface are implicitly public, static and final, so each entry is read as
 * IconsConstants.NAME with no instance or modifiers needed.
 */
public interface IconsConstants {
    int MENTORS = R.drawable.mentors_new;
    int CONTACTS = R.drawable.contacts;
    int COMPANIES = R.drawable.community_apps_new;
    int PHONE_DIRECTORY = R.drawable.phone_directory_new;
    int COMMUNITIES = R.drawable.companies_new;
    int DISCOUNTS = R.drawable.discounts_new;
    int NEWS = R.drawable.news_new;
    int SUGGESTION_BOX = R.drawable.suggestion_box_new;
    int EVENTS = R.drawable.events_new;
    int BOOKING = R.drawable.book_space_new;
    int ORDER_FOOD = R.drawable.order_food_new;
    int WALLET = R.drawable.wallet_new;
    int FITNESS_CLASSES = R.drawable.fitness_classes_new;
    int VISIT_REQUEST = R.drawable.visit_request_new;
    int REPORT_ISSUE = R.drawable.report_issue_new;
    int SPACE_REQUEST = R.drawable.space_request_new;

    int DONATIONS = R.drawable.donations_icon;
    int DUES = R.drawable.dues_new;
    int LEAVE_REQUEST = R.drawable.leave_request_icon;
    int OTHER_REQUEST = R.drawable.other_requests_new;
    int POLLS_SURVEYS = R.drawable.polls_surveys_new;

}

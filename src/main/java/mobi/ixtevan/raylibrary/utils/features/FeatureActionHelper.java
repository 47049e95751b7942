/*
 * Routes a tapped Feature to its screen. Forms features go through a one-form check, entity
 * features open an entity fragment carrying the feature, and any other feature is matched by name
 * to a fragment swapped into the container or to an activity started from the held context. All
 * fragment swaps pass through replaceMiddleFragment, which uses the root fragment's manager. The
 * single-form path fetches the form over the network and launches the submission activity from the
 * response callback. On the forms path the context given to the constructor is cast to
 * RayBaseActivity to show and hide the loader, so it must be one there.
 */
package mobi.ixtevan.raylibrary.utils.features;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.activity.RegisterVisitorActivity;
import mobi.ixtevan.raylibrary.activity.SubmitFormDynamicActivity;
import mobi.ixtevan.raylibrary.activity.tasks.TasksActivity;
import mobi.ixtevan.raylibrary.activity.visitRequest.VisitRequestActivity;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.CategoriesHandler;
import mobi.ixtevan.raylibrary.features.attendance.view.AttendanceFragment;
import mobi.ixtevan.raylibrary.features.forms.Form;
import mobi.ixtevan.raylibrary.features.forms.FormsCategoriesFragment;
import mobi.ixtevan.raylibrary.fragment.AllContactsFragment;
import mobi.ixtevan.raylibrary.fragment.BookingCategoriesFragment;
import mobi.ixtevan.raylibrary.fragment.CommunityProfilesListFragment;
import mobi.ixtevan.raylibrary.fragment.CorporateContactsFragment;
import mobi.ixtevan.raylibrary.fragment.DealsCategoriesFragment;
import mobi.ixtevan.raylibrary.fragment.DonationClassesFragment;
import mobi.ixtevan.raylibrary.fragment.DuesCategoriesFragment;
import mobi.ixtevan.raylibrary.fragment.Entity.EntityFragment;
import mobi.ixtevan.raylibrary.fragment.EventsCategoriesFragment;
import mobi.ixtevan.raylibrary.fragment.ExternalLinksFragment;
import mobi.ixtevan.raylibrary.fragment.FitnessClassesFragment;
import mobi.ixtevan.raylibrary.fragment.FrequentContactsFragment;
import mobi.ixtevan.raylibrary.fragment.MentorsFragment;
import mobi.ixtevan.raylibrary.fragment.NewsCategoriesFragment;
import mobi.ixtevan.raylibrary.fragment.PollsSurveysFragment;
import mobi.ixtevan.raylibrary.fragment.RestaurantsFragment;
import mobi.ixtevan.raylibrary.fragment.SuggestionBoxFragment;
import mobi.ixtevan.raylibrary.fragment.WalletFragment;
import mobi.ixtevan.raylibrary.leave_request.fragment.LeaveRequestFragment;
import mobi.ixtevan.raylibrary.object.Category;
import mobi.ixtevan.raylibrary.object.Feature;

public class FeatureActionHelper {

    /**
     * Used to start activities, build dialogs and read strings. On the single-form path it is also
     * cast to RayBaseActivity, so callers that reach that path must pass such an activity.
     */
    private Context mContext;

    public FeatureActionHelper(Context c) {
        mContext = c;
    }

    /**
     * Family is checked before name, so a forms or entity feature never reaches the name switch
     * even if its name matches a case. A name with no case falls to default and opens nothing, yet
     * the counter at the end still rises.
     */
    public void openFeature(Fragment root, Feature feature) {

        // getFamily() is called without a null check, and getName() is called in the same way on
        // the switch path, so both must be non-null for the features that reach them.
        if (feature.getFamily().equals("forms")) {
            checkNumberOfForms(root, feature);
        } else if (feature.getFamily().equals("entity")) {
            EntityFragment entityFragment = new EntityFragment();
            Bundle bundle = new Bundle();
            // The whole Feature goes into the fragment's arguments under the key "feature".
            bundle.putSerializable("feature", feature);
            entityFragment.setArguments(bundle);
            replaceMiddleFragment(root, entityFragment, true);
        } else {
            switch (feature.getName()) {
                case "news":
                    replaceMiddleFragment(root, new NewsCategoriesFragment(), true);
                    break;
                case "frequent_contacts":
                    replaceMiddleFragment(root, new FrequentContactsFragment(), true);
                    break;
                case "external_links":
                    replaceMiddleFragment(root, new ExternalLinksFragment(), true);
                    break;
                case "mentor_profiles":
                    replaceMiddleFragment(root, new MentorsFragment(), true);
                    break;
                case "classes":
                    replaceMiddleFragment(root, new FitnessClassesFragment(), true);
                    break;
                case "donations":
                    replaceMiddleFragment(root, new DonationClassesFragment(), true);
                    break;
                case "group_profiles":
                    replaceMiddleFragment(root, new CommunityProfilesListFragment(), true);
                    break;
                case "polls_surveys":
                    replaceMiddleFragment(root, new PollsSurveysFragment(), true);
                    break;
                case "dues":
                    replaceMiddleFragment(root, new DuesCategoriesFragment(), true);
                    break;
                case "events":
                    replaceMiddleFragment(root, new EventsCategoriesFragment(), true);
                    break;
                case "room_booking":
                    replaceMiddleFragment(root, new BookingCategoriesFragment(), true);
                    break;
                // The restaurants and deals screens get the feature's display name in their
                // arguments under "header_title".
                case "food_delivery_2":
                    RestaurantsFragment restaurantsFragment = new RestaurantsFragment();
                    Bundle restaurantsFlagBundle = new Bundle();
                    restaurantsFlagBundle.putSerializable("header_title", feature.getDisplayName());
                    restaurantsFragment.setArguments(restaurantsFlagBundle);
                    replaceMiddleFragment(root, restaurantsFragment, true);
                    break;
                // Visitor registration, visit requests and tasks are started as activities, not
                // fragments, so they do not go through the back-stack handling in
                // replaceMiddleFragment.
                case "visitor_registration":
                    mContext.startActivity(new Intent(mContext, RegisterVisitorActivity.class));
                    break;
                case "visit_request":
                    mContext.startActivity(new Intent(mContext, VisitRequestActivity.class));
                    break;
                case "feedback":
                    replaceMiddleFragment(root, new SuggestionBoxFragment(), true);
                    break;
                case "deals":
                    DealsCategoriesFragment dealsCategoriesFragment = new DealsCategoriesFragment();
                    Bundle dealsFlagBundle = new Bundle();
                    dealsFlagBundle.putSerializable("header_title", feature.getDisplayName());
                    dealsCategoriesFragment.setArguments(dealsFlagBundle);
                    replaceMiddleFragment(root, dealsCategoriesFragment, true);
                    break;
                case "wallet":
                    replaceMiddleFragment(root, new WalletFragment(), true);
                    break;

                case "all_contacts":
                    replaceMiddleFragment(root, new AllContactsFragment(), true);
                    break;
                case "directory":
                    replaceMiddleFragment(root, new CorporateContactsFragment(), true);
                    break;
                case "tasks":
                    mContext.startActivity(new Intent(mContext, TasksActivity.class));
                    break;
                case "leave_request":
                    replaceMiddleFragment(root, new LeaveRequestFragment(), true);
                    break;
                case "attendance":
                    AttendanceFragment attendanceFragment = new AttendanceFragment();
                    Bundle attendanceBackButtonBundle = new Bundle();
                    // Only the attendance screen receives a "backButton" argument, set to true.
                    attendanceBackButtonBundle.putSerializable("backButton", true);
                    attendanceFragment.setArguments(attendanceBackButtonBundle);
                    replaceMiddleFragment(root, attendanceFragment, true);
                    break;
                default:
                    break;
            }
        }
        // Runs after every branch, including unmatched names and both forms paths.
        MainActivity.count++;
    }


    /**
     * A single-form feature skips the category list: the loader is shown and getForm fetches the
     * form and opens it directly. Otherwise the forms categories list is shown with the feature
     * attached under "feature".
     */
    private void checkNumberOfForms(final Fragment root, final Feature feature) {
        if (feature.getSettings().isOneFormFeature()) {
            ((RayBaseActivity) mContext).showLoader();
            getForm(feature);
        } else {
            FormsCategoriesFragment categoriesFragment = new FormsCategoriesFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("feature", feature);
            categoriesFragment.setArguments(bundle);
            replaceMiddleFragment(root, categoriesFragment, true);
            MainActivity.count++;
        }
    }


    /**
     * Replaces whatever is in R.id.container with the given fragment through root's fragment
     * manager. The app-wide gradient flag is copied onto the fragment before the transaction is
     * committed.
     */
    public void replaceMiddleFragment(Fragment root, RayBaseFragment fragment, boolean addBackStack) {
        FragmentTransaction t = root.getFragmentManager().beginTransaction();
        fragment.shouldMakeGradient = App.isGradient;
        t.replace(R.id.container, fragment);
        if (addBackStack) {
            // With addBackStack, the current top entry is popped before the new transaction is
            // recorded, so moving from one feature screen to another keeps a single entry for it
            // instead of stacking one per screen.
            root.getFragmentManager().popBackStack();
            t.addToBackStack(fragment.getTag());
        }
        //set the animation
        t.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left);
        // commit() schedules the transaction to run later on the main thread. It throws
        // IllegalStateException if the activity has already saved its state.
        t.commit();
    }

    /**
     * Requests the forms in the active domain for this feature, passing an empty string as the
     * last argument and a null argument to the listener. On success it opens the first item of the
     * first category as the form.
     */
    private void getForm(final Feature feature) {
        FooPetition petition = Petition.getFormsByCategories(mContext, DomainManager.getActiveDomainId(), feature.getId(), feature.getName(), "")
                .setPetitionListener(new PetitionListener(null) {

                    @Override
                    public void onSuccessful(Object object, boolean isLocal) {
                        CategoriesHandler h = (CategoriesHandler) object;
                        ArrayList<Category> categories = h.getCategoriesArrayList();
                        // Both the category list and the first category's items must be non-empty.
                        // For example, one category with zero items goes to the warning dialog
                        // instead. The first item is cast to Form.
                        if (categories.size() > 0 && categories.get(0).getItems().size() > 0) {
                            Form f = (Form) categories.get(0).getItems().get(0);

                            Intent intent = new Intent(mContext, SubmitFormDynamicActivity.class);
                            intent.putExtra("form_id", f.getId());
                            intent.putExtra("title", f.getName());
                            intent.putExtra("is_one_form", true);
                            intent.putExtra("feature", feature);
                            intent.putExtra("upper_text", h.getNextViewTitle());
                            intent.putExtra("has_receiver", h.isHasReceiver());
                            intent.putExtra("is_one_form", feature.getSettings().isOneFormFeature());
                            intent.putExtra("is_editable", true);
                            intent.putExtra("count", h.getCount());
                            ((RayBaseActivity) mContext).hideLoader();
                            mContext.startActivity(intent);
                        } else {
                            ((RayBaseActivity) mContext).hideLoader();
                            // A warning dialog with a single neutral OK button, which only
                            // dismisses it, tells the user the service is unavailable.
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                            alertDialog.setTitle(mContext.getString(R.string.warning));
                            alertDialog.setMessage(mContext.getString(R.string.service_currently_unavailable));
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, mContext.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }


                    }
                });
        petition.setSilent(true);
        // run() starts the request, and the result arrives later in onSuccessful.
        petition.run();
    }
}

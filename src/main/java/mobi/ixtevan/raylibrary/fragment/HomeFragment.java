/*
 * Builds the home screen for the active domain. The view lookups happen in GUI. postGUI then fills
 * the greeting and profile image from the stored profile, and fetchFeatures rebuilds a vertical
 * LinearLayout with one inflated layout_home_category view per supported category. Each category's
 * layout type picks a builder that wires a RecyclerView to a feature or card adapter. The vertical
 * builder also sorts features by counts kept in S.prefs and can cut the list to four behind a
 * show-all toggle. A local fetch-features broadcast and a completed domain sync both rerun
 * fetchFeatures, which redraws every category from scratch.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.CommunitySwitcherActivity;
import mobi.ixtevan.raylibrary.activity.SettingsActivity;
import mobi.ixtevan.raylibrary.adapter.HomeCardsAdapter;
import mobi.ixtevan.raylibrary.adapter.HorizontalAdapter;
import mobi.ixtevan.raylibrary.adapter.MoreAdapter;
import mobi.ixtevan.raylibrary.adapter.TwoFeaturesAdapter;
import mobi.ixtevan.raylibrary.base.MainFragment;
import mobi.ixtevan.raylibrary.constant.IconsConstants;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.HomeCategory;
import mobi.ixtevan.raylibrary.object.Profile;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class HomeFragment extends MainFragment {
    //constants
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Layout type codes compared with HomeCategory.getLayoutType() in setLayoutInOrder. Only
     * VERTICAL, HORIZONTAL, TWO_FEATURES and CARDS produce a view, so a category of type HEADER,
     * ACTIONS or any other value is left out.
     */
    private static final int HEADER = 1;
    private static final int ACTIONS = 2;
    private static final int VERTICAL = 3;
    private static final int HORIZONTAL = 4;
    private static final int TWO_FEATURES = 5;
    private static final int CARDS = 6;

    //views
    private ProgressBar progressBar;
    /**
     * Header views. checkToolbar recolors the two text views, the logo view switches communities,
     * and the profile image opens settings.
     */
    private FFTextView welcomeTextView, companyNameTextView;
    private RoundedImageView profileImageView;
    private FFImageView domainImageView;
    private LinearLayout linearLayout;

    /**
     * Assigned from DomainManager in getCategories, so it stays null until fetchFeatures has run
     * once. checkToolbar reads it for the logo URL in its default branch.
     */
    private Domain activeDomain;

    //data

    private ArrayList<HomeCategory> homeCategories;

    /**
     * userName and profileImageUrl come from setUserInfo and stay null when no profile is stored.
     * companyName is set by fetchFeatures. All three are sent to SettingsActivity when the profile
     * image is tapped.
     */
    private String userName, firstName, profileImageUrl, companyName;

    private Profile userProfile;

    /**
     * Its background is forced to white by checkToolbar when gradient mode is off.
     */
    private Toolbar effectiveToolbar;

    public HomeFragment() {
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_home);

        effectiveToolbar = (Toolbar) findViewById(R.id.effective_toolbar);
        welcomeTextView = (FFTextView) findViewById(R.id.textView_welcome);
        domainImageView = (FFImageView) findViewById(R.id.imageView_domain);

        companyNameTextView = (FFTextView) findViewById(R.id.textView_company_name);
        profileImageView = (RoundedImageView) findViewById(R.id.imageView_profile);
        linearLayout = (LinearLayout) findViewById(R.id.relative_layout_home_activity_screen);


        // The local fetch-features receiver is released in onDestroy. registerBroadcastReceiver is
        // paired with the unregisterBroadcastReceiver call there.
        registerBroadcastReceiver();
        registerBroadcastDomainSwitching();
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "postGUI");
        super.postGUI(savedInstanceState);
        // Runs before fetchFeatures, so the greeting can show even if the category rebuild returns
        // early.
        setUserInfo();
        fetchFeatures();
        // Must follow fetchFeatures: the default branch of checkToolbar loads activeDomain's image
        // URL, and that field is only set during the rebuild.
        checkToolbar();
        setToolbarListener();
    }

    /**
     * depending on app name lunched it will  show different image
     */
    private void checkToolbar() {
        Context context = getContext();
        // Without gradient mode, both header texts take the color_4a4a4a resource and the toolbar
        // turns white. With gradient mode the layout's own colors are kept. A detached fragment
        // skips the recolor because getResources needs a context.
        if (!App.isGradient && context != null) {
            welcomeTextView.setTextColor(getResources().getColor(R.color.color_4a4a4a));
            companyNameTextView.setTextColor(getResources().getColor(R.color.color_4a4a4a));
            effectiveToolbar.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // A fixed list of app names shows the bundled white_app_logo drawable. Every other app
        // name resizes the logo to 120 by 120 pixels and loads the active domain's small image
        // URL. The logo is therefore refreshed on every call, including after a domain switch.
        switch (App.appName) {
            case "ZINC":
            case "BDD":
            case "AUB":
            case "BEITMISK":
            case "Al-Bustan Village":
                if (context != null) {
                    domainImageView.setImageDrawable(getResources().getDrawable(R.drawable.white_app_logo));
                }
                break;
            default:
                ViewGroup.LayoutParams params = domainImageView.getLayoutParams();
                params.height = 120;
                params.width = 120;
                domainImageView.setLayoutParams(params);
                domainImageView.setImageUrl(activeDomain.getImgSmURL());
        }
        // The listener is replaced on each checkToolbar call. A tap opens
        // CommunitySwitcherActivity only when DomainManager holds more than one domain, so with
        // one or zero domains it does nothing.
        domainImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = DomainManager.getDomains().size();
                if (size > 1) {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    Intent intent = new Intent(context, CommunitySwitcherActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void setUserInfo() {
        // With no stored profile, nothing is set or saved and the welcome text and profile image
        // keep whatever they showed before.
        if (S.prefs.getUserProfile() != null) {
            userProfile = S.prefs.getUserProfile().getProfile();
            userName = userProfile.getFullname();
            firstName = userProfile.getFname();
            profileImageUrl = userProfile.getImage();
            welcomeTextView.setText(getString(R.string.welcome_v1, firstName));
            // The profile's mobile number is written back to preferences on every setUserInfo
            // call.
            S.prefs.setMobileNumber(getContext(), userProfile.getMobileNumber());
            setUserImage();
        }
    }


    private void setUserImage() {
        // A null or empty URL shows the bundled placeholder; any other value is handed to the
        // image view to load.
        if (profileImageUrl == null || profileImageUrl.equals("")) {
            profileImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.small_profile_placeholder));
        } else {
            profileImageView.setImageUrl(profileImageUrl);
        }
    }

    private void setToolbarListener() {
        // The extras are read when the tap happens, so they reflect the latest setUserInfo and
        // fetchFeatures results.
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SettingsActivity.class);
                intent.putExtra("USER_NAME", userName);
                intent.putExtra("USER_PROFILE", profileImageUrl);
                intent.putExtra("COMPANY_NAME", companyName);
                startActivity(intent);
            }
        });
    }

    private void getCategories() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "getCategories");
        // A new list on each call keeps repeated syncs and broadcasts from appending duplicate
        // categories.
        homeCategories = new ArrayList<>();

        // Also refreshes the field that checkToolbar reads for the logo.
        activeDomain = DomainManager.getActiveDomain();
        this.homeCategories.addAll(activeDomain.getHomeCategories());
        setLayoutInOrder();
    }

    private void setLayoutInOrder() {
        // When the fragment is detached this returns before stopProgressBar, so old category views
        // remain and the spinner keeps its current visibility.
        Context context = getContext();
        if (context == null) {
            return;
        }
        LogDisplayer.getInstance().displayLogMessage(TAG, "setLayoutInOrder");
        // Removes the previous category views so every rebuild starts from an empty container.
        // Categories are then added in list order.
        linearLayout.removeAllViews();
        for (int i = 0; i < homeCategories.size(); i++) {
            Activity activity = getActivity();
            if (activity == null) {
                continue;
            }
            // Inflating with the parent but attachToRoot false gives the view proper layout params
            // without adding it. Only categories whose type has a builder reach addView below.
            final View v = activity.getLayoutInflater().inflate(R.layout.layout_home_category, linearLayout, false);
            HomeCategory category = homeCategories.get(i);
            switch (category.getLayoutType()) {

                case VERTICAL:
                    setVerticalLayout(context, v, category);
                    break;
                case HORIZONTAL:
                    setHorizontalLayout(context, v, category);
                    break;
                case TWO_FEATURES:
                    setTwoFeaturesLayout(context, v, category);
                    break;
                case CARDS:
                    setCardsLayout(context, v, category);
                    break;
                default:
                    // unsupported layout types are not added
                    continue;
            }
            linearLayout.addView(v);
        }
        // Runs even when no category was added, so an empty domain still hides the spinner.
        stopProgressBar();
    }

    private void checkIfTitleVisible(View view, HomeCategory category) {
        FFTextView categoryTitleTextView = (FFTextView) view.findViewById(R.id.textView_category_title);
        // The cast expects the title's parent in layout_home_category to be a LinearLayout. The
        // 30-pixel side margins are set on every call.
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) categoryTitleTextView.getLayoutParams();
        para.setMargins(30, 0, 30, 0);
        categoryTitleTextView.setLayoutParams(para);
        String title = category.getTitle();
        // The title shows only when getShowTitle is true and the title is not an empty string.
        // Otherwise it is GONE and takes no space.
        if (category.getShowTitle() && !title.equals("")) {
            categoryTitleTextView.setVisibility(View.VISIBLE);
            categoryTitleTextView.setText(title);
        } else {
            categoryTitleTextView.setVisibility(View.GONE);
        }
    }

    private void setVerticalLayout(Context context, View view, HomeCategory category) {
        checkIfTitleVisible(view, category);

        // The category's features, resolved by id in the active domain and kept in id order.
        ArrayList<Feature> allFeatures = getFeatures(category.getFeatureIds());
        Feature[] allFeaturesOrdered;
        Integer[] allFeaturesOrder;
        // Stored map from feature to count. Its entry order and values decide the order built
        // below.
        LinkedHashMap<Feature, Integer> allFeaturesFromSharedPreferencesAfterOrdered = S.prefs.getUsabilityFeatures();
        // expectedSize is the number of entries the stored map should hold. Attendance is not
        // stored under the "RAY FOR WORKPLACES" app name, so 5 features including attendance give
        // an expected size of 4.
        int expectedSize = allFeatures.size();
        for (int i = 0; i < allFeatures.size(); i++) {
            if (allFeatures.get(i).getName().equals("attendance") && App.appName.equals("RAY FOR WORKPLACES")) {
                expectedSize--;
            }
        }
        // If the map is empty or its size differs from expectedSize, it is rebuilt with every
        // count at 0. Only the size is compared, so a map holding different features of the same
        // count is kept.
        if (allFeaturesFromSharedPreferencesAfterOrdered.isEmpty() || allFeaturesFromSharedPreferencesAfterOrdered.size() != expectedSize) {
            allFeaturesFromSharedPreferencesAfterOrdered.clear();

            for (int i = 0; i < allFeatures.size(); i++) {
                if (allFeatures.get(i).getName().equals("attendance")) {
                    if (!App.appName.equals("RAY FOR WORKPLACES")) {
                        allFeaturesFromSharedPreferencesAfterOrdered.put(allFeatures.get(i), 0);
                    }

                } else {
                    allFeaturesFromSharedPreferencesAfterOrdered.put(allFeatures.get(i), 0);

                }
            }
            // Persisting the reset map lets later calls reuse it until the feature count changes
            // again.
            S.prefs.setFeatures(allFeaturesFromSharedPreferencesAfterOrdered);
        }

        // Keys and values come from the same map, so index i of both arrays refers to one entry.
        allFeaturesOrdered = allFeaturesFromSharedPreferencesAfterOrdered.keySet().toArray(new Feature[allFeaturesFromSharedPreferencesAfterOrdered.size()]);
        allFeaturesOrder = allFeaturesFromSharedPreferencesAfterOrdered.values().toArray(new Integer[allFeaturesFromSharedPreferencesAfterOrdered.size()]);


        //sort as user order
        for (int i = 0; i < allFeaturesOrder.length; i++) {
            // Pairwise swap sort run on both arrays in step, descending by count. Counts [0, 3, 1]
            // for A, B, C end as [3, 1, 0] for B, C, A. Ties can still move: counts [0, 0, 1] for
            // A, B, C end as C, B, A.
            for (int j = i + 1; j < allFeaturesOrder.length; j++) {
                if (allFeaturesOrder[i] < allFeaturesOrder[j]) {
                    int temp = allFeaturesOrder[i];
                    Feature feature = allFeaturesOrdered[i];
                    allFeaturesOrder[i] = allFeaturesOrder[j];
                    allFeaturesOrdered[i] = allFeaturesOrdered[j];
                    allFeaturesOrdered[j] = feature;
                    allFeaturesOrder[j] = temp;
                }
            }
        }

        ArrayList<Feature> features;
        // The four-item cut depends on the category's resolved feature count. The lists actually
        // shown come from the sorted stored entries.
        if (allFeatures.size() > 4) {
            features = getFourFeatures(allFeaturesOrdered);
            showShowAllButton(view, category, features, allFeaturesOrdered);
        } else {
            features = getAllOrderedFeatures(allFeaturesOrdered);
        }

        showVerticalFeatures(context, view, features);
    }

    /**
     * Copies the sorted array into a new list in the same order.
     */
    private ArrayList<Feature> getAllOrderedFeatures(Feature[] orderedF) {
        ArrayList<Feature> orderedFeatures = new ArrayList<>();
        for (int i = 0; i < orderedF.length; i++) {
            orderedFeatures.add(orderedF[i]);
        }
        return orderedFeatures;
    }

    /**
     * Creates a new adapter and layout manager on every call. This is how the show-all and
     * show-less buttons switch lists inside the same category view.
     */
    private void showVerticalFeatures(Context context, View view, ArrayList<Feature> features) {
        RecyclerView recyclerView;
        MoreAdapter adapter = new MoreAdapter(context, features, HomeFragment.this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_category);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        para.setMargins(0, 0, 30, 0);
        recyclerView.setLayoutParams(para);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off so this list does not scroll apart from the screen around
        // it.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Only show-all is made visible here. Its click hides itself, reveals show-less and swaps in
     * the full sorted list. Show-less restores the four-item list passed in as features, and its
     * listener is set again on each show-all click.
     */
    private void showShowAllButton(View view, HomeCategory category, ArrayList<Feature> features, Feature[] orderedF) {
        getFeatures(category.getFeatureIds());
        FFTextView showAllButton = (FFTextView) view.findViewById(R.id.textView_category_show_all);
        FFTextView showLessButton = (FFTextView) view.findViewById(R.id.textView_category_show_less);
        showAllButton.setVisibility(View.VISIBLE);
        showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                // Reuses the context read for this click, so a later show-less tap uses that same
                // context.
                showAllButton.setVisibility(View.GONE);
                showLessButton.setVisibility(View.VISIBLE);
                showVerticalFeatures(context, view, getAllOrderedFeatures(orderedF));
                showLessButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAllButton.setVisibility(View.VISIBLE);
                        showLessButton.setVisibility(View.GONE);
                        showVerticalFeatures(context, view, features);
                    }
                });
            }
        });

    }

    /**
     * Returns the first four sorted entries, or all of them when fewer exist, so the result never
     * holds more than four.
     */
    private ArrayList<Feature> getFourFeatures(Feature[] allFeaturesOrdered) {
        ArrayList<Feature> orderedFeatures = new ArrayList<>();
        if (allFeaturesOrdered.length >= 4) {
            orderedFeatures.add(allFeaturesOrdered[0]);
            orderedFeatures.add(allFeaturesOrdered[1]);
            orderedFeatures.add(allFeaturesOrdered[2]);
            orderedFeatures.add(allFeaturesOrdered[3]);
        } else {
            for (int i = 0; i < allFeaturesOrdered.length; i++) {

                orderedFeatures.add(allFeaturesOrdered[i]);
            }
        }
        return orderedFeatures;
    }

    /**
     * A horizontal strip built from category.getCards() through HomeCardsAdapter, not from feature
     * ids. No margins are changed.
     */
    private void setCardsLayout(Context context, View view, HomeCategory category) {
        checkIfTitleVisible(view, category);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_category);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        HomeCardsAdapter adapter = new HomeCardsAdapter(context, category.getCards(), this);
        recyclerView.setAdapter(adapter);
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        recyclerView.setLayoutParams(para);
    }

    /**
     * Features appear in the category's id order, with none of the count-based sorting the
     * vertical layout applies.
     */
    private void setHorizontalLayout(Context context, View view, HomeCategory category) {
        checkIfTitleVisible(view, category);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_category);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ArrayList<Feature> allFeatures = getFeatures(category.getFeatureIds());
        HorizontalAdapter adapter = new HorizontalAdapter(context, allFeatures, HomeFragment.this);
        recyclerView.setAdapter(adapter);

        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        recyclerView.setLayoutParams(para);

    }

    /**
     * Same horizontal setup as setHorizontalLayout, but with TwoFeaturesAdapter and a 30-pixel
     * right margin on the list.
     */
    private void setTwoFeaturesLayout(Context context, View view, HomeCategory category) {
        checkIfTitleVisible(view, category);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_category);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ArrayList<Feature> allFeatures = getFeatures(category.getFeatureIds());
        TwoFeaturesAdapter adapter = new TwoFeaturesAdapter(context, allFeatures, HomeFragment.this);
        recyclerView.setAdapter(adapter);
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        para.setMargins(0, 0, 30, 0);
        recyclerView.setLayoutParams(para);

    }

    /**
     * Each Integer id is turned into a String for getFeatureByID. The result has one entry per id,
     * in id order, holding whatever the lookup returns.
     */
    private ArrayList<Feature> getFeatures(ArrayList<Integer> featureIds) {
        ArrayList<Feature> features = new ArrayList<>();
        for (int i = 0; i < featureIds.size(); i++) {
            features.add(DomainManager.getActiveDomain().getFeatureByID(String.valueOf(featureIds.get(i))));
        }
        return features;
    }

    /**
     * Rebuilds all categories and then shows the domain name. The local activeDomain shadows the
     * field, but both come from DomainManager.getActiveDomain().
     */
    private void fetchFeatures() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "fetchFeatures");
        Domain activeDomain = DomainManager.getActiveDomain();
        getCategories();
        companyName = activeDomain.getName();
        companyNameTextView.setText(companyName);
    }

    /**
     * Maps a feature name to an IconsConstants value. "all_contacts" and "directory" share the
     * contacts icon, "visitor_registration" and "visit_request" share the visit-request icon, and
     * unknown names return null, so callers get a nullable Integer.
     */
    public Integer getIcon(Feature feature) {
        switch (feature.getName()) {
            case "all_contacts":
            case "directory":
                return IconsConstants.CONTACTS;

            case "wallet":
                return IconsConstants.WALLET;

            case "deals":
                return IconsConstants.DISCOUNTS;

            case "feedback":
                return IconsConstants.SUGGESTION_BOX;

            case "visitor_registration":
                return IconsConstants.VISIT_REQUEST;

            case "food_delivery_2":
                return IconsConstants.ORDER_FOOD;

            case "room_booking":
                return IconsConstants.BOOKING;
            case "events":
                return IconsConstants.EVENTS;

            case "dues":
                return IconsConstants.DUES;
            case "polls_surveys":
                return IconsConstants.POLLS_SURVEYS;
            case "group_profiles":
                return IconsConstants.COMMUNITIES;

            case "donations":
                return IconsConstants.DONATIONS;

            case "classes":
                return IconsConstants.FITNESS_CLASSES;

            case "mentor_profiles":
                return IconsConstants.MENTORS;
            case "external_links":
                return IconsConstants.COMPANIES;
            case "frequent_contacts":
                return IconsConstants.PHONE_DIRECTORY;
            case "news":
                return IconsConstants.NEWS;
            case "visit_request":
                return IconsConstants.VISIT_REQUEST;
            default:
                return null;

        }

    }

    /**
     * Hides the spinner 600 milliseconds after the rebuild. The runnable is posted to the progress
     * bar's own queue, so it runs on the UI thread.
     */
    private void stopProgressBar() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "stopProgressBar");
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 600);


    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.home), RayToolbar.Type.SUB, false);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {

        return R.layout.activity_home;
    }

    /**
     * The filter only carries the fetch-features action, and the action check repeats that rule.
     * The categories are rebuilt before checkToolbar so the logo uses the newly active domain.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("mobi.ixtevan.getray.fetch_features".equals(action)) {
                fetchFeatures();
                checkToolbar();
            }
        }
    };

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent through it inside this process arrive. A
     * detached fragment returns before both the registration and the portrait lock.
     */
    private void registerBroadcastDomainSwitching() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("mobi.ixtevan.getray.fetch_features");
        Context context = getContext();
        if (context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        // Locks the hosting activity to portrait whenever registration succeeds.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onActiveDomainDataSyncError() {
        // Only logs; the screen keeps its current categories.
        LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAIN_DATA_SYNC_ERROR");
    }

    @Override
    protected void onActiveDomainDataSyncCompleted() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAIN_DATA_SYNC_COMPLETED");
        // Shows the spinner again before the rebuild, and stopProgressBar hides it afterwards. If
        // the fragment is detached, setLayoutInOrder returns early and the spinner stays visible.
        progressBar.setVisibility(View.VISIBLE);
        fetchFeatures();
    }

    @Override
    public void onDestroy() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onDestroy");
        Context context = getContext();
        // The local receiver is unregistered only while a context is still available. The
        // inherited receiver is released through unregisterBroadcastReceiver before the superclass
        // teardown.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public String getGANAme() {
        return "Home Screen";
    }

}

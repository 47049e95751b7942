/*
 * Builds the "more" screen. It has a header with the user's name and picture and the active
 * domain's name and logo, plus a vertical list of the active domain's features that pass a key and
 * family filter. GUI fills the header from S.prefs, wires the profile and domain-switcher clicks,
 * and builds the feature rows through fetchFeatures. It also registers a local broadcast receiver
 * for feature refresh and profile-picture upload events, which onDestroy unregisters. Feature rows
 * are taken from MoreListAdapter and added by hand into a plain LinearLayout, and they are rebuilt
 * from scratch whenever fetchFeatures runs, including after a domain data sync completes.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Map;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.CommunitySwitcherActivity;
import mobi.ixtevan.raylibrary.activity.EditProfileActivity;
import mobi.ixtevan.raylibrary.activity.RaySettingsActivity;
import mobi.ixtevan.raylibrary.adapter.MoreListAdapter;
import mobi.ixtevan.raylibrary.base.MainFragment;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.Profile;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.utils.features.FeatureActionHelper;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;
import mobi.ixtevan.raylibrary.view.RayImageView;
import mobi.ixtevan.ui.FFTextView;

public class MoreFragment extends MainFragment {

    private static final String TAG = MoreFragment.class.getSimpleName();
    MoreListAdapter mFeaturesAdapter;

    //Header
    private ProgressBar progressBar;
    RelativeLayout rlDomainSwitcher;
    RoundedImageView imgProfilePic;
    RayImageView imgDomain;
    FFTextView lblFullName;
    FFTextView lblActiveDomainName;
    LinearLayout mFeaturesListView;
    FFTextView btnProfile;

    // hidden when there is only a single domain
    private ImageView switcherArrow;

    /**
     * Shared by GUI and the broadcast receiver, both of which read it from the stored profile
     * before choosing between a URL image and the placeholder.
     */
    private String profileImageUrl;

    private Profile userProfile;

    @Override
    public int getContentView(Bundle b) {
        return R.layout.fragment_more;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles the two actions added to the IntentFilter in GUI. The fetch action rebuilds the
     * features and the domain header, and the upload-ended action rereads the stored profile to
     * refresh the picture and name.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("mobi.ixtevan.getray.fetch_features".equals(intent.getAction())) {
                fetchFeatures();
            } else if ("mobi.ixtevan.android.mistatus.PROFILE_PIC_UPLOAD_ENDED".equals(intent.getAction())) {
                // Without a stored profile nothing is refreshed, and the header keeps what it
                // showed before.
                if (S.prefs.getUserProfile() == null) return;
                profileImageUrl = S.prefs.getUserProfile().getProfile().getImage();

                // A null or empty URL falls back to the small placeholder drawable, the same rule
                // GUI applies.
                if (profileImageUrl != null && !profileImageUrl.equals("")) {
                    imgProfilePic.setImageUrl(profileImageUrl);
                } else {
                    Drawable imgPlaceHolder = mContext.getResources().getDrawable(R.drawable.small_profile_placeholder);
                    imgProfilePic.setImageDrawable(imgPlaceHolder);
                }

                lblFullName.setText(S.prefs.getUserProfile().getProfile().getFullname());

            }
        }
    };

    @Override
    public void GUI(Bundle b) {
        super.GUI(b);
        registerBroadcastReceiver();
        progressBar = (ProgressBar) findViewById(R.id.progressBar_more);

        this.imgProfilePic = (RoundedImageView) findViewById(R.id.imageView_profile_pic);
        this.imgDomain = (RayImageView) findViewById(R.id.img_active_domain_logo);
        this.lblFullName = (FFTextView) findViewById(R.id.textView_full_name);
        this.lblActiveDomainName = (FFTextView) findViewById(R.id.lbl_active_domain_name);
        this.mFeaturesListView = (LinearLayout) findViewById(R.id.list_features);
        this.btnProfile = (FFTextView) findViewById(R.id.btn_view_edit_profile);
        this.rlDomainSwitcher = (RelativeLayout) findViewById(R.id.domain_switcher);
        this.switcherArrow = (ImageView) findViewById(R.id.arrow_down);

        // The header is filled only when a stored profile exists. The profile's mobile number is
        // also written back into prefs here.
        if (S.prefs.getUserProfile() != null) {
            this.userProfile = S.prefs.getUserProfile().getProfile();
            this.lblFullName.setText(this.userProfile.getFullname());
            this.profileImageUrl = this.userProfile.getImage();
            S.prefs.setMobileNumber(mContext, userProfile.getMobileNumber());

            if (this.profileImageUrl != null && !this.profileImageUrl.equals("")) {
                this.imgProfilePic.setImageUrl(profileImageUrl);
            } else {
                Drawable imgPlaceHolder = mContext.getResources().getDrawable(R.drawable.small_profile_placeholder);
                imgProfilePic.setImageDrawable(imgPlaceHolder);
            }
        }

        btnProfile.setOnClickListener(openProfile);
        lblFullName.setOnClickListener(openProfile);
        imgProfilePic.setOnClickListener(openProfile);

        Domain activeDomain = DomainManager.getActiveDomain();
        // The switcher is disabled when App.isNotRay is set, or when an active domain exists and
        // exactly one domain is known. Example: isNotRay false with two domains makes it
        // clickable. With no active domain the count is not checked, and the switcher stays
        // enabled.
        if (App.isNotRay || (activeDomain != null && DomainManager.getDomains().size() == 1)) {
            rlDomainSwitcher.setOnClickListener(null);
            rlDomainSwitcher.setEnabled(false);
            // INVISIBLE rather than GONE keeps the arrow's space in the layout.
            switcherArrow.setVisibility(View.INVISIBLE);
        } else {
            rlDomainSwitcher.setOnClickListener(openSwitcher);
        }

        fetchFeatures();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mobi.ixtevan.getray.fetch_features");
        intentFilter.addAction("mobi.ixtevan.android.mistatus.PROFILE_PIC_UPLOAD_ENDED");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);

        // Locks the hosting activity to portrait while this fragment's screen is built.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onDestroy");
        // Pairs with the registration at the end of GUI, so the receiver stops being called once
        // the fragment is destroyed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    /**
     * Assumes an active domain is set, since its name and logo are read without a null check after
     * the rows are rebuilt.
     */
    private void fetchFeatures() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "fetchFeatures");

        Domain activeDomain = DomainManager.getActiveDomain();
        setupFeatures();
        lblActiveDomainName.setText(activeDomain.getName());
        imgDomain.setImageUrl(activeDomain.getImgSmURL());
    }

    private void setupFeatures() {

        final ArrayList<Feature> filteredFeatures = new ArrayList<>();

        for (Map.Entry<String, Feature> ee : DomainManager.getActiveDomain().getFeatures().entrySet()) {
            String key = ee.getKey();
            Feature value = ee.getValue();

            String finalKey = key;
            // Setting finalKey to null drops "attendance" for the "RAY FOR WORKPLACES" app.
            // Because the family checks sit inside the same null-guarded condition, the entry is
            // excluded even if its family is "entity" or "forms".
            if (finalKey.equals("attendance") && App.appName.equals("RAY FOR WORKPLACES")) finalKey = null;

            // A feature is kept when its key is one of the listed names or its family is "entity"
            // or "forms". Rows follow the iteration order of the domain's feature map.
            if (finalKey != null && (
                    finalKey.equals("room_booking")
                            || finalKey.equals("events")
                            || finalKey.equals("dues")
                            || finalKey.equals("polls_surveys")
                            || finalKey.equals("group_profiles")
                            || finalKey.equals("mentor_profiles")
                            || finalKey.equals("external_links")
                            || finalKey.equals("frequent_contacts")
                            || finalKey.equals("news")
                            || finalKey.equals("food_delivery_2")
                            || finalKey.equals("visitor_registration")
                            || finalKey.equals("visit_request")
                            || finalKey.equals("feedback")
                            || finalKey.equals("directory")
                            || finalKey.equals("leave_request")
                            || finalKey.equals("all_contacts")
                            || finalKey.equals("deals")
                            || finalKey.equals("tasks")
                            || finalKey.equals("wallet")
                            || finalKey.equals("attendance")
                            || value.getFamily().equals("entity")
                            || value.getFamily().equals("forms")
            )) {
                filteredFeatures.add(value);
            }
        }

        mFeaturesAdapter = new MoreListAdapter(mContext, filteredFeatures);
        // The click handler below opens settings when the position equals filteredFeatures.size().
        // Such a row exists only if getCount() reports one more item than the filtered list holds.
        int len = mFeaturesAdapter.getCount();
        // Old rows are removed first, so repeated fetches rebuild the list rather than adding
        // duplicates.
        mFeaturesListView.removeAllViews();

        for (int i = 0; i < len; i++) {
            // No view is offered for reuse, and the LinearLayout is passed as the parent for each
            // row's layout parameters.
            View listItem = mFeaturesAdapter.getView(i, null, mFeaturesListView);
            listItem.setClickable(true);
            mFeaturesListView.addView(listItem);
            // The index is copied into a final local so each anonymous listener keeps its own row
            // position.
            final int position = i;
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == filteredFeatures.size()) {
                        startActivity(new Intent(mContext, RaySettingsActivity.class));
                    } else {
                        final Feature feature = filteredFeatures.get(position);
                        FeatureActionHelper featureActionHelper = new FeatureActionHelper(
                                mContext);
                        // A new FeatureActionHelper is made on each click and opens the chosen
                        // feature with this fragment as host.
                        featureActionHelper.openFeature(MoreFragment.this, feature);
                    }
                }
            });

        }

        stopProgressBar();

    }

    private void stopProgressBar() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "stopProgressBar");
        // Hiding is delayed by 600 ms through the progress bar's own post queue, so the bar stays
        // visible briefly after the rows appear.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 600);
    }

    @Override
    protected void onActiveDomainDataSyncError() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAIN_DATA_SYNC_ERROR");
    }

    @Override
    protected void onActiveDomainDataSyncCompleted() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAIN_DATA_SYNC_COMPLETED");
        // The bar is shown again before rebuilding, and setupFeatures hides it 600 ms after the
        // new rows are added.
        progressBar.setVisibility(View.VISIBLE);
        fetchFeatures();
    }

    private View.OnClickListener openProfile = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent editProfileActivity = new Intent(mContext, EditProfileActivity.class);
            // Opens the profile screen in editable mode, and all three header views share this
            // listener.
            editProfileActivity.putExtra("is_editable", true);
            startActivity(editProfileActivity);
        }
    };

    private View.OnClickListener openSwitcher = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The domain count is checked again at click time. With one domain or none, the click
            // does nothing.
            if (DomainManager.getDomains().size() > 1) {
                startActivity(new Intent(getContext(), CommunitySwitcherActivity.class));
                // Replaces the default transition with a slide-up animation for the switcher
                // screen.
                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        }
    };

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    @Override
    public String getGANAme() {
        return "More Features View";
    }
}

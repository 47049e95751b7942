/*
 * Hosts three leave tabs (entitlements, the user's own requests and team requests) in a view pager
 * and keeps the toolbar's archive button in step with the selected tab. GUI binds the search views
 * and calls setViewPager. That method fills a TabAdapter in tab order, links the pager to the tab
 * layout and installs the first archive action. Each tab selection calls setToolbar again, which
 * replaces the right button with one that opens RequestArchiveActivity, passing a fragment's
 * simple class name under LEAVE_REQUEST_TYPE.
 */
package mobi.ixtevan.raylibrary.leave_request.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.TabAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.leave_request.activity.RequestArchiveActivity;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;

public class LeaveRequestFragment extends RayBaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabAdapter adapter;
    // Search
    protected FFEditText searchEditText;
    protected ImageView searchBackImageView;
    protected String lastSearchedValue = "";
    /**
     * Intent extra key under which setToolbar passes the simple class name of the fragment whose
     * archive should open.
     */
    public static final String LEAVE_REQUEST_TYPE = "LEAVE_REQUEST_TYPE";

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);
        setViewPager();
    }

    private void setViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // The child fragment manager is used because the tab fragments are nested inside this
        // fragment.
        adapter = new TabAdapter(getChildFragmentManager());
        // The order of these calls fixes the tab positions: 0 is entitlements, 1 is my requests
        // and 2 is team requests. The switch in onTabSelected depends on these positions.
        adapter.addFragment(new EntitlementRequestsFragment(), getString(R.string.entitlement));
        adapter.addFragment(new MyRequestsFragment(), getString(R.string.my_requests));
        adapter.addFragment(new TeamRequestsFragment(), getString(R.string.team_requests));

        // Sets the archive button before any tab selection event arrives, so it already works on
        // the tab shown first.
        setToolbar(MyRequestsFragment.class.getSimpleName());

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tabId) {

                // Positions 0 and 1 both open the archive for MyRequestsFragment, and position 2
                // opens it for TeamRequestsFragment. Any other position leaves the current button
                // unchanged.
                switch (tabId.getPosition()) {
                    case 0:
                        setToolbar(MyRequestsFragment.class.getSimpleName());
                        break;

                    case 1:
                        setToolbar(MyRequestsFragment.class.getSimpleName());
                        break;

                    case 2:
                        setToolbar(TeamRequestsFragment.class.getSimpleName());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tabId) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tabId) {
            }
        });
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_leave_request;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // Of the four fragments here, only this host builds a ToolbarConfig. The nested tab
        // fragments return null from toolbarConfig.
        return new ToolbarConfig(getResources().getString(R.string.leave_request), RayToolbar.Type.SUB, true);
    }

    private void setToolbar(final String name) {
        // Each call replaces the right button's listener. Because name is captured as final, a
        // click uses the tab that was active when the button was set.
        toolbar.setRightButton(R.drawable.archive_task, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RequestArchiveActivity.class);
                // TYPES is always sent as an empty integer list.
                intent.putIntegerArrayListExtra("TYPES", new ArrayList<Integer>());
                intent.putExtra(LEAVE_REQUEST_TYPE, name);
                mContext.startActivity(intent);
                if (getActivity() != null) {
                    // The slide animations are applied only while the fragment is still attached
                    // to an activity.
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            }
        });
    }

    /**
     * Wires the search back button to clear the typed text, hide both search views and close the
     * keyboard.
     */
    protected void setUpSearchView() {
        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastSearchedValue.equals("");
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(getActivity());
            }
        });
    }
}

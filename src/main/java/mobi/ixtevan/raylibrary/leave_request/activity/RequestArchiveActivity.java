/*
 * Loads archived leave requests page by page and shows them in one LeaveRequestLayout inside a
 * scroll view. If the intent has a non-empty TYPES list, the tab bar is hidden and requests of
 * those types are fetched. Otherwise the LEAVE_REQUEST_TYPE extra picks the first tab, and the
 * my-requests and team-requests labels switch between the two. Each loader sets the shared flags
 * forApproval, showPersonalInfo and showType, then calls getArchiveList. Its callback appends the
 * results to leaveList and redraws the list. Scrolling asks for the next page while the last
 * response reported hasMore.
 */
package mobi.ixtevan.raylibrary.leave_request.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.UserRequestHandler;
import mobi.ixtevan.raylibrary.leave_request.custom_view.LeaveRequestLayout;
import mobi.ixtevan.raylibrary.leave_request.fragment.MyRequestsFragment;
import mobi.ixtevan.raylibrary.object.LeaveRequest;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFScrollView;
import mobi.ixtevan.ui.FFTextView;

/**
 * Shows archived leave requests, either filtered by type or split into my requests and team requests.
 */
public class RequestArchiveActivity extends RayBaseActivity {
    private FFTextView labelTextView;
    private FFTextView myRequestsTextView;
    private FFTextView teamRequestsTextView;
    private LinearLayout leaveRequestLayout;
    private RelativeLayout leaveRequestListLayout;
    private FFScrollView leaveRequestListScrollView;

    private boolean isSilent;

    /**
     * Both flags are passed to LeaveRequestLayout on every redraw. Team mode sets both true,
     * my-requests mode sets only showType, and type-filtered mode sets neither.
     */
    private boolean showPersonalInfo;
    private boolean showType;

    /**
     * True asks the petition for team requests. It is also captured per request, so the callback
     * knows which tab a response belongs to.
     */
    boolean forApproval = false;
    boolean isArchived = true;

    /**
     * Set from each response. The scroll listener asks for another page only while this is true.
     */
    private boolean hasMore;

    /**
     * Page numbers start at 1. The page is reset to 1 on a tab switch and goes up by one for each
     * extra page.
     */
    private int currentHistoryPage;

    /**
     * Replaced in preGUI by the TYPES extra. postGUI reads its size, so callers are expected to
     * supply that extra.
     */
    private ArrayList<Integer> types = new ArrayList<Integer>();

    private String leaveRequestType;

    /**
     * Rows from every page loaded so far. The whole list is redrawn after each page.
     */
    private List<LeaveRequestLayout.Leave> leaveList;


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        types = getIntent().getIntegerArrayListExtra("TYPES");
        leaveRequestType = getIntent().getStringExtra("LEAVE_REQUEST_TYPE");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        // Initialised here, before postGUI starts the first request that uses the page number and
        // appends to leaveList.
        currentHistoryPage = 1;
        leaveList = new ArrayList<>();

        labelTextView = (FFTextView) findViewById(R.id.textView_label);
        myRequestsTextView = (FFTextView) findViewById(R.id.textView_my_requests);
        teamRequestsTextView = (FFTextView) findViewById(R.id.textView_team_requests);

        leaveRequestLayout = (LinearLayout) findViewById(R.id.layout_leave_request);
        leaveRequestListLayout = (RelativeLayout) findViewById(R.id.layout_leave_request_list);
        leaveRequestListScrollView = (FFScrollView) findViewById(R.id.scrollView_leave_request_list);

    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        // A non-empty type filter hides the tab layout and skips the tab click listeners entirely.
        if (types.size() > 0) {
            leaveRequestLayout.setVisibility(View.GONE);
            getRequestsByType();
        } else {
            checkLeaveRequestType();
            myRequestsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetLayout();
                    getMyRequestsData();
                }
            });
            teamRequestsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetLayout();
                    getTeamRequestsData();
                }
            });
        }

        // Fires on every scroll change. loadMoreItems clears hasMore until the next response
        // arrives, so repeated scroll events start only one request per page.
        leaveRequestListScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (hasMore) {
                    loadMoreItems();
                }
            }
        });
    }

    /**
     * Called before switching tabs. It drops the rows and page count of the previous tab, so the
     * two tabs' pages never mix in leaveList.
     */
    private void resetLayout() {
        hasMore = false;
        isSilent = false;
        currentHistoryPage = 1;
        leaveList.clear();
        leaveRequestListLayout.removeAllViews();
    }

    private void checkLeaveRequestType() {
        leaveRequestListLayout.setVisibility(View.VISIBLE);
        // Only a value equal to MyRequestsFragment's simple name opens my requests. Any other
        // value opens team requests. leaveRequestType must be non-null in this branch.
        if (leaveRequestType.equals(MyRequestsFragment.class.getSimpleName())) {
            getMyRequestsData();
        } else {
            getTeamRequestsData();
        }
    }

    private void getRequestsByType() {
        isSilent = false;
        forApproval = false;
        isArchived = true;
        showPersonalInfo = false;
        showType = false;
        getArchiveList();
    }

    private void getMyRequestsData() {
        isSilent = false;
        forApproval = false;
        isArchived = true;
        showPersonalInfo = false;
        showType = true;

        // The selected state set here is what getArchiveList's callback compares against to accept
        // a response.
        myRequestsTextView.setSelected(true);
        teamRequestsTextView.setSelected(false);
        getArchiveList();
    }


    private void getTeamRequestsData() {
        isSilent = false;
        forApproval = true;
        isArchived = true;
        showPersonalInfo = true;
        showType = true;

        teamRequestsTextView.setSelected(true);
        myRequestsTextView.setSelected(false);
        getArchiveList();
    }


    private void loadMoreItems() {
        // Wait for the current page before requesting the next one
        hasMore = false;
        currentHistoryPage++;
        isSilent = true;
        getArchiveList();
    }


    private void getArchiveList() {
        // Copied into a final local so the callback checks against the tab that made the request,
        // not the current flag value.
        final boolean isTeamRequests = forApproval;
        FooPetition fooPetition = Petition.getUserRequests(DomainManager.getActiveDomainId(), types, null, forApproval, isArchived, currentHistoryPage, null).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object dataContainer, boolean updatedFromCache) {
                // Ignore responses meant for a tab that is no longer selected
                if (isTeamRequests == teamRequestsTextView.isSelected()) {
                    // With a types filter, neither tab is ever selected and forApproval is false,
                    // so every response passes the check in that mode.
                    UserRequestHandler handler = (UserRequestHandler) dataContainer;
                    // Updated before the activity check, so a later scroll can still request the
                    // next page.
                    hasMore = handler.hasMore;
                    if (getActivity() != null) {
                        // An empty page shows the no_requests label and leaves the rows already
                        // drawn untouched.
                        if (handler.getLeaves().size() == 0) {
                            labelTextView.setVisibility(View.VISIBLE);
                            labelTextView.setText(R.string.no_requests);
                        } else {
                            labelTextView.setVisibility(View.GONE);
                            setLeaveRequestList(handler.getLeaves());
                        }
                    }

                }
            }

            @Override
            public void onRequestError(Inquiry<String> inquiry) {
                super.onRequestError(inquiry);
            }
        });
        fooPetition.setSilent(false);
        fooPetition.run();

    }

    private void setLeaveRequestList(ArrayList<LeaveRequest> leaveRequestList) {
        for (LeaveRequest leaveRequest : leaveRequestList) {
            // Type 2 is the value that LeaveRequestListAdapter binds as a leave request row. The
            // title and carry-over slots stay null.
            leaveList.add(new LeaveRequestLayout.Leave(2, null, null, leaveRequest));
        }
        drawLeaveRequestList();
    }

    private void drawLeaveRequestList() {
        LeaveRequestLayout leaveRequestLayout = new LeaveRequestLayout(mContext);
        leaveRequestLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each page rebuilds the layout from the whole accumulated list rather than appending. For
        // example, after two pages of 20, a new layout gets all 40 rows.
        leaveRequestListLayout.removeAllViews();
        leaveRequestListLayout.addView(leaveRequestLayout);
        leaveRequestLayout.setLeaveRequestLayout(leaveList,showPersonalInfo, showType,true);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {

        return new ToolbarConfig(getString(R.string.archive), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_leave_request_archive;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-to-right transition is applied after the back navigation starts, replacing the
        // default exit animation.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

}

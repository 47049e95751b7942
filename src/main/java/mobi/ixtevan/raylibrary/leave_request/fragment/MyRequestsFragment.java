/*
 * Lists the user's own pending and upcoming leave requests for the active domain, fetching them
 * again on every resume. getUpcomingRequests asks for requests with an empty type list and false
 * as its fourth argument. On success it clears the container, then either shows the no-requests
 * label or passes the leaves to setLeaveRequestList. That method splits the requests by state and
 * writes a header row plus item rows for each non-empty group into leaveList. drawLeaveRequestList
 * then adds one LeaveRequestLayout to the container to render those rows.
 */
package mobi.ixtevan.raylibrary.leave_request.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.UserRequestHandler;
import mobi.ixtevan.raylibrary.leave_request.custom_view.LeaveRequestLayout;
import mobi.ixtevan.raylibrary.object.LeaveRequest;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFTextView;

public class MyRequestsFragment extends RayBaseFragment {

    private RelativeLayout leaveRequestListLayout;
    private FFTextView labelTextView;
    /**
     * Flat row list for LeaveRequestLayout. A header entry has 0 as its first argument and carries
     * a title; a request entry has 2 and carries a LeaveRequest. setLeaveRequestList rebuilds it
     * from scratch.
     */
    private List<LeaveRequestLayout.Leave> leaveList;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        leaveRequestListLayout = (RelativeLayout) findViewById(R.id.layout_leave_request_list);
        labelTextView = (FFTextView) findViewById(R.id.textView_label);

    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.leave_request_list;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume keeps the list current after the user returns from another
        // screen.
        getUpcomingRequests();
    }

    private void getUpcomingRequests() {
        ArrayList<Integer> types = new ArrayList<>();
        // The types list is empty. TeamRequestsFragment makes the same call with true as the
        // fourth argument instead of false.
        FooPetition petition = Petition.getUserRequests(DomainManager.getActiveDomainId(), types, null, false,false, null, null)
                .setPetitionListener(new PetitionListener(getActivity()) {
                    @Override
                    public void onSuccessful(Object data, boolean fromAuth) {
                        UserRequestHandler handler = (UserRequestHandler) data;
                        if (getActivity() != null) {
                            // Clearing must happen before drawing, because drawLeaveRequestList
                            // adds a new LeaveRequestLayout each time. Without it, every resume
                            // would stack another copy of the list.
                            leaveRequestListLayout.removeAllViews();
                            if (handler.getLeaves().size() == 0) {
                                labelTextView.setVisibility(View.VISIBLE);
                                labelTextView.setText(R.string.no_requests);
                            } else {
                                labelTextView.setVisibility(View.GONE);
                                setLeaveRequestList(handler.getLeaves());
                            }
                        }
                    }

                    @Override
                    public void onRequestError(Inquiry<String> inquiry) {
                        super.onRequestError(inquiry);
                    }
                });
        petition.setSilent(false);
        petition.run();

    }

    private boolean isSilent() {
        return leaveList != null && leaveList.size() != 0;
    }

    /**
     * Only called with a non-empty list. Example: states [1, 0, 3, 0] put the two state-0 requests
     * in pendingList and the state-1 request in upcomingList. State 3 matches neither and is left
     * out, so leaveList becomes a Pending header, two items, an Upcoming header and one item, five
     * rows in all.
     */
    private void setLeaveRequestList(ArrayList<LeaveRequest> leaveRequests) {
        leaveList = new ArrayList<>();

        List<LeaveRequest> pendingList = new ArrayList<>();
        List<LeaveRequest> upcomingList = new ArrayList<>();

        for (LeaveRequest leaveRequest : leaveRequests) {
            if (leaveRequest.getState() == 0) {
                pendingList.add(leaveRequest);
            } else if (leaveRequest.getState() == 1) {
                upcomingList.add(leaveRequest);
            }
        }
        // Pending rows are appended before upcoming rows, which fixes the order of the two
        // sections on screen.
        setPendingList(pendingList);
        setUpcomingList(upcomingList);
        drawLeaveRequestList();
    }

    private void setPendingList(List<LeaveRequest> leaveRequests) {
        // An empty group adds nothing, not even its header, so a list with only upcoming requests
        // shows no Pending heading.
        if (leaveRequests.size() > 0) {
            leaveList.add(new LeaveRequestLayout.Leave(0, getString(R.string.pending), null, null));

            for (LeaveRequest leaveRequest : leaveRequests) {
                leaveList.add(new LeaveRequestLayout.Leave(2, null, null, leaveRequest));
            }
        }
    }

    private void setUpcomingList(List<LeaveRequest> leaveRequests) {
        if (leaveRequests.size() > 0) {
            leaveList.add(new LeaveRequestLayout.Leave(0, getString(R.string.upcoming), null, null));

            for (LeaveRequest leaveRequest : leaveRequests) {
                leaveList.add(new LeaveRequestLayout.Leave(2, null, null, leaveRequest));
            }
        }
    }

    private void drawLeaveRequestList() {
        LeaveRequestLayout leaveRequestLayout = new LeaveRequestLayout(mContext);
        leaveRequestLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        leaveRequestListLayout.addView(leaveRequestLayout);
        // The flags passed are false, true, false. TeamRequestsFragment passes true for the first
        // flag, and that is the only difference between the two renderings.
        leaveRequestLayout.setLeaveRequestLayout(leaveList, false, true, false);
    }
}

package mobi.ixtevan.raylibrary.leave_request.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.UserRequestHandler;
import mobi.ixtevan.raylibrary.leave_request.custom_view.EntitlementItemView;
import mobi.ixtevan.raylibrary.leave_request.custom_view.LeaveRequestLayout;
import mobi.ixtevan.raylibrary.leave_request.fragment.MyRequestsFragment;
import mobi.ixtevan.raylibrary.object.Entitlement;
import mobi.ixtevan.raylibrary.object.EntitlementCarryOver;
import mobi.ixtevan.raylibrary.object.LeaveRequest;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;

/**
 * One leave entitlement: its balance (with the request button), its carry-overs and the user's pending and
 * upcoming requests of that type; the archive of the type is one tap away.
 */
public class LeaveRequestByTypeActivity extends RayBaseActivity {

    // DATA
    private Entitlement entitlement;
    private List<LeaveRequestLayout.Leave> leaveList;

    // views
    private FrameLayout entitlementLayout;
    private RelativeLayout leaveRequestListLayout;
    private FFTextView labelTextView;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        entitlement = (Entitlement) getIntent().getSerializableExtra("ENTITLEMENT_REQUEST");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        entitlementLayout = (FrameLayout) findViewById(R.id.layout_entitlement);
        leaveRequestListLayout = (RelativeLayout) findViewById(R.id.layout_leave_request_list);
        labelTextView = (FFTextView) findViewById(R.id.textView_label);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        EntitlementItemView entitlementItemView = new EntitlementItemView(mContext);
        entitlementItemView.setEntitlement(entitlement, false);
        entitlementLayout.addView(entitlementItemView);

        toolbar.setRightText(getString(R.string.archive), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> types = new ArrayList<>();
                types.add(entitlement.getLeaveTypeId());
                Intent intent = new Intent(mContext, RequestArchiveActivity.class);
                intent.putIntegerArrayListExtra("TYPES", types);
                intent.putExtra("LEAVE_REQUEST_TYPE", MyRequestsFragment.class.getSimpleName());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
    }

    // also after a new request of this type was submitted
    @Override
    protected void onResume() {
        super.onResume();
        getRequests();
    }

    private void getRequests() {
        ArrayList<Integer> types = new ArrayList<>();
        types.add(entitlement.getLeaveTypeId());
        FooPetition petition = Petition.getUserRequests(DomainManager.getActiveDomainId(), types, null, false, false, null, null)
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object data, boolean fromCache) {
                        UserRequestHandler handler = (UserRequestHandler) data;
                        setLeaveRequestList(handler.getLeaves());
                    }
                });
        petition.setSilent(false);
        petition.run();
    }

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

        if (entitlement.getCarryOvers().size() > 0) {
            leaveList.add(new LeaveRequestLayout.Leave(LeaveRequestLayout.Leave.TITLE_TYPE, getString(R.string.leave_request_by_type_carry_over), null, null));
            for (EntitlementCarryOver carryOver : entitlement.getCarryOvers()) {
                leaveList.add(new LeaveRequestLayout.Leave(LeaveRequestLayout.Leave.CARRY_OVER_TYPE, null, carryOver, null));
            }
        }
        addRequests(getString(R.string.pending), pendingList);
        addRequests(getString(R.string.upcoming), upcomingList);

        leaveRequestListLayout.removeAllViews();
        if (pendingList.size() == 0 && upcomingList.size() == 0) {
            labelTextView.setVisibility(View.VISIBLE);
            labelTextView.setText(R.string.no_requests);
        } else {
            labelTextView.setVisibility(View.GONE);
        }
        drawLeaveRequestList();
    }

    private void addRequests(String title, List<LeaveRequest> leaveRequests) {
        if (leaveRequests.size() > 0) {
            leaveList.add(new LeaveRequestLayout.Leave(LeaveRequestLayout.Leave.TITLE_TYPE, title, null, null));
            for (LeaveRequest leaveRequest : leaveRequests) {
                leaveList.add(new LeaveRequestLayout.Leave(LeaveRequestLayout.Leave.LEAVE_REQUEST_TYPE, null, null, leaveRequest));
            }
        }
    }

    private void drawLeaveRequestList() {
        LeaveRequestLayout leaveRequestLayout = new LeaveRequestLayout(mContext);
        leaveRequestLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        leaveRequestListLayout.addView(leaveRequestLayout);
        leaveRequestLayout.setLeaveRequestLayout(leaveList, false, false, false);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(entitlement.getType().getName(), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_leave_request_by_type;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}

package mobi.ixtevan.raylibrary.leave_request.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.RejectionReasonActivity;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.LeaveRequestHandler;
import mobi.ixtevan.raylibrary.leave_request.adapter.ApprovalAdapter;
import mobi.ixtevan.raylibrary.leave_request.object.LeaveRequestStatus;
import mobi.ixtevan.raylibrary.object.LeaveRequest;
import mobi.ixtevan.raylibrary.object.RequestProfile;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

/**
 * A leave request with its approvals. A team request still pending on the user can be approved, or declined
 * with a reason (RejectionReasonActivity).
 */
public class LeaveRequestDetailsActivity extends RayBaseActivity {

    private static final int REQUEST_CODE_REJECTION_REASON = 301;

    // DATA
    private LeaveRequest leaveRequest;
    private boolean showApproveAndDecline;
    private boolean isArchive;

    // views
    private LinearLayout profileLayout, buttonsLayout;
    private FFImageView profileImageView;
    private FFTextView nameTextView, leaveTypeTextView, fromToDateTextView, nbOfDaysTextView, statusTextView,
            submissionDateTextView, reasonTextView, approvalsTitleTextView;
    private RecyclerView approvalsRecyclerView;
    private FFButton approveButton, declineButton;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        leaveRequest = (LeaveRequest) getIntent().getSerializableExtra("LEAVE_REQUEST");
        showApproveAndDecline = getIntent().getBooleanExtra("SHOW_APPROVE_AND_DECLINE", false);
        isArchive = getIntent().getBooleanExtra("ARCHIVE", false);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        profileLayout = (LinearLayout) findViewById(R.id.layout_profile);
        profileImageView = (FFImageView) findViewById(R.id.imageView_profile);
        nameTextView = (FFTextView) findViewById(R.id.textView_name);
        leaveTypeTextView = (FFTextView) findViewById(R.id.textView_leave_type);
        fromToDateTextView = (FFTextView) findViewById(R.id.textView_from_to_date);
        nbOfDaysTextView = (FFTextView) findViewById(R.id.textView_nb_of_days);
        statusTextView = (FFTextView) findViewById(R.id.textView_status);
        submissionDateTextView = (FFTextView) findViewById(R.id.textView_submission_date);
        reasonTextView = (FFTextView) findViewById(R.id.textView_reason);
        approvalsTitleTextView = (FFTextView) findViewById(R.id.textView_approvals_title);
        approvalsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_approvals);
        buttonsLayout = (LinearLayout) findViewById(R.id.layout_buttons);
        approveButton = (FFButton) findViewById(R.id.button_approve);
        declineButton = (FFButton) findViewById(R.id.button_decline);

        approvalsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        showLeaveRequest();

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approveRequest();
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, RejectionReasonActivity.class), REQUEST_CODE_REJECTION_REASON);
            }
        });
    }

    private void showLeaveRequest() {
        RequestProfile requestProfile = leaveRequest.getRequestProfile();
        // the requester is shown for the team's requests only
        if (showApproveAndDecline && requestProfile != null) {
            profileLayout.setVisibility(View.VISIBLE);
            nameTextView.setText(requestProfile.getFullName());
            if (requestProfile.getImage() != null && !requestProfile.getImage().isEmpty()) {
                profileImageView.setImageUrl(requestProfile.getImage());
            }
        } else {
            profileLayout.setVisibility(View.GONE);
        }

        leaveTypeTextView.setText(leaveRequest.getType().getName());
        fromToDateTextView.setText(String.format("%s - %s", S.changeDateFormat(leaveRequest.getStartDate(), "MMM dd, yyyy"),
                S.changeDateFormat(leaveRequest.getEndDate(), "MMM dd, yyyy")));
        if (leaveRequest.getNbOfDate() == 1) {
            nbOfDaysTextView.setText(getString(R.string.v1_day_off, leaveRequest.getNbOfDate()));
        } else {
            nbOfDaysTextView.setText(getString(R.string.v1_days_off, leaveRequest.getNbOfDate()));
        }

        LeaveRequestStatus.State state = LeaveRequestStatus.getState(leaveRequest.getState());
        statusTextView.setText(state.getName());
        statusTextView.setTextColor(getResources().getColor(state.getColor()));

        submissionDateTextView.setText(getString(R.string.leave_request_details_submitted_on_v1,
                S.changeDateFormat(leaveRequest.getSubmissionDate(), "EEE, MMM dd, yyyy")));

        if (leaveRequest.getReason() != null && !leaveRequest.getReason().isEmpty()) {
            reasonTextView.setVisibility(View.VISIBLE);
            reasonTextView.setText(getString(R.string.leave_request_details_reason_v1, leaveRequest.getReason()));
        } else {
            reasonTextView.setVisibility(View.GONE);
        }

        // the adapter calls checkIfWeShouldShowButtons() with the user's own approval state
        buttonsLayout.setVisibility(View.GONE);
        approvalsTitleTextView.setVisibility(leaveRequest.getRequestsApproval().size() == 0 ? View.GONE : View.VISIBLE);
        approvalsRecyclerView.setAdapter(new ApprovalAdapter(this, leaveRequest.getRequestsApproval()));
    }

    /**
     * Shows approve / decline when the user's approval of this team request is still pending. The adapter calls it
     * while the approvals list is measured, so the bar changes after that pass and the screen lays it out again.
     */
    public void checkIfWeShouldShowButtons(Integer state) {
        final int visibility = showApproveAndDecline && !isArchive && state == LeaveRequestStatus.PENDING ? View.VISIBLE : View.GONE;
        buttonsLayout.post(new Runnable() {
            @Override
            public void run() {
                buttonsLayout.setVisibility(visibility);
            }
        });
    }

    private void approveRequest() {
        Petition.approveLeaveRequest(mContext, DomainManager.getActiveDomainId(), leaveRequest.getId())
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object output, boolean fromCache) {
                        leaveRequest = ((LeaveRequestHandler) output).getLeaveRequest();
                        showLeaveRequest();
                    }
                }).run();
    }

    private void rejectRequest(String reason) {
        Petition.rejectLeaveRequest(mContext, DomainManager.getActiveDomainId(), leaveRequest.getId(), reason)
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object output, boolean fromCache) {
                        leaveRequest = ((LeaveRequestHandler) output).getLeaveRequest();
                        showLeaveRequest();
                    }
                }).run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REJECTION_REASON && resultCode == RESULT_OK) {
            rejectRequest(data.getStringExtra("REASON"));
        }
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(leaveRequest.getType().getName(), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_leave_request_details;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}

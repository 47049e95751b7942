/*
 * Renders a mixed list of LeaveRequestLayout.Leave items, where each item's type picks the row: 0
 * a header title, 1 a carry-over entitlement with its expiry, 2 a leave request summary.
 * getItemViewType returns that same type, so the holder created in onCreateViewHolder matches the
 * cast in onBindViewHolder. Three flags set at construction apply to every leave row: showType
 * shows the type label, showPersonalInfo shows the requester's name and picture, and isArchive
 * shows a coloured status. Tapping a leave row opens LeaveRequestDetailsActivity with the request
 * and flags as extras.
 */
package mobi.ixtevan.raylibrary.leave_request.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.leave_request.activity.LeaveRequestDetailsActivity;
import mobi.ixtevan.raylibrary.leave_request.custom_view.LeaveRequestLayout;
import mobi.ixtevan.raylibrary.leave_request.object.LeaveRequestStatus;
import mobi.ixtevan.raylibrary.object.EntitlementCarryOver;
import mobi.ixtevan.raylibrary.object.LeaveRequest;
import mobi.ixtevan.raylibrary.object.LeaveRequestType;
import mobi.ixtevan.raylibrary.object.RequestProfile;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class LeaveRequestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for strings, resources and starting the details screen. It is cast to Activity on
     * click, so it must be an Activity.
     */
    private Context mContext;
    private boolean showPersonalInfo;
    private boolean showType;
    private boolean isArchive;

    /**
     * Held by reference. A null list makes the adapter report zero items.
     */
    private List<LeaveRequestLayout.Leave> leaveList;

    public LeaveRequestListAdapter(Context mContext, List<LeaveRequestLayout.Leave> leaveList, boolean showPersonalInfo, boolean showType, boolean isArchive) {
        this.mContext = mContext;
        this.leaveList = leaveList;
        this.showPersonalInfo = showPersonalInfo;
        this.showType = showType;
        this.isArchive = isArchive;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.leave_request_header, parent, false);
                return new TitleViewHolder(view);

            case 1:
                view = inflater.inflate(R.layout.item_carry_over_request, parent, false);
                return new CarryOverViewHolder(view);

            case 2:
                view = inflater.inflate(R.layout.leave_request_item, parent, false);
                return new LeaveRequestViewHolder(view);

            // Any other type inflates item_title_field with a TitleViewHolder. onBindViewHolder
            // has no case for such types, so these rows are left unbound.
            default:
                view = inflater.inflate(R.layout.item_title_field, parent, false);
                return new TitleViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LeaveRequestLayout.Leave leave = leaveList.get(position);
        // Switching on the item's own type matches the view type given by getItemViewType, so each
        // cast below gets the holder created for that type.
        switch (leave.getType()) {
            case 0:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.titleTextView.setText(leave.getTitle());
                break;

            case 1:
                final EntitlementCarryOver carryOver = leave.getCarryOver();
                CarryOverViewHolder carryOverViewHolder = (CarryOverViewHolder) holder;
                // The available count fills the carry-over string. The expiry date is reformatted
                // to a weekday, month, day and year pattern and fills the expiry string.
                carryOverViewHolder.carryOverTextView.setText(String.format(mContext.getString(R.string.v1_days_carry_over), carryOver.getEntitlementCount().getCountAvailable()));
                carryOverViewHolder.expireDateTextView.setText(String.format(mContext.getString(R.string.expire_on_v1), S.changeDateFormat(carryOver.getExpiryDate(), "EEE, MMM dd, yyyy")));
                break;

            case 2:
                final LeaveRequest leaveRequest = leave.getLeaveRequest();
                final LeaveRequestViewHolder leaveRequestViewHolder = (LeaveRequestViewHolder) holder;
                showType(leaveRequestViewHolder, leaveRequest.getType());
                showPersonalInfo(leaveRequestViewHolder, leaveRequest.getRequestProfile());
                setStatus(leaveRequestViewHolder, leaveRequest);
                // The start and end dates are reformatted without the weekday and joined with " -
                // ".
                leaveRequestViewHolder.fromToDateTextView.setText(String.format("%s - %s", S.changeDateFormat(leaveRequest.getStartDate(), "MMM dd, yyyy"), S.changeDateFormat(leaveRequest.getEndDate(), "MMM dd, yyyy")));
                String nbOfDaysText;
                // Exactly 1 picks the singular resource. Any other count, such as 0.5 or 2, picks
                // the plural. The count is also the format argument.
                if (leaveRequest.getNbOfDate() == 1) {
                    nbOfDaysText = getString(R.string.v1_day_off, leaveRequest.getNbOfDate());
                } else {
                    nbOfDaysText = getString(R.string.v1_days_off, leaveRequest.getNbOfDate());
                }
                leaveRequestViewHolder.nbOfDaysTextView.setText(nbOfDaysText);

                leaveRequestViewHolder.leaveLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, LeaveRequestDetailsActivity.class);
                        if (showType && showPersonalInfo) {
                            /*Approve and decline buttons are offered only when both type and personal info are shown*/
                            intent.putExtra("SHOW_APPROVE_AND_DECLINE", true);
                        } else {
                            intent.putExtra("SHOW_APPROVE_AND_DECLINE", false);
                        }
                        // The archive flag and the request itself are passed along, so the details
                        // screen gets the same context the list was built with.
                        intent.putExtra("ARCHIVE", isArchive);
                        intent.putExtra("LEAVE_REQUEST", leaveRequest);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }
                });
                break;
        }
    }


    /**
     * Looks up a resource string with one double format argument. Counts are widened to double, so
     * the strings need a placeholder that accepts a floating-point value.
     */
    private String getString(int id, double counter) {
        return mContext.getResources().getString(id, counter);
    }

    private void setStatus(LeaveRequestViewHolder leaveRequestViewHolder, LeaveRequest leaveRequest) {
        // Status is shown only in archive mode, with the name and colour LeaveRequestStatus gives
        // for the request's state.
        if (isArchive) {
            LeaveRequestStatus.State s = LeaveRequestStatus.getState(leaveRequest.getState());
            leaveRequestViewHolder.statusTextView.setText(s.getName());
            leaveRequestViewHolder.statusTextView.setTextColor(mContext.getResources().getColor(s.getColor()));
            leaveRequestViewHolder.statusTextView.setVisibility(View.VISIBLE);
        } else {
            leaveRequestViewHolder.statusTextView.setVisibility(View.GONE);
        }
    }

    private void showType(LeaveRequestViewHolder leaveRequestViewHolder, LeaveRequestType type) {
        FFTextView leaveTypeTextView = leaveRequestViewHolder.leaveTypeTextView;
        // The type name is read only when showType is true. Otherwise the label is hidden.
        if (showType) {
            leaveTypeTextView.setVisibility(View.VISIBLE);
            leaveTypeTextView.setText(type.getName());

        } else {
            leaveTypeTextView.setVisibility(View.GONE);
        }

    }

    private void showPersonalInfo(LeaveRequestViewHolder leaveRequestViewHolder, RequestProfile requestProfile) {

        FFImageView imageView = leaveRequestViewHolder.profileImageView;
        FFTextView nameTextView = leaveRequestViewHolder.nameTextView;

        if (showPersonalInfo) {
            imageView.setVisibility(View.VISIBLE);
            nameTextView.setVisibility(View.VISIBLE);
            nameTextView.setText(requestProfile.getFullName());
            // A request with no image still gets setImageUrl(null) instead of skipping the call,
            // so a reused row is always given this request's image value.
            if (requestProfile.getImage() != null && !requestProfile.getImage().isEmpty()) {
                imageView.setImageUrl(requestProfile.getImage());
            } else {
                imageView.setImageUrl(null);
            }
        } else {
            imageView.setVisibility(View.GONE);
            nameTextView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return leaveList == null ? 0 : leaveList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This value drives both holder creation and binding. It is only asked for positions below
        // getItemCount.
        return leaveList.get(position).getType();
    }

    /**
     * Used for type 0 and for unknown types, so both header layouts must contain textView_title.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private FFTextView titleTextView;

        TitleViewHolder(View itemView) {
            super(itemView);

            titleTextView = (FFTextView) itemView.findViewById(R.id.textView_title);
        }
    }

    /**
     * Holds the views of one leave row. leaveLayout is the click target that opens the details
     * screen.
     */
    public class LeaveRequestViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout leaveLayout;
        private FFImageView profileImageView;
        private FFTextView nameTextView;
        private FFTextView leaveTypeTextView;
        private FFTextView nbOfDaysTextView;
        private FFTextView fromToDateTextView;
        private FFTextView statusTextView;

        LeaveRequestViewHolder(View itemView) {
            super(itemView);

            leaveLayout = (RelativeLayout) itemView.findViewById(R.id.leave_layout);


            profileImageView = (FFImageView) itemView.findViewById(R.id.imageView_profile);
            nameTextView = (FFTextView) itemView.findViewById(R.id.textView_name);
            leaveTypeTextView = (FFTextView) itemView.findViewById(R.id.textView_leave_type);
            fromToDateTextView = (FFTextView) itemView.findViewById(R.id.textView_from_to_date);
            nbOfDaysTextView = (FFTextView) itemView.findViewById(R.id.textView_nb_of_days);
            statusTextView = (FFTextView) itemView.findViewById(R.id.textView_status);
        }
    }

    /**
     * Holds the carry-over count text and the expiry date text filled in for type 1 rows.
     */
    private class CarryOverViewHolder extends RecyclerView.ViewHolder {
        private FFTextView carryOverTextView;
        private FFTextView expireDateTextView;

        CarryOverViewHolder(View itemView) {
            super(itemView);

            carryOverTextView = (FFTextView) itemView.findViewById(R.id.textView_carry_over_days);
            expireDateTextView = (FFTextView) itemView.findViewById(R.id.textView_expire_date);
        }
    }
}

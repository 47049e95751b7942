/*
 * Displays a list of leave requests in a RecyclerView, one item_my_request row each.
 * onCreateViewHolder inflates the row, and the ViewHolder caches its seven views. onBindViewHolder
 * then fills those views from the LeaveRequest at that position. The date range and day count are
 * formatted through string resources that take arguments. The list is shown in the order given,
 * and the adapter neither sorts nor filters it.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.room.LeaveRequest;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.ui.FFTextView;

public class LeaveRequestAdapter extends RecyclerView.Adapter<LeaveRequestAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The constructor sets this to the same list object as leaveRequests, so both fields always
     * see the same contents.
     */
    private List<LeaveRequest> leaveRequestsOriginal;
    private List<LeaveRequest> leaveRequests;
    private boolean myRequest;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private FFTextView headerTextView;
        private RoundedImageView profileImageView;
        private FFTextView nameTextView;
        private FFTextView typeTextView;
        private FFTextView dateRangeTextView;
        private FFTextView nbOfDaysTextView;
        private FFTextView statusTextView;

        public ViewHolder(View itemView) {

            super(itemView);

            headerTextView = (FFTextView) itemView.findViewById(R.id.textView_header);
            profileImageView = (RoundedImageView) itemView.findViewById(R.id.imageView_profile);
            nameTextView = (FFTextView) itemView.findViewById(R.id.textView_name);
            typeTextView = (FFTextView) itemView.findViewById(R.id.textView_my_request_type);
            dateRangeTextView = (FFTextView) itemView.findViewById(R.id.textView_my_request_date_range);
            nbOfDaysTextView = (FFTextView) itemView.findViewById(R.id.textView_nb_of_days);
            statusTextView = (FFTextView) itemView.findViewById(R.id.textView_myRequest_status);
        }
    }

    /**
     * The caller keeps the list, and the adapter holds a reference to it rather than a copy.
     * Changes the caller makes appear only once RecyclerView is told to refresh.
     */
    public LeaveRequestAdapter(Context mContext, List<LeaveRequest> leaveRequests, boolean isMyRequest) {

        this.mContext = mContext;
        this.leaveRequests = leaveRequests;
        this.leaveRequestsOriginal = leaveRequests;
        this.myRequest = isMyRequest;
    }

    @Override
    public LeaveRequestAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_request, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(LeaveRequestAdapter.ViewHolder holder, int position) {

        LeaveRequest leaveRequest = leaveRequests.get(position);

        // Every row gets the same header text, whatever the request's dates or status.
        holder.headerTextView.setText(R.string.previous);
        holder.profileImageView.setImageUrl(leaveRequest.getImage());
        holder.nameTextView.setText(leaveRequest.getName());
        holder.typeTextView.setText(leaveRequest.getType());
        // The start and end dates are the two format arguments of date_from_v1_to_v2, in that
        // order, so the placeholders in that string decide how the range reads.
        holder.dateRangeTextView.setText(mContext.getString(R.string.date_from_v1_to_v2, leaveRequest.getStartDate(), leaveRequest.getEndDate()));
        // The number of days is the single format argument of v1_days_off.
        holder.nbOfDaysTextView.setText(mContext.getString(R.string.v1_days_off, leaveRequest.getNumberOfDays()));
        holder.statusTextView.setText(leaveRequest.getStatus());
    }

    @Override
    public int getItemCount() {
        // The size is read from the live list on each call, so an empty list shows no rows.
        return leaveRequests.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The default gives every row view type 0, so all rows share one layout and any holder can
        // be reused for any position.
        return super.getItemViewType(position);
    }
}

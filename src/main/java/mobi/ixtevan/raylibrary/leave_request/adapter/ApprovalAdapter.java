/*
 * Binds RequestApproval entries to rows showing the approver's picture, an HTML line and the date
 * the state changed. The HTML line holds the name, an optional (You) marker and the coloured
 * status. The status name and colour come from LeaveRequestStatus for the entry's state. Binding
 * the signed-in user's row also calls back into LeaveRequestDetailsActivity, so the adapter must
 * be given that activity as its context.
 */
package mobi.ixtevan.raylibrary.leave_request.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.leave_request.activity.LeaveRequestDetailsActivity;
import mobi.ixtevan.raylibrary.leave_request.object.LeaveRequestStatus;
import mobi.ixtevan.raylibrary.object.RequestApproval;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFTextView;

public class ApprovalAdapter extends RecyclerView.Adapter<ApprovalAdapter.ViewHolder> {

    private Context context;
    private List<RequestApproval> requestApprovalList;

    public ApprovalAdapter(Context context, ArrayList<RequestApproval> requestApprovalArrayList) {
        this.context = context;
        this.requestApprovalList = requestApprovalArrayList;
    }

    @Override
    public ApprovalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_leave_request_approval, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ApprovalAdapter.ViewHolder holder, int position) {
        final RequestApproval requestApproval = requestApprovalList.get(position);

        String url = requestApproval.getApprovalProfile().getImage();
        // A null or empty URL leaves the image view as it is.
        if (url != null && !url.isEmpty()) {
            holder.profileImageView.setImageUrl(url);
        }

        String info = getInfo(requestApproval);
        holder.approvedByTextView.setText(Html.fromHtml(info));

        // State 5 hides the change date. Every other state shows it reformatted to a weekday,
        // month, day and year pattern.
        if (requestApproval.getState().intValue() == 5) {
            holder.approvedDateTextView.setVisibility(View.GONE);
        } else {
            holder.approvedDateTextView.setVisibility(View.VISIBLE);
            holder.approvedDateTextView.setText(S.changeDateFormat(requestApproval.getChangeStateOn(), "EEE, MMM dd, yyyy"));
        }
    }

    private String getInfo(RequestApproval requestApproval) {
        String state = LeaveRequestStatus.getState(requestApproval.getState()).getName();
        int color = context.getResources().getColor(LeaveRequestStatus.getState(requestApproval.getState()).getColor());
        String name = requestApproval.getApprovalProfile().getFullName();

        // Decides whether this row belongs to the current user by comparing the approver's user id
        // with the stored profile id.
        boolean isYou = requestApproval.getApprovalProfile().getUserId() == S.prefs.getUserProfile().getId();
        String you = ""; //(You)
        if (isYou) {
            // For the current user's row, the cast needs the context to be a
            // LeaveRequestDetailsActivity. That activity gets this approval's state through
            // checkIfWeShouldShowButtons on every bind of the row.
            you = "(" + context.getString(R.string.you) + ") ";
            ((LeaveRequestDetailsActivity) context).checkIfWeShouldShowButtons(requestApproval.getState());
        }

        // The name is bold and black, and the status uses the resolved colour value inside its
        // font tag. Html.fromHtml in onBindViewHolder turns this markup into styled text.
        return "<b><font color='#000000'>" + name + "</font></b> " + you + "<b><font color='" + color + "'>" + state + "</font><b/>";
    }

    @Override
    public int getItemCount() {
        return requestApprovalList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView profileImageView;
        private FFTextView approvedByTextView;
        private FFTextView approvedDateTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            profileImageView = (RoundedImageView) itemView.findViewById(R.id.imageView_profile);
            approvedByTextView = (FFTextView) itemView.findViewById(R.id.textView_approved_by);
            approvedDateTextView = (FFTextView) itemView.findViewById(R.id.textView_approved_date);
        }
    }
}

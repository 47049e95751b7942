/*
 * Shows received feedback messages, one row each with the sender's name, the date and the subject.
 * Tapping a row opens SuggestionItemActivity with those values and the full message as extras. The
 * date is formatted once per bind, and that same string is both shown and passed on, so the detail
 * screen gets exactly the displayed text. The adapter holds the caller's ArrayList itself, so
 * changes to it appear only after a notify call.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.SuggestionItemActivity;
import mobi.ixtevan.raylibrary.object.ReceivedFeedback;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFTextView;

public class ReceivedFeedbackAdapter extends RecyclerView.Adapter<ReceivedFeedbackAdapter.ViewHolder> {

    private ArrayList<ReceivedFeedback> receivedFeedbacks;
    private Context mContext;


    public ReceivedFeedbackAdapter(Context context, ArrayList<ReceivedFeedback> arrayList) {
        this.mContext = context;
        this.receivedFeedbacks = arrayList;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Package-private so that onBindViewHolder can read the views straight from the holder.
         */
        RelativeLayout suggestionRowLayout;
        FFTextView nameTextView, submittedDateTextView, suggestionTitleTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            suggestionRowLayout = (RelativeLayout) itemView.findViewById(R.id.suggestion_row);
            nameTextView = (FFTextView) itemView.findViewById(R.id.textView_name);
            submittedDateTextView = (FFTextView) itemView.findViewById(R.id.textView_suggestion_time);
            suggestionTitleTextView = (FFTextView) itemView.findViewById(R.id.textView_suggestion_title);
        }
    }

    @Override
    public int getItemCount() {
        return receivedFeedbacks.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.activity_received_suggestion_list_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // The element is final so that the click listener below can capture it.
        final ReceivedFeedback receivedFeedback = receivedFeedbacks.get(i);
        final RelativeLayout suggestionRowLayout = viewHolder.suggestionRowLayout;
        final FFTextView nameTextView = viewHolder.nameTextView;
        final FFTextView submittedDateTextView = viewHolder.submittedDateTextView;
        final FFTextView suggestionTitleTextView = viewHolder.suggestionTitleTextView;

        // getMessageDate is taken as seconds and multiplied by 1000 into milliseconds. For example
        // a value of 1500 becomes 1500000 ms, which is then formatted with the pattern "MMM dd,
        // yyyy".
        final String messageDate = S.utils.getFormattedTimeString(Long.valueOf(receivedFeedback.getMessageDate()) * 1000, "MMM dd, yyyy");
        nameTextView.setText(" " + receivedFeedback.getFromUser());
        submittedDateTextView.setText(" " + messageDate);
        suggestionTitleTextView.setText(receivedFeedback.getSubject());

        // A new listener is set on each bind and replaces the one left on a recycled row, so a tap
        // always opens the feedback bound last.
        suggestionRowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The extras are named "name", "date", "subject" and "message"; the activity must
                // read these same keys.
                Intent intent = new Intent(mContext, SuggestionItemActivity.class);
                intent.putExtra("name", receivedFeedback.getFromUser());
                intent.putExtra("date", messageDate);
                intent.putExtra("subject", receivedFeedback.getSubject());
                intent.putExtra("message", receivedFeedback.getMessage());

                mContext.startActivity(intent);
            }
        });
    }

}

/*
 * Binds rows of a caller-owned list of SubmittedForm objects to item views and opens the details
 * screen when a row is tapped. The received flag and category label are adapter-wide state, which
 * the activity sets through setReceived and setType before it notifies a change. onBindViewHolder
 * reads that state to choose whether a row shows its category line and receiver role. Each bind
 * writes the title, status, "by" line, category, date and role for its row.
 */
package mobi.ixtevan.raylibrary.features.forms;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFTextView;

/**
 * Adapter that binds submitted forms to the forms list.
 */
public class MyFormsAdapter extends RecyclerView.Adapter<MyFormsAdapter.ViewHolder> {
    /**
     * Label prefix shown before each row's category in received mode. The activity sets it from
     * the response's category label name.
     */
    private String type;
    private Feature feature;
    private Context mContext;
    private boolean isReceived;
    private boolean isArchived;
    private ArrayList<SubmittedForm> forms;

    /**
     * Creates the adapter over the given list of forms.
     */
    public MyFormsAdapter(Context mContext, ArrayList<SubmittedForm> userTasks, Feature feature,
                          boolean isArchive) {
        this.mContext = mContext;
        // The caller's list is kept by reference, so rows change when the caller edits it and
        // calls notifyDataSetChanged.
        this.forms = userTasks;
        this.feature = feature;
        this.isArchived = isArchive;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reported_form, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SubmittedForm data = forms.get(position);
        holder.titleTextView.setText(data.getTitle());
        holder.statusLabel.setText(data.getStatus());
        checkByText(holder.byTextView, data.getReceiverAs(), data.getType(), data.getUserName(), data.getBehalfUserName());
        setType(holder.typeTextView, data.getCategoryName());
        setDate(holder.dateTextView, data.getTime());
        checkReceiveAsType(holder.receiveAsTextView, data.getReceiverAs());
        addLayoutListener(holder.mainLayout, holder.receiveAsTextView, data);
    }

    /**
     * Type 0 hides the line. A non-regular receive role shows the on-behalf text only when
     * userName is non-empty, and otherwise leaves the view's visibility and text as they were. A
     * regular role always shows the "by" text.
     */
    private void checkByText(final FFTextView textView, int receivedAs, int type, String userName, String behalfOfName) {
        if (type == 0) {
            textView.setVisibility(View.GONE);
        } else {
            FormReceiveAs formReceiveAs = FormReceiveAs.getByValue(receivedAs);
            if (formReceiveAs != FormReceiveAs.RECEIVE_AS_REGULAR) {
                if (userName != null && !userName.isEmpty()) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getResources().getString(R.string.forms__v1_on_behalf_v2, userName, behalfOfName));
                }
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(getResources().getString(R.string.by_v1, userName));
            }
        }
    }

    /**
     * Shown only in received mode, as HTML with the category in bold. For example, type "Category"
     * and category "Noise" render as "Category: Noise" with "Noise" bold.
     */
    private void setType(FFTextView typeTextView, String category) {
        if (isReceived) {
            typeTextView.setVisibility(View.VISIBLE);
            typeTextView.setText(Html.fromHtml(this.type + ": <b>" + category + "</b> "));
        } else {
            typeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Method to set the date when the form was reported
     */
    private void setDate(FFTextView dateTextView, String time) {
        // time holds seconds since the epoch as text and is multiplied by 1000 for milliseconds.
        // For example, "1500000000" becomes 1500000000000 ms. Text that can't be parsed leaves the
        // view's earlier content in place.
        try {
            String dateString = S.utils.getFormattedTimeString(
                    Long.parseLong(time) * 1000, "MMM dd, yyyy");
            dateTextView.setText(dateString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void addLayoutListener(RelativeLayout mainLayout, final FFTextView receiveAsTextView, final SubmittedForm data) {
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FormDetailsActivity.class);
                intent.putExtra("form_id", data.getId());
                intent.putExtra("feature", feature);
                intent.putExtra("title",data.getTitle());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Maps the role code through FormReceiveAs.getByValue. Both RECEIVE_AS_MANAGER and
     * RECEIVE_AS_REGULAR show the manager label, and any other value keeps the previous text but
     * still shows the view. In sent mode the view is emptied and hidden.
     */
    private void checkReceiveAsType(FFTextView receiveAsTextView, int type) {
        if (isReceived) {
            FormReceiveAs formReceiveAs = FormReceiveAs.getByValue(type);
            switch (formReceiveAs) {
                case RECEIVE_AS_VIEWER:
                    receiveAsTextView.setText(mContext.getString(R.string.viewer));
                    break;
                case RECEIVE_AS_ASSIGNEE:
                    receiveAsTextView.setText(mContext.getString(R.string.assignee));
                    break;
                case RECEIVE_AS_MANAGER:
                    receiveAsTextView.setText(mContext.getString(R.string.manager));
                    break;
                case RECEIVE_AS_REGULAR:
                    receiveAsTextView.setText(mContext.getString(R.string.manager));
                    break;
                default:
                    break;
            }
            receiveAsTextView.setVisibility(View.VISIBLE);
        } else {
            receiveAsTextView.setText("");
            receiveAsTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.forms.size();
    }

    /**
     * Looks up each row's views once when the row is created, so binding does no further view
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private FFTextView receiveAsTextView;
        private FFTextView titleTextView;
        private FFTextView byTextView;
        private FFTextView typeTextView;
        private FFTextView dateTextView;
        private RelativeLayout mainLayout;
        private FFTextView statusLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout)itemView.findViewById(R.id.layout_parent);
            receiveAsTextView = (FFTextView)itemView.findViewById(R.id.textView_form_case);
            titleTextView = (FFTextView) itemView.findViewById(R.id.textView_form_title);
            byTextView = (FFTextView)itemView.findViewById(R.id.textView_form_by);
            typeTextView = (FFTextView) itemView.findViewById(R.id.textView_form_type);
            dateTextView = (FFTextView) itemView.findViewById(R.id.textView_reported_date);
            statusLabel = (FFTextView) itemView.findViewById(R.id.textView_form_status);
        }
    }

    /**
     * Does not redraw on its own; it takes effect on the next bind, which setForms triggers
     * through notifyDataSetChanged.
     */
    public void setReceived(boolean received) {
        this.isReceived = received;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    private Resources getResources() {
        return this.mContext.getResources();
    }
}

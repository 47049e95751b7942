/*
 * Shows a contact's tags as RecyclerView rows, and tapping a tag asks the owning contact activity
 * to search by that tag's name. The tag list is held by reference, and the activity serves only as
 * the click target, while mContext is used for inflation and resources.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.CorporateContactActivity;
import mobi.ixtevan.raylibrary.object.CorporateTag;
import mobi.ixtevan.ui.FFTextView;

public class CorporateTagsAdapter extends RecyclerView.Adapter<CorporateTagsAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<CorporateTag> tags;
    private CorporateContactActivity corporateContactActivity;
    public CorporateTagsAdapter(CorporateContactActivity mCorporateContactActivity , Context mContext, ArrayList<CorporateTag> tags){
        this.mContext = mContext;
        corporateContactActivity = mCorporateContactActivity;
        this.tags = tags;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        private FFTextView tagTextView;
        private RelativeLayout tagField;
        private View seperator;
        public ViewHolder(View view){
            super(view);
            tagField = (RelativeLayout) view.findViewById(R.id.relativeLayout_tags);
            seperator = view.findViewById(R.id.view_layout_info);
            tagTextView = (FFTextView) view.findViewById(R.id.textView_tag);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_corporate_tags, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final String name = tags.get(position).getName();

        // Only the last row hides its separator, so a one-item list shows none.
        if(position >= tags.size()-1){
            holder.seperator.setVisibility(View.GONE);
        }else {
            holder.seperator.setVisibility(View.VISIBLE);
        }
        // Only a non-empty name gets a click handler; null or empty shows the n/a string in gray.
        if(name!=null && !name.equals("")){
            holder.tagTextView.setText(name);
            holder.tagField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the name captured at bind time, so the search runs on the text this row
                    // displayed.
                    corporateContactActivity.searchByTag(name);
                }
            });
        }else{
            holder.tagTextView.setText(R.string.n_a);
            holder.tagTextView.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
        }
    }

    @Override
    public int getItemCount() {
        return (tags.size());
    }
    /**
     * Defers to the base class, which returns RecyclerView.NO_ID.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * The base class returns 0, so every row uses the single tag layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}

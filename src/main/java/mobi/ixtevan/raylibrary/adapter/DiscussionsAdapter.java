/*
 * Backs a list of discussion items using the view holder pattern. Row views are inflated only when
 * no recycled view is offered, and their child views are looked up once and cached in the view's
 * tag. setData swaps the whole list and triggers a redraw.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.DiscussionItem;
import mobi.ixtevan.ui.FFTextView;

public class DiscussionsAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<DiscussionItem> items;

    public DiscussionsAdapter(Context context, ArrayList<DiscussionItem> items) {
        super();
        mContext = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DiscussionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when items are added or removed.
        return position;
    }

    public void setData(ArrayList<DiscussionItem> items) {
        // Keeps the caller's list rather than copying it.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discussions, parent, false);
            holder = new ViewHolder();
            holder.title = (FFTextView) convertView.findViewById(R.id.textView_title);
            holder.notification = (ImageView) convertView.findViewById(R.id.imageView_notification);

            // The tag carries the holder so recycled rows skip findViewById.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DiscussionItem item = getItem(position);

        return convertView;
    }

    static class ViewHolder {
        FFTextView title;
        ImageView notification;
    }
}

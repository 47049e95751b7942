/*
 * Shows a list of news items as the single section of a sectioned RecyclerView, with an empty
 * header and a footer that also acts as a paging trigger. Each row shows the item's image, author,
 * formatted date and title. Tapping a row opens NewsDetailActivity with the item attached as the
 * "newsItem" extra. When the footer is bound while hasMore is true, its loader view is shown and
 * the LoadMoreListener is asked for the next page; setItems then takes the new list and flag. The
 * items list is held by reference, so the caller and the adapter see the same list object.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.news.NewsDetailActivity;
import mobi.ixtevan.raylibrary.object.NewsItem;
import mobi.ixtevan.raylibrary.utils.LoadMoreListener;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFTextView;

public class SimpleNewsListAdapter extends SectionedRecyclerViewAdapter implements Serializable {

    public static final int TYPE_NEWS_FRAGMENT = 0;
    public static final int TYPE_IN_MUNICIPALITY = 1;
    public static final int TYPE_FOOTER = 2;

    Context mContext;
    ArrayList<NewsItem> items;
    LoadMoreListener listener;
    LayoutInflater inflater;
    int category;
    private int viewType;
    /**
     * Whether another page can be loaded; it decides both the footer loader's visibility and
     * whether loadMore is called.
     */
    private boolean hasMore = false;
    Handler handler = new Handler();


    /**
     * Keeps the given list by reference rather than copying it, so later edits made by the caller
     * show up once the adapter is notified.
     */
    public SimpleNewsListAdapter(Context context, LayoutInflater mInflater, ArrayList<NewsItem> list, LoadMoreListener listener, boolean hasMore, int viewType) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        items = list;
        this.listener = listener;
        this.hasMore = hasMore;
        this.viewType = viewType;
    }

    /**
     * Swaps in a new list and paging flag without notifying the adapter, so nothing on screen
     * changes until the caller calls a notify method.
     */
    public void setItems(ArrayList<NewsItem> feed, boolean hasMore) {
        items = feed;
        this.hasMore = hasMore;
    }

    /**
     * Empties the current list in place, which also empties the caller's list when it is the same
     * object, then redraws.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }


    /**
     * The section index is ignored; since there is one section, every item of the list belongs to
     * section 0.
     */
    @Override
    protected int getItemCountForSection(int section) {
        return items.size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // The footer is always created; whether its loader is visible is decided when it is bound.
        return true;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {

        // The header is an empty layout wrapped in a FooterViewHolder, and
        // onBindSectionHeaderViewHolder binds nothing into it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty, parent, false);
        FooterViewHolder vh = new FooterViewHolder(v);
        return vh;

    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
        FooterViewHolder vh = new FooterViewHolder(v);
        return vh;

    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_news, parent, false);
        // Replaces the stored context with the parent's, which the date formatting and the tap
        // handler below then use.
        mContext = parent.getContext();
        return new MyViewHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {

    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

        FooterViewHolder vh = (FooterViewHolder) holder;

        // Reaching the footer triggers loading the next page
        if (hasMore) {
            vh.footer.setVisibility(View.VISIBLE);
            // Runs on every bind of the footer while hasMore is true, so a rebind before the flag
            // is cleared calls loadMore again.
            listener.loadMore();
        } else {
            // With no more pages the loader is hidden with GONE, so the footer takes no layout
            // space.
            vh.footer.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int section, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // The position is the index within the section, and with one section it is also the index
        // into items.
        final NewsItem item = items.get(position);

        myViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        myViewHolder.imageView.setImageUrl(item.getImageMain(), S.utils.displayImageOptionsWithPlaceHolder(R.drawable.item_news_banners_placeholder));
        myViewHolder.authorTextView.setText(item.getAuthor());

        // Date comes in seconds; convert to milliseconds
        String stringDate = "" + Long.parseLong(item.getDate()) * 1000;
        // For a date of "90" the string passed on is "90000"; a date that is not a whole number
        // makes Long.parseLong throw NumberFormatException.
        String convertedDate = S.utils.getNewsDate(stringDate, mContext);

        myViewHolder.timeTextView.setText(convertedDate);

        myViewHolder.bodyTxt.setText(item.getTitle());

        myViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);

                // Reads the list at tap time using the position captured at bind time, so it uses
                // whatever list items points to when the tap happens.
                intent.putExtra("newsItem",items.get(position));

                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    protected int getSectionCount() {
        // A single section holds the whole list.
        return 1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;
        FFTextView authorTextView;
        FFTextView timeTextView;
        FFTextView bodyTxt;
        RelativeLayout relativeLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Each child view is looked up once per holder, so later binds reuse the references
            // instead of searching the layout again.
            imageView = (RoundedImageView) itemView.findViewById(R.id.news_image);
            authorTextView = (FFTextView) itemView.findViewById(R.id.author);
            timeTextView = (FFTextView) itemView.findViewById(R.id.time);
            bodyTxt = (FFTextView) itemView.findViewById(R.id.short_description);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.item_news_top_layout);
        }

    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        LinearLayout footer;

        public FooterViewHolder(View v) {
            super(v);
            // Both the header and footer layouts are wrapped in this holder, but only the footer's
            // loader view is toggled.
            footer = (LinearLayout) v.findViewById(R.id.loader);
        }
    }

}

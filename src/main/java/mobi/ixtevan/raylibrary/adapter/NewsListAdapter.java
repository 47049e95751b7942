/*
 * Shows a news list as one section of items plus a footer that doubles as a load-more trigger,
 * built on the sectioned adapter base. When the footer is bound while more pages are flagged, it
 * shows its loader and calls the listener's loadMore. The caller then supplies the grown list
 * through setItems, together with a new flag. Tapping an item opens the news detail screen with
 * that item.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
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
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.ui.FFTextView;

public class NewsListAdapter  extends SectionedRecyclerViewAdapter implements Serializable {


    private static final long serialVersionUID = -6179257614364695307L;
    Context mContext;
    LayoutInflater inflater;
    /**
     * Held by reference; clear empties this same list object, so the caller's list is emptied too.
     */
    private ArrayList<NewsItem> items;
    private LoadMoreListener listener;
    /**
     * Read only when the footer is bound, to decide between showing the loader and asking for
     * more, or hiding the footer.
     */
    private boolean hasMore;

    public NewsListAdapter(Context activity, ArrayList<NewsItem> mlModels, LoadMoreListener listener, boolean hasMore) {
        mContext = activity;
        inflater = LayoutInflater.from(mContext);
        this.items = mlModels;
        this.listener = listener;
        this.hasMore = hasMore;
    }

    /**
     * Replaces the list and the flag without notifying, so the caller must call a notify method
     * afterwards for the rows to change.
     */
    public void setItems(ArrayList<NewsItem> items, boolean hasMore) {
        this.items = items;
        this.hasMore = hasMore;
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    public static final int TYPE_NEWS_FRAGMENT = 0;

    @Override
    protected int getItemCountForSection(int section) {
        return items.size();
    }

    @Override
    protected int getSectionCount() {
        return 1;
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // The footer exists even when nothing more can load; in that case it is bound but hidden
        // with GONE.
        return true;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.empty, parent, false);
        return new FooterViewHolder(v);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_load_more, parent, false);
        return new FooterViewHolder(v);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int sectionIndex) {

    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int sectionIndex) {
        FooterViewHolder vh = (FooterViewHolder) holder;
        if (hasMore) {
            vh.footer.setVisibility(View.VISIBLE);
            // Fires each time the footer is bound while hasMore is true, so every rebind of the
            // footer leads to another call to the listener.
            listener.loadMore();
        } else {
            vh.footer.setVisibility(View.GONE);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_news, parent, false);
        // Replaces the context given at construction with the parent's context, which the click
        // handlers then use to start the detail activity.
        mContext = parent.getContext();
        return new MyViewHolder(v);

    }


    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int section, final int position) {
        MyViewHolder vh = (MyViewHolder) holder;

        final NewsItem mlModel = items.get(position);

        vh.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        vh.imageView.setImageUrl(mlModel.getImageThumbnail(), S.utils.displayImageOptionsWithPlaceHolder(R.drawable.item_news_thumbnail_placeholder));
        vh.authorTextView.setText(mlModel.getAuthor());
        // The item date is a string of seconds; it is parsed, multiplied to milliseconds and
        // turned back into a string, so "1600000000" becomes "1600000000000". A non-numeric date
        // throws NumberFormatException.
        String date = S.utils.getNewsDate(Long.parseLong(mlModel.getDate()) * 1000 + "", mContext);
        vh.timeTextView.setText(date);
        vh.bodyTxt.setText(mlModel.getTitle());

        vh.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                // Reads items at click time, so it sees whatever list setItems has installed since
                // binding.
                intent.putExtra("newsItem", (Serializable) items.get(position));
                mContext.startActivity(intent);
            }
        });
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        FFTextView authorTextView, timeTextView;
        RoundedImageView imageView;
        FFTextView titleTextView;
        FFTextView bodyTxt;
        RelativeLayout relativeLayout;

        MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.news_image);
            authorTextView = itemView.findViewById(R.id.author);
            timeTextView = itemView.findViewById(R.id.time);
            titleTextView = itemView.findViewById(R.id.title);
            bodyTxt = itemView.findViewById(R.id.short_description);
            relativeLayout = itemView.findViewById(R.id.item_news_top_layout);

        }

    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        LinearLayout footer;

        FooterViewHolder(View itemView) {
            super(itemView);
            footer = (LinearLayout) itemView.findViewById(R.id.loader);

        }
    }

}

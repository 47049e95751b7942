/*
 * Pages news banners in a ViewPager, where each page shows an item's banner image and title and
 * opens the news detail screen when tapped. Every page view is its own key object, and all pages
 * are rebuilt whenever the data set changes.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.news.NewsDetailActivity;
import mobi.ixtevan.raylibrary.object.NewsItem;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class NewsPageAdapter extends PagerAdapter {

    private ArrayList<NewsItem> headerImages = new ArrayList<>();
    private Context context;
    private LayoutInflater inflate;
    private ViewPager pager;

    public NewsPageAdapter(Context context, ArrayList<NewsItem> arrayList, ViewPager pager) {
        try {
            headerImages = arrayList;
            this.context = context;
            inflate = LayoutInflater.from(context);
            this.pager = pager;
        } catch (Exception e) {

        }

    }

    /**
     * When a different list is passed, the old one is emptied first, which also empties it for any
     * other holder of that reference. Passing the same list skips the clear, so the new data is
     * not wiped.
     */
    public void setHeaderImages(ArrayList<NewsItem> arrayList) {
        if (headerImages != arrayList) {
            headerImages.clear();
        }
        headerImages = arrayList;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {

        return headerImages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes ViewPager destroy and re-instantiate all
        // pages on notifyDataSetChanged, so new titles and images appear.
        return POSITION_NONE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {


        // Inflated against the pager only for layout params and not attached; the explicit addView
        // below attaches it to the container.
        View view = inflate.inflate(R.layout.item_news_list_header, pager, false);

        FFImageView mainImage = (FFImageView) view.findViewById(R.id.header_image);
        FFTextView textView = view.findViewById(R.id.header_title);

        mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mainImage.setImageUrl(headerImages.get(position).getBanners().getImageBanner(), S.utils.displayImageOptionsWithPlaceHolder(R.drawable.item_news_banners_placeholder));
        textView.setText(headerImages.get(position).getTitle());

        container.addView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    intent.putExtra("newsItem", (Serializable) headerImages.get(position));
                    // The NEW_TASK flag lets the activity start even when the stored context is
                    // not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });


        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity, because instantiateItem returns the page view itself as the key.
        return object == view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The key object is the page view, so it can be cast back here.
        View layout2 = (View) object;
        try {
            FFImageView imageView = (FFImageView) layout2.findViewById(R.id.item_main_page_banner);
            if (imageView != null) {
                BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
                if (bd != null) {
                    if (bd.getBitmap() != null) {
                        imageView.setImageBitmap(null);
                        imageView.setLoadingListener(null);
                    }
                }
            }
            ((ViewPager) container).removeView(layout2);


        } catch (Exception e) {

        }


    }


}

/*
 * Feeds a ViewPager of deal banners. Each page is inflated on demand with the deal's image, title
 * and merchant, added to the pager, and opens DealDetailsActivity when tapped. Each page's View
 * serves as its own key: isViewFromObject compares it by identity and destroyItem removes that
 * same View. getItemPosition reports every page as gone, so a data change rebuilds all pages.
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

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.DealDetailsActivity;
import mobi.ixtevan.raylibrary.object.Deal;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class DealsBannerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<Deal> bannerItems;
	private ViewPager bannersViewPager;

	public DealsBannerAdapter(Context context, ArrayList<Deal> bannerItems,
			ViewPager viewPager) {
		this.mContext = context;
		this.bannerItems = bannerItems;
		this.bannersViewPager = viewPager;
	}

	@Override
	public int getCount() {
		return bannerItems.size();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {

		// The pager is passed only to supply layout parameters; attachToRoot is false, and the
		// view is added to the container further down.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_deal_banner, bannersViewPager, false);

		FFImageView bannerImageView = (FFImageView) view.findViewById(R.id.imageView_banner);
		FFTextView titleTextView = (FFTextView) view.findViewById(R.id.textView_title);
		FFTextView descriptionTextView = (FFTextView) view.findViewById(R.id.textView_description);

		bannerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// Shows the placeholder drawable while the banner image loads.
		bannerImageView
				.setImageUrl(bannerItems.get(position).getImageUrl(), S.utils.displayImageOptionsWithPlaceHolder(R.drawable.item_news_banners_placeholder));

		titleTextView.setText(bannerItems.get(position).getTitle());
		descriptionTextView.setText(bannerItems.get(position).getMerchant());

		collection.addView(view);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mContext != null){
					Intent intent = new Intent(mContext, DealDetailsActivity.class);
					intent.putExtra("deal", bannerItems.get(position));
					// NEW_TASK lets the activity start even when mContext is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		// Clears the image and its loading listener before the view is removed. Any exception in
		// this block, such as a drawable that is not a BitmapDrawable, is caught and dropped.
		try {
			FFImageView imageviewer = (FFImageView) view.findViewById(R.id.item_main_page_banner);
			if (imageviewer != null) {
				BitmapDrawable draw = (BitmapDrawable) imageviewer.getDrawable();
				if (draw != null && draw.getBitmap() != null) {
					imageviewer.setImageBitmap(null);
					imageviewer.setLoadingListener(null);
				}
			}
			((ViewPager) container).removeView(view);
		} catch (Exception ignored) {
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page instead of
		// keeping the existing ones.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg1 == arg0;
	}
}

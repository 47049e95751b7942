/*
 * Lists deals in a RecyclerView, each row showing the title, merchant and a thumbnail loaded from
 * a URL, and opens DealDetailsActivity with the tapped deal. The adapter keeps the caller's list
 * object rather than a copy, so changes to that list show once the RecyclerView is told to rebind.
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
import mobi.ixtevan.raylibrary.activity.DealDetailsActivity;
import mobi.ixtevan.raylibrary.object.Deal;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.ViewHolder> {

	private ArrayList<Deal> deals;
	private Context mContext;

	public DealsAdapter(Context context, ArrayList<Deal> deals) {
		super();
		this.mContext = context;
		this.deals = deals;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.item_deal, parent, false);
		ViewHolder viewHolder = new ViewHolder(context, view);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int position) {
		// Looks up the deal by position at bind time. The click listener below captures this Deal
		// and is replaced on each bind of a recycled holder.
		final Deal deal = deals.get(position);
		FFTextView title = viewHolder.titleTextView;
		FFTextView description = viewHolder.descriptionTextView;
		FFImageView thumbnail = viewHolder.thumbnailImageView;
		RelativeLayout mainLayout = viewHolder.mainLayout;

		title.setText(deal.getTitle());
		description.setText(deal.getMerchant());
		thumbnail.setImageUrl(deal.getImageThumbnail());
		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the details screen from the adapter's context, with the deal attached as
				// an extra under the key "deal".
				Intent intent = new Intent(DealsAdapter.this.mContext, DealDetailsActivity.class);
				intent.putExtra("deal", deal);
				DealsAdapter.this.mContext.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return deals.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private FFTextView titleTextView;
		private FFTextView descriptionTextView;
		private FFImageView thumbnailImageView;
		private RelativeLayout mainLayout;
		private Context mContext;

		public ViewHolder(Context context, View itemView) {
			super(itemView);

			mContext = context;
			titleTextView = (FFTextView) itemView.findViewById(R.id.textView_title);
			descriptionTextView = (FFTextView) itemView.findViewById(R.id.textView_description);
			thumbnailImageView = (FFImageView) itemView.findViewById(R.id.imageView_thumbnail);
			mainLayout = (RelativeLayout) itemView.findViewById(R.id.layout_main);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Default view type, so every row uses the item_deal layout.
		return super.getItemViewType(position);
	}

}

/*
 * Shows feature cards in a horizontal RecyclerView and sizes each card from the screen width. Up
 * to three cards share the width evenly, and with more the width is split into thirds so the list
 * scrolls. Each card gets a bundled icon from HomeFragment when one exists, and otherwise loads
 * the feature's icon URL. A tap hands the feature to FeatureActionHelper together with the
 * fragment.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.fragment.HomeFragment;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.features.FeatureActionHelper;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class TwoFeaturesAdapter extends RecyclerView.Adapter<TwoFeaturesAdapter.ViewHolder> {
    private Context mContext;

    private List<Feature> features;
    private HomeFragment homeFragment;

    class ViewHolder extends RecyclerView.ViewHolder {
        private FFTextView cardViewName;
        private FFImageView cardViewImage;
        private CardView cardView;

        ViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(R.id.card_view);
            this.cardViewName = (FFTextView) itemView.findViewById(R.id.textView_card_view_name);
            this.cardViewImage = (FFImageView) itemView.findViewById(R.id.imageView_card_view);
        }
    }

    public TwoFeaturesAdapter(Context context, List<Feature> features, HomeFragment homeFragment) {
        this.mContext = context;
        this.features = features;
        this.homeFragment = homeFragment;
    }

    @Override
    public TwoFeaturesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View invitationView = inflater.inflate(R.layout.item_home_two_features, parent, false);
        RecyclerView.LayoutParams lp;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The margin is in pixels, since setMargins takes pixels, and it is applied to the left of
        // each card.
        int margins = 30;
        int listWidth = 0;

        // With n cards (n ≤ 3), the screen width minus (n × 30 + 30) is divided by n. For a 1080
        // px screen and n = 2, this gives (1080 − 90) / 2 = 495 px per card. With more than three
        // cards, (1080 − 120) / 3 = 320 px, so three cards fill the screen and the rest scroll.
        // RecyclerView creates holders only when there is at least one item, so the size is never
        // zero here.
        if (features.size() <= 3) {
            listWidth = wm.getDefaultDisplay().getWidth() - (features.size() * margins + 30);
            lp = new RecyclerView.LayoutParams(listWidth / features.size(), RecyclerView.LayoutParams.MATCH_PARENT);
        } else {
            listWidth = wm.getDefaultDisplay().getWidth() - 120;
            lp = new RecyclerView.LayoutParams(listWidth / 3, RecyclerView.LayoutParams.MATCH_PARENT);
        }
        lp.setMargins(margins, 0, 0, 0);
        invitationView.setLayoutParams(lp);

        ViewHolder viewHolder = new ViewHolder(invitationView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final TwoFeaturesAdapter.ViewHolder holder, int position) {
        final Feature feature = features.get(position);

        holder.cardViewName.setText(feature.getDisplayName());
        // A non-null drawable resource from HomeFragment takes priority over the remote icon URL.
        Integer icon = homeFragment.getIcon(feature);
        if (icon != null) {
            holder.cardViewImage.setImageDrawable(mContext.getResources().getDrawable(icon));
        } else {
            holder.cardViewImage.setImageUrl(feature.getIcon());
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new helper is built on each tap, with the adapter's context.
                FeatureActionHelper featureActionHelper = new FeatureActionHelper(mContext);
                featureActionHelper.openFeature(homeFragment, feature);
            }
        });
    }

    @Override
    public int getItemCount(){
        return features.size();
    }

    /**
     * Returning the position gives every row its own view type, so a holder is reused only at the
     * position it was built for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}

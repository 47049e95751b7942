/*
 * Lists features as a horizontal row of half-width cards on the home screen, each with a name, an
 * icon and an optional background colour, and opens the feature through FeatureActionHelper when
 * tapped. The icon is a local drawable when HomeFragment.getIcon returns an id for the feature;
 * otherwise the feature's icon URL is loaded.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ViewHolder> {

    private Context mContext;

    private HomeFragment homeFragment;
    private List<Feature> features;

    public HorizontalAdapter(Context context, List<Feature> features, HomeFragment homeFragment) {
        this.mContext = context;
        this.features = features;
        this.homeFragment = homeFragment;
    }

    @Override
    public HorizontalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_horizontal, parent, false);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Each card is half of the display width minus 140 px, using integer division, with a 30
        // px left margin. For example, a 1080 px display gives (1080 - 140) / 2 = 470 px.
        int width = wm.getDefaultDisplay().getWidth() - 140;

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width /2, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(30,0,0,0);
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HorizontalAdapter.ViewHolder holder, int position) {

        final Feature feature = features.get(position);
        holder.cardViewName.setText(feature.getDisplayName());

        // A null id means the fragment has no bundled drawable for this feature, so the remote
        // icon is used.
        Integer iconId = homeFragment.getIcon(feature);
        if(iconId == null) {
            holder.cardViewImage.setImageUrl(feature.getIcon());
        }
        else {
            holder.cardViewImage.setImageDrawable(mContext.getResources().getDrawable(iconId));
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new FeatureActionHelper(mContext).openFeature(homeFragment, feature);

            }
        });

        setColor(feature.getColor(),
                holder.cardView,
                holder.cardViewName, holder.cardViewImage);
    }

    /**
     * Applies the colour only when it is non-empty. The colour is hex without a '#', so "FF5722"
     * becomes "#FF5722". A malformed value makes Color.parseColor throw IllegalArgumentException,
     * and a null value fails at equals. Coloured cards get white text and a white SRC_ATOP filter
     * on the icon; an empty value leaves the layout's default colours.
     */
    private void setColor(String color, CardView cardView, FFTextView cardViewName, FFImageView cardViewImage) {
        if (!color.equals("")) {
            int whiteColor = mContext.getResources().getColor(R.color.white);
            cardView.setCardBackgroundColor(Color.parseColor("#"+color));
            cardViewName.setTextColor(whiteColor);
            cardViewImage.setColorFilter(whiteColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    /**
     * Each position is its own view type, so a holder is never reused for another feature and its
     * colours stay with that feature.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private CardView cardView;
        private FFTextView cardViewName;
        private FFImageView cardViewImage;

        ViewHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.card_view);
            cardViewName = (FFTextView) itemView.findViewById(R.id.textView_card_view_name);
            cardViewImage = (FFImageView) itemView.findViewById(R.id.imageView_card_view);
        }
    }
}

/*
 * Shows the app's features as cards almost as wide as the screen, each with a name and an icon,
 * and opens a feature when its card is tapped. The HomeFragment given to the constructor is used
 * in two places. It looks up a built-in icon for each feature, and it is the host passed to
 * FeatureActionHelper when a feature is opened. Per-row sizing is fixed when a holder is created,
 * and content is filled in when it is bound.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.fragment.HomeFragment;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.features.FeatureActionHelper;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.ViewHolder> {

    private Context mContext;
    private HomeFragment homeFragment;
    private List<Feature> features;

    public MoreAdapter(Context mContext, List<Feature> features, HomeFragment homeFragment) {

        this.mContext = mContext;
        this.features = features;
        this.homeFragment = homeFragment;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private FFImageView cardViewImage;
        private FFTextView cardViewName;
        private CardView cardView;

        ViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            cardViewName = (FFTextView) itemView.findViewById(R.id.textView_card_view_name);
            cardViewImage = (FFImageView) itemView.findViewById(R.id.imageView_card_view);
        }
    }

    @Override
    public MoreAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        final Context context = viewGroup.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.home_vertical_item_layout, viewGroup, false);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The card is 60 pixels narrower than the display and gets a 30-pixel left margin and
        // bottom margin. For example, a 1080-pixel display gives a 1020-pixel card that starts 30
        // pixels in. These values are raw pixels, not density-independent units.
        int width = display.getWidth() - 60;
        final RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 0, 0, 30);

        v.setLayoutParams(params);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MoreAdapter.ViewHolder viewHolder, int position) {

        final Feature feature = features.get(position);
        viewHolder.cardViewName.setText(feature.getDisplayName());

        // A non-null resource id from the fragment takes priority. The feature's icon URL is
        // loaded only when the fragment returns null.
        Integer imageResourceId = homeFragment.getIcon(feature);
        if (imageResourceId == null) {
            viewHolder.cardViewImage.setImageUrl(feature.getIcon());
        } else {
            viewHolder.cardViewImage.setImageDrawable(mContext.getResources().getDrawable(imageResourceId));
        }

        // Each bind attaches a listener that captures this row's feature, replacing the one from
        // any earlier binding.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                S.prefs.setUsabilityFeatures(feature);
                FeatureActionHelper featureActionHelper = new FeatureActionHelper(mContext);
                featureActionHelper.openFeature(homeFragment, feature);
            }
        });
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type. RecyclerView therefore never reuses a holder for
        // another position and calls onCreateViewHolder once for each row it shows.
        return position;
    }
}

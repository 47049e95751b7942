/*
 * Renders home-screen cards as fixed-width items in a RecyclerView, with the width set from the
 * display width when each holder is created. Tapping a card with a non-zero feature id looks up
 * that feature in the active domain and opens it through FeatureActionHelper with the hosting
 * HomeFragment. A card whose feature id is 0 opens HighLightsActivity with the card itself as an
 * extra.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.List;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.features.highlights.HighLightsActivity;
import mobi.ixtevan.raylibrary.fragment.HomeFragment;
import mobi.ixtevan.raylibrary.object.Card;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.features.FeatureActionHelper;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class HomeCardsAdapter extends RecyclerView.Adapter<HomeCardsAdapter.ViewHolder> {

    private Context mContext;

    private HomeFragment homeFragment;
    private List<Card> cards;

    public HomeCardsAdapter(Context context, List<Card> cards, HomeFragment homeFragment) {
        this.mContext = context;
        this.cards = cards;
        this.homeFragment = homeFragment;
    }

    @Override
    public HomeCardsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.home_cards_item, parent, false);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        RecyclerView.LayoutParams params;

        // Widths are raw pixels: a lone card is the display width minus 60, and with more cards
        // each is the display width minus 150. On a 1080 px display that gives 1020 px or 930 px.
        // The count is read when the holder is created, so holders that already exist keep their
        // width.
        if(cards.size() == 1) {
            int width = wm.getDefaultDisplay().getWidth() - 60;
            params = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else {
            int width = wm.getDefaultDisplay().getWidth() - 150;
            params = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Left and top margins of 30 px each, with none on the right or bottom.
        params.setMargins(30, 30, 0, 0);
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HomeCardsAdapter.ViewHolder holder, final int position) {
        final Card card = cards.get(position);

        holder.cardTextView.setText(card.getTitle());

        holder.cardImageView.setImageUrl(card.getImageUrl());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A feature id of 0 means the card has no feature. Otherwise the id is looked up
                // as a string, and if no feature has that id the tap does nothing.
                if(card.getFeatureId() != 0) {
                    Feature feature = DomainManager.getActiveDomain().getFeatureByID(String.valueOf(card.getFeatureId()));

                    if(feature != null) {
                        new FeatureActionHelper(mContext).openFeature(homeFragment, feature);
                    }
                }
                else {
                    Intent intent = new Intent(mContext, HighLightsActivity.class);
                    // putExtra accepts the card only because Card is Serializable or Parcelable.
                    intent.putExtra("CARD", card);
                    mContext.startActivity(intent);
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Each position is its own view type, so every card gets its own holder with the width fixed
     * at creation.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        FFImageView cardImageView;
        FFTextView cardTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            cardImageView = (FFImageView) itemView.findViewById(R.id.imageView_card_view_name);
            cardTextView = (FFTextView) itemView.findViewById(R.id.textView_card_view_name);
        }
    }
}

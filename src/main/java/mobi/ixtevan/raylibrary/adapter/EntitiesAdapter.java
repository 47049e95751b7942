/*
 * Binds a list of Entity items into item_entity rows for a RecyclerView, in one of two modes fixed
 * at construction. In app-link mode a row shows the entity name and a "get" label that opens the
 * entity's web or Android URL with an ACTION_VIEW intent. Otherwise a row shows the title and an
 * arrow, and tapping the whole row opens CommunityProfileActivity with the entity's details as
 * extras. In both modes the icon comes from the entity's icon URL and falls back to its image URL.
 * ViewHolder finds the row's views once per inflated row.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.CommunityProfileActivity;
import mobi.ixtevan.raylibrary.object.Entity;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.ui.FFTextView;

public class EntitiesAdapter extends RecyclerView.Adapter<EntitiesAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Sets the row mode for every position, and nothing changes it after construction, so the
     * whole list shows a single mode.
     */
    private boolean isAppLink;
    /**
     * Held by reference, so item count and binding read the caller's list directly; callers that
     * change it must notify the adapter.
     */
    private ArrayList<Entity> externalAppList;

    public EntitiesAdapter(Context context, ArrayList<Entity> externalAppList, boolean isAppLink) {
        this.mContext = context;
        this.isAppLink = isAppLink;
        this.externalAppList = externalAppList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_entity, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A null entry still counts in getItemCount, but the recycled row keeps the views from its
        // last bind.
        final Entity externalApp = externalAppList.get(position);
        final RelativeLayout layout = holder.layout;
        final RoundedImageView imageIcon = holder.imageIcon;
        final FFTextView domainName = holder.domainName;
        final View arrow = holder.arrow;
        FFTextView getApp = holder.getApp;
        if (externalApp != null) {
            final String icon = externalApp.getIcon();
            if (isAppLink) {
                domainName.setText(externalApp.getName());
                // Both URL getters must return non-null strings, since isEmpty is called on each.
                // The label is shown when at least one URL is present.
                if (externalApp.getUrl().isEmpty() && externalApp.getAndroidUrl().isEmpty()) {
                    getApp.setVisibility(View.GONE);
                    // The arrow is hidden in both branches of app-link mode; only the other mode
                    // shows it.
                    arrow.setVisibility(View.GONE);
                } else {
                    getApp.setVisibility(View.VISIBLE);
                    arrow.setVisibility(View.GONE);
                    // The listener is set again on each bind, so a recycled row does not keep the
                    // previous entity's target.
                    getApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent;
                            // The web URL wins when both are present. For example, with url "" and
                            // a non-empty Android URL, the Android URL is opened.
                            if (externalApp.getUrl().isEmpty())
                                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("" + externalApp.getAndroidUrl()));
                            else
                                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("" + externalApp.getUrl()));
                            mContext.startActivity(browserIntent);
                        }
                    });
                }
            } else {
                getApp.setVisibility(View.GONE);
                arrow.setVisibility(View.VISIBLE);
                domainName.setText(externalApp.getTitle());
                // In this mode the whole row layout takes the click, while the "get" label stays
                // hidden.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CommunityProfileActivity.class);
                        intent.putExtra("discussion_thread", externalApp.getDiscussionThread());
                        intent.putExtra("title", externalApp.getTitle());
                        intent.putExtra("image", externalApp.getImage());
                        intent.putExtra("phone", externalApp.getPhoneNumber());
                        intent.putExtra("description", externalApp.getDescription());
                        intent.putExtra("url", externalApp.getUrl());
                        // The id and email are sent as strings; appending "" turns a null email
                        // into the text "null".
                        intent.putExtra("id", externalApp.getId() + "");
                        intent.putExtra("email", externalApp.getEmail() + "");
                        // icon was read when the row was bound, so the extra carries that value.
                        intent.putExtra("company_icon", icon);
                        // The members and location extras are added only when the entity allows
                        // them, so the receiving screen must cope without them.
                        if (externalApp.isDisplayMembers()) {
                            intent.putExtra("members", externalApp.getMembers());
                        }
                        if (externalApp.hasLocation()) {
                            intent.putExtra("location_object", externalApp.getLocationObject());
                        }
                        mContext.startActivity(intent);
                    }
                });

            }
            // A null or empty icon URL falls back to the image URL.
            if (icon != null && !icon.isEmpty()) {
                imageIcon.setImageUrl(externalApp.getIcon());
            } else {
                imageIcon.setImageUrl(externalApp.getImage());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return externalAppList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Caches view references looked up once when a row is inflated, so each bind reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private FFTextView domainName;
        private RoundedImageView imageIcon;
        private RelativeLayout activeView;
        private RelativeLayout layout;
        private FFTextView getApp;
        private View arrow;

        public ViewHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            domainName = (FFTextView) itemView.findViewById(R.id.lbl_name);
            imageIcon = (RoundedImageView) itemView.findViewById(R.id.img_domain_icon);
            activeView = (RelativeLayout) itemView.findViewById(R.id.active_view);
            arrow = itemView.findViewById(R.id.imageView_arrow);
            getApp = (FFTextView) itemView.findViewById(R.id.textView_get);
        }
    }
}

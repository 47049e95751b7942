/*
 * Shows mentor entities as rows of name, bio and photo, and opens MentorProfileActivity with that
 * entity's details when a row is tapped. Binding reads each Entity once. The tap handler copies
 * the entity's fields, plus the page title given to the constructor, into Intent extras, so the
 * profile screen receives plain values instead of the Entity itself.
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
import mobi.ixtevan.raylibrary.activity.MentorProfileActivity;
import mobi.ixtevan.raylibrary.object.Entity;
import mobi.ixtevan.raylibrary.view.RayImageView;
import mobi.ixtevan.ui.FFTextView;

public class MentorsAdapter extends RecyclerView.Adapter<MentorsAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Entity> entities;
    /**
     * Passed on unchanged to every profile screen as the "pageTitle" extra.
     */
    private String title;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private FFTextView nameTextView;
        private FFTextView bioTextView;
        private RayImageView profileImageView;
        public RelativeLayout mainLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTextView = (FFTextView) itemView.findViewById(R.id.textView_name);
            bioTextView = (FFTextView) itemView.findViewById(R.id.textView_bio);
            profileImageView = (RayImageView) itemView.findViewById(R.id.mentors_image);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.layout_main);
        }
    }

    public MentorsAdapter(Context mContext, ArrayList<Entity> entities, String title) {
        this.mContext = mContext;
        this.entities = entities;
        this.title = title;
    }

    @Override
    public MentorsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_mentor, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MentorsAdapter.ViewHolder holder, int position) {

        final Entity entity = entities.get(position);

        final FFTextView nameView = holder.nameTextView;
        final FFTextView bioView = holder.bioTextView;
        final RayImageView profileImage = holder.profileImageView;
        final RelativeLayout mainLayout = holder.mainLayout;

        // The entity's title fills the name view. The same value is sent as the "title" extra on
        // tap.
        nameView.setText(entity.getTitle());
        bioView.setText(entity.getBio());

        final String image = entity.getImage();

        // A null or empty image URL becomes setImageUrl(null), so a recycled holder does not keep
        // the previous mentor's photo.
        if (image != null && !image.isEmpty())
            profileImage.setImageUrl(image);
        else
            profileImage.setImageUrl(null);

        // The listener captures this row's entity and image, and each bind replaces the previous
        // listener. A tap therefore always opens the mentor currently shown.
        mainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MentorProfileActivity.class);
                intent.putExtra("pageTitle", title);
                intent.putExtra("title", entity.getTitle());
                intent.putExtra("bio", entity.getBio());
                intent.putExtra("location", entity.getLocation());
                intent.putExtra("availability", entity.getAvailability());
                intent.putExtra("description", entity.getDescription());
                intent.putExtra("image", image);
                // The id is concatenated to an empty string so the extra is always a String. For
                // example, id 42 becomes "42", and the receiving screen must read it as a string.
                intent.putExtra("id", "" + entity.getId());
                intent.putExtra("email", entity.getEmail());
                // The location object is added only when it is present. Otherwise the screen finds
                // no "location_object" extra.
                if (entity.getLocationObject() != null)
                    intent.putExtra("location_object", entity.getLocationObject());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id, so ids follow the row order rather than the entity.
        return position;
    }
}

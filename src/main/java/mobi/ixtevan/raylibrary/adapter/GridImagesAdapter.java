/*
 * Binds a list of RayImage entries into grid cells, loading each image from its server path when
 * one is set and otherwise from a local file. An entry with neither path shows an add-image icon.
 * The last entry, when local, acts as the add cell and calls OnAddImageClickListener. If the list
 * has grown past maxImages, that entry is instead removed and maxReached is set. Other cells open
 * ImagePreviewActivity and may show a remove button. The remove button edits the same list the
 * caller passed in, reports the removal through OnImageRemovedListener and restores the empty add
 * entry if maxReached was set.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.ImagePreviewActivity;
import mobi.ixtevan.raylibrary.object.RayImage;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.view.RayImageView;
import mobi.ixtevan.ui.FFTextView;

public class GridImagesAdapter extends RecyclerView.Adapter<GridImagesAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<RayImage> images;
    private int maxImages;
    private OnImageRemovedListener onImageRemovedListener;
    private OnAddImageClickListener onAddImageClickListener;
    private String fieldID;
    /**
     * maxReached is set when the trailing add entry is dropped for exceeding maxImages, and
     * cleared when a removal puts an empty entry back.
     */
    private boolean maxReached,isEditable,isAdmin;

    public GridImagesAdapter(Context context,ArrayList<RayImage> images,int maxImages,String fieldID,boolean isEditable,boolean isAdmin) {
        this.mContext = context;
        this.images = images;
        this.maxImages = maxImages;
        this.fieldID = fieldID;
        this.isEditable = isEditable;
        this.isAdmin = isAdmin;

    }

    @Override
    public GridImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GridImagesAdapter.ViewHolder holder, final int position) {

        final RayImage rayImage = images.get(position);
        RayImageView imageView = holder.image;
        FFTextView textView = holder.exButton;

        String serverPath = rayImage.getServerPath();
        String path = rayImage.getPath();
        imageView.setVisibility(View.VISIBLE);

        // Null and empty count the same here, so an entry with neither path shows the tinted add
        // icon and hides the remove button.
        if((serverPath == null || serverPath.length() <= 0) && (path == null || path .length() <= 0)) {
            S.prefs.tintIcon(mContext,R.drawable.add_pic);
            imageView.setImageResource(R.drawable.add_pic);
            textView.setVisibility(View.GONE);
        } else {
            // When both paths are set, the server path wins.
            if(serverPath != null && serverPath .length() > 0) {
                Picasso.with(mContext).load(serverPath).into(imageView);
            }
            else {
                Picasso.with(mContext).load(new File(path)).into(imageView);
            }
        }

        // For example, with maxImages 3 and three photos plus a trailing local entry, the count is
        // 4, which is above 3, so that last cell is hidden and its entry dropped.
        if(position == getItemCount()-1 && rayImage.isLocalPath() && getItemCount() > maxImages) {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            maxReached = true;
            // The entry leaves the list during binding, so getItemCount is already one lower
            // before the posted notification runs.
            images.remove(position);
            // the list is told once the binding is over
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(position);
                }
            });
        }
        else if(position == getItemCount()-1 && rayImage.isLocalPath()) {

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddImageClickListener.onAddImageListener();
                }
            });
            textView.setVisibility(View.GONE);
        }
        else {
            // The remove button appears only when the adapter is editable and the entry has a
            // non-empty local path. The admin check below can still hide it.
            if(isEditable && !rayImage.getPath().equals("")) {
                textView.setVisibility(View.VISIBLE);
            }
            else {
                textView.setVisibility(View.GONE);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This removes by the position captured when the cell was bound.
                    images.remove(position);

                    //Drop the empty placeholder image when it is the only one left
                    if(images.size()==1 && images.get(0).getPath().equals("")) {
                        images.remove(0);
                    }

                    // Both paths and the field ID are reported so the host can drop the same image
                    // from its own data.
                    onImageRemovedListener.onImageRemoved(rayImage.getPath(),rayImage.getServerPath(),fieldID);

                    //if added photos less than max images add ray image with no values for OnAddImageClickListener in activity
                    if(maxReached) {
                        maxReached = false;
                        images.add(new RayImage(""));
                    }
                    // A full refresh rebinds every cell, so the positions captured in the click
                    // listeners match the shortened list.
                    notifyDataSetChanged();
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                    // Only the local path and the local flag go to the preview, and the server
                    // path is not passed.
                    intent.putExtra("path",rayImage.getPath());
                    intent.putExtra("is_local",rayImage.isLocalPath());
                    mContext.startActivity(intent);
                }
            });
        }
        // This check runs after every branch, so admins never see the remove button.
        if (isAdmin) {
            textView.setVisibility(View.GONE);
        }
    }

    public void setOnImageRemovedListener(OnImageRemovedListener onImageRemovedListener) {
        this.onImageRemovedListener = onImageRemovedListener;
    }

    public void setOnAddImageClickListener(OnAddImageClickListener onAddImageClickListener) {
        this.onAddImageClickListener = onAddImageClickListener;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * This returns the adapter's own list, which includes any trailing empty add entry.
     */
    public ArrayList<RayImage> getImages() {

        return images;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public interface OnImageRemovedListener {
        public void onImageRemoved(String path,String serverPath,String fieldID);
    }

    public interface OnAddImageClickListener {
        public void onAddImageListener();
    }

    /**
     * Holds the image view and the remove button looked up from item_image.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RayImageView image;
        private FFTextView exButton;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (RayImageView) itemView.findViewById(R.id.imageView_image);
            exButton = (FFTextView) itemView.findViewById(R.id.textView_ex);
        }
    }

}

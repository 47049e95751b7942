/*
 * Shows a grid of images for an image field and, when editable, lets the user add and remove them.
 * setupRecyclerView builds a three-column grid adapter over the images list and stores it in
 * photoFieldAdapters under the field id. setInitialLayout then fills that adapter from the field's
 * stored values and wires the add and remove listeners, so it must run after the adapter exists.
 * Editable non-admin grids that start with images end with an empty-path image that acts as the
 * add tile; uploadDone keeps such an item last, and getFieldValue drops it when building the
 * submitted list. Add clicks are passed to delegate, which decides how an image is picked.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.ixtevan.raylibrary.adapter.GridImagesAdapter;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.DynamicFields.ImageField;
import mobi.ixtevan.raylibrary.object.DynamicFields.RayFieldValue;
import mobi.ixtevan.raylibrary.object.DynamicFields.SingleValue;
import mobi.ixtevan.raylibrary.object.FieldValue;
import mobi.ixtevan.raylibrary.object.RayImage;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.SpacesItemDecoration;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class RayImageFieldView extends ImageFieldView {

    /**
     * Receives add-image clicks from both the grid's add tile and the addPic button.
     */
    RayFieldsViewDelegate delegate;

    private ImageField imageField;

    private GridImagesAdapter imagesAdapter;
    /**
     * Maps a field id to its grid adapter; this class only ever puts in its own field's id.
     */
    private HashMap<String, GridImagesAdapter> photoFieldAdapters = new HashMap<String, GridImagesAdapter>();
    /**
     * Holds addPic only when the field started with no images; otherwise uploadDone falls back to
     * addPic directly.
     */
    private HashMap<String, ImageView> photoFieldAddPics = new HashMap<String, ImageView>();

    ArrayList<RayImage> images = new ArrayList<>();
    ArrayList<String> values = new ArrayList<>();
    private Context mContext;
    private boolean isEditable;
    private boolean showIcons;

    public RayImageFieldView(Context context) {
        super(context);
    }

    public RayImageFieldView(Context context, ImageField imageField, boolean isEditable, boolean showIcons) {

        super(context);
        this.mContext = context;
        this.isEditable = isEditable;
        this.showIcons = showIcons;
        this.imageField = imageField;
        init();

    }

    @Override
    public FieldValue getFieldValue() {
        // Each image contributes its server path when it has one, else its local path, so images
        // not yet uploaded are sent as local paths.
        ArrayList<RayImage> images = photoFieldAdapters.get(imageField.getFieldId()).getImages();
        values = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            // The last entry is skipped when its path is empty, which drops the trailing add tile:
            // [a, b, ""] yields two values.
            if (i == images.size() - 1) {
                if (!images.get(i).getPath().equals("")) {
                    if (images.get(i).getServerPath() != null) {
                        values.add(images.get(i).getServerPath());
                    } else {
                        values.add(images.get(i).getPath());
                    }
                }
            } else {
                if (images.get(i).getServerPath() != null) {
                    values.add(images.get(i).getServerPath());
                } else {
                    values.add(images.get(i).getPath());
                }
            }
        }
        return new FieldValue(imageField.getFieldId(), values);
    }

    @Override
    protected void initEditable() {

        notAvailable.setVisibility(View.GONE);

        // Order matters: setInitialLayout reads the adapter that setupRecyclerView puts into
        // photoFieldAdapters.
        setupRecyclerView();
        setInitialLayout();

    }

    private void setupRecyclerView() {
        // Defining Layout Manager for RecyclerView.
        recyclerViewGrid.addItemDecoration(new SpacesItemDecoration(S.utils.dipToPixels(mContext, 5.0F)));
        GridLayoutManager gridLayoutCase = new GridLayoutManager(mContext, 3);
        recyclerViewGrid.setLayoutManager(gridLayoutCase);

        // Initializing the images adapter
        imagesAdapter = new GridImagesAdapter(mContext, images, imageField.getMaxImages(),
                imageField.getFieldId(), isEditable, imageField.isAdmin());
        // Setting the adapter in recycler view
        recyclerViewGrid.setAdapter(imagesAdapter);
        // Setting the adapter in the hashmap with it's fieldId
        photoFieldAdapters.put(imageField.getFieldId(), imagesAdapter);
    }

    private void setInitialLayout() {

        RayFieldValue value = imageField.getValue();

        // Stays null when the field has no value or no single values; the branches below treat
        // that as empty.
        List<SingleValue> valueFields = null;
        if (value != null) {
            List<SingleValue> singleValues = value.getSingleValues();
            if (singleValues != null) {
                valueFields = value.getSingleValues();
            }
        }

        if (isEditable) {
            // Only the first entry is checked for an empty string; if it is filled, every entry
            // becomes an image.
            if (valueFields != null && valueFields.size() >= 1 && valueFields.get(0).getValueField() != null
                    && !valueFields.get(0).getValueField().equals("")) {

                // Admins see the stored images read-only, with no add tile and no add button.
                if (imageField.isAdmin()) {
                    // admin layout
                    addPic.setVisibility(View.GONE);
                    notAvailable.setVisibility(View.GONE);

                    for (int i = 0; i < valueFields.size(); i++) {
                        images.add(new RayImage(valueFields.get(i).getValueField(), false));
                    }

                    photoFieldAdapters.get(imageField.getFieldId()).notifyDataSetChanged();

                } else {
                    for (int i = 0; i < valueFields.size(); i++) {
                        images.add(new RayImage(valueFields.get(i).getValueField(), false));
                    }
                    // Appends the empty-path image that serves as the add tile after the existing
                    // images.
                    photoFieldAdapters.get(imageField.getFieldId()).getImages().add(new RayImage(""));
                    photoFieldAdapters.get(imageField.getFieldId()).notifyDataSetChanged();
                    addPic.setVisibility(View.GONE);
                }

            } else {
                // Registered only in the empty case, so uploadDone can hide this button once a
                // first image arrives.
                photoFieldAddPics.put(imageField.getFieldId(), addPic);
            }

            imagesAdapter.setOnImageRemovedListener(new GridImagesAdapter.OnImageRemovedListener() {
                @Override
                public void onImageRemoved(String path, String serverPath, String uid) {
                    String fieldId = imageField.getFieldId();
                    // Shows the add button again once the grid has been emptied.
                    if (photoFieldAdapters.get(fieldId).getImages().size() == 0) {
                        addPic.setVisibility(View.VISIBLE);
                    }
                }
            });

            notAvailable.setVisibility(View.GONE);

            final RayImageFieldView imageFieldView = this;
            imagesAdapter.setOnAddImageClickListener(new GridImagesAdapter.OnAddImageClickListener() {
                @Override
                public void onAddImageListener() {
                    delegate.didClickAddImage(imageFieldView);
                }
            });

            addPic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.didClickAddImage(imageFieldView);
                }
            });

            // The required marker is shown only for editable fields.
            if (isRequired()) {
                starRequired.setVisibility(View.VISIBLE);
            }

        } else {

            if (value != null) {

                // Read-only fields show the stored images, or the not-available label when none
                // are stored.
                if (valueFields != null && valueFields.size() > 0 && !valueFields.get(0).getValueField().equals("")) {
                    addPic.setVisibility(View.GONE);
                    notAvailable.setVisibility(View.GONE);

                    for (int i = 0; i < valueFields.size(); i++) {
                        images.add(new RayImage(valueFields.get(i).getValueField(), false));
                    }

                    photoFieldAdapters.get(imageField.getFieldId()).notifyDataSetChanged();
                } else {
                    notAvailable.setVisibility(View.VISIBLE);
                    addPic.setVisibility(View.GONE);
                }

            } else {
                notAvailable.setVisibility(View.VISIBLE);
                addPic.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected FFImageView getVisibleImageView() {
        return visibleImageView;
    }

    @Override
    protected FFImageView getAdminImageView() {
        return adminImageView;
    }

    @Override
    protected FFTextView getTitleTextView() {
        return title;
    }

    @Override
    protected DynamicField getDynamicField() {
        return imageField;
    }

    @Override
    protected View getRow() {
        return relativeLayoutImage;
    }

    /**
     * Used to check if the view has any values filled
     *
     * @return true if it is filled, false otherwise
     */
    @Override
    public boolean isFilled() {
        // Counts every adapter item, including an add tile if one is present.
        return recyclerViewGrid.getAdapter().getItemCount() != 0;
    }

    @Override
    public boolean isIconsVisible() {
        return showIcons;
    }

    /**
     * Called once an image upload finishes. It removes the item at the adapter's last position,
     * adds the uploaded image while the list is under the maximum, hides the add button and
     * appends a fresh empty-path tile. With a maximum of 3 and [a, ""], the list goes [a], then
     * [a, b], then [a, b, ""].
     */
    public void uploadDone(String localPath, String serverPath) {
        String fieldId = imageField.getFieldId();
        ArrayList<RayImage> images = photoFieldAdapters.get(imageField.getFieldId()).getImages();

        if (images.size() >= 1)
            photoFieldAdapters.get(imageField.getFieldId()).getImages().remove(photoFieldAdapters.get(imageField.getFieldId()).getItemCount() - 1);

        // If the image count is less than the allowed maximum, add the uploaded image
        if (images.size() < imageField.getMaxImages()) {
            RayImage _image = new RayImage(localPath, serverPath, true);
            photoFieldAdapters.get(imageField.getFieldId()).getImages().add(_image);
        }

        // Hides whichever add button is in use; the map holds one only if the field started empty.
        if (photoFieldAddPics.get(fieldId) != null)
            photoFieldAddPics.get(fieldId).setVisibility(View.GONE);
        else
            addPic.setVisibility(View.GONE);

        photoFieldAdapters.get(fieldId).getImages().add(new RayImage(""));
        photoFieldAdapters.get(fieldId).notifyDataSetChanged();
    }
}

/*
 * An abstract image field row that inflates its own layout into itself and finds the child views
 * the image field code works with. init does the lookups first and calls the base init last,
 * because the base init reads the title, admin and visible views through getters that subclasses
 * implement over these fields.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public abstract class ImageFieldView extends DynamicFieldView{
    public ImageFieldView(Context context) {
        super(context);
    }

    public ImageFieldView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ImageFieldView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * These fields are public so subclasses and callers can reach the children directly; all of
     * them are null until init runs.
     */
    public RecyclerView recyclerViewGrid;
    public RoundedImageView singleImage;
    public ImageView addPic;
    public CardView cardImage;
    public FFTextView title;
    public FFImageView adminImageView, visibleImageView;
    public FFTextView notAvailable;
    public FFTextView textViewRequired;
    public FFTextView starRequired;
    public RelativeLayout relativeLayoutImage;

    protected void init(){
        // Inflating with this view as the root attaches the layout's children under the row, so
        // the findViewById calls below search them.
        inflate(getContext(), R.layout.item_image_type_field, this);
        textViewRequired = (FFTextView) findViewById(R.id.textView_missing_required_field);
        title = (FFTextView) findViewById(R.id.textView_title);
        notAvailable = (FFTextView) findViewById(R.id.textView_not_available);
        starRequired = (FFTextView) findViewById(R.id.textView_star);

        recyclerViewGrid = (RecyclerView) findViewById(R.id.recycler_grid_layout);
        addPic = (ImageView) findViewById(R.id.imageView_add_pic);
        cardImage = (CardView) findViewById(R.id.cardView_image);
        singleImage = (RoundedImageView) findViewById(R.id.imageView_single_image);
        adminImageView = (FFImageView) findViewById(R.id.imageView_admin);
        visibleImageView = (FFImageView) findViewById(R.id.imageView_visible);
        relativeLayoutImage  = (RelativeLayout) findViewById(R.id.relative_layout_image);
        // Called last, because the base init reads the views found above.
        super.init();
    }
}

/*
 * An abstract location field row that inflates its layout into itself and looks up its child
 * views. init finishes the lookups before calling the base init, which reads the title, admin and
 * visible views through the subclass getters.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public abstract class LocationFieldView extends DynamicFieldView {
    public LocationFieldView(Context context) {
        super(context);
    }

    public LocationFieldView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public LocationFieldView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Null until init runs; the fields are public so subclasses and callers can reach the children
     * directly.
     */
    public FFTextView textViewLatLong;
    public ImageView arrow;
    public FFImageView adminImageView, visibleImageView;
    public FFTextView titleTextView;
    public FFTextView notAvailableTextView;
    public RelativeLayout locationLayout;

    protected void init(){
        // Attaches the layout's children under this row so the lookups below can find them.
        inflate(getContext(), R.layout.item_location_type_field, this);
        textViewLatLong = (FFTextView) findViewById(R.id.textview_latLong);
        titleTextView = (FFTextView) findViewById(R.id.textView_location);
        adminImageView = (FFImageView) findViewById(R.id.imageView_admin);
        visibleImageView = (FFImageView) findViewById(R.id.imageView_visible);
        notAvailableTextView = (FFTextView) findViewById(R.id.textView_not_available);
        arrow = (ImageView) findViewById(R.id.imageView_arrow);
        locationLayout = (RelativeLayout) findViewById(R.id.layout_location);
        // Called last, because the base init depends on the views found above.
        super.init();
    }
}

/*
 * Base class for fields where the user picks from options. init inflates the selector layout into
 * this view. It then stores the title, the selector container, the option list and the admin and
 * visibility icons in protected fields for subclasses. Only after that does it hand control to the
 * parent's init.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

/**
 * Acts as the base for field views for selection
 */
public abstract class SelectorFieldView extends DynamicFieldView {

    /**
     * List that presents the selectable options; assigned in init and null before it.
     */
    protected RecyclerView recyclerView;
    protected RelativeLayout selector;
    protected FFTextView titleTextView;
    protected FFImageView adminImageView;
    protected FFImageView visibleImageView;

    public SelectorFieldView(Context context) {
        super(context);
    }

    public SelectorFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        // Passing this as the root attaches the inflated children directly to this view, so
        // findViewById below can find them.
        inflate(getContext(), R.layout.relative_layout_selector_field, this);

        selector = (RelativeLayout) findViewById(R.id.relative_layout_selector);
        titleTextView = (FFTextView) findViewById(R.id.textView_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_selector);
        adminImageView = (FFImageView) findViewById(R.id.imageView_admin);
        visibleImageView = (FFImageView) findViewById(R.id.imageView_visible);

        // Called last so every view field is already assigned when the parent's setup runs; moving
        // it earlier would leave them null at that point.
        super.init();
    }
}

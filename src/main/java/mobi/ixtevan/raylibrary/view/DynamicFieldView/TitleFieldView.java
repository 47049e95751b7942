/*
 * Base class for heading fields: init inflates the title layout, keeps its single text view, then
 * defers to the parent's init.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.content.Context;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.ui.FFTextView;

/**
 * Acts as the base field view for title fields
 */
public abstract class TitleFieldView extends DynamicFieldView {

    protected FFTextView titleTextView;

    public TitleFieldView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        inflate(getContext(), R.layout.relative_layout_title_field, this);
        titleTextView = (FFTextView) findViewById(R.id.textView_title);
        // Runs after titleTextView is assigned, so the parent's setup sees the view.
        super.init();
    }
}

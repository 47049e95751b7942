/*
 * Base class for fields that hold editable text. init inflates the text-field layout into this
 * view. It stores the title, the value container, a read-only value label, the editor and the
 * admin and visibility icons in protected fields, then runs the parent's init. Subclasses such as
 * the time field attach their behaviour to editText.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

/**
 * Acts as the base field view for fields with editable text
 */
public abstract class TextFieldView extends DynamicFieldView {
    protected FFTextView titleTextView;
    protected RelativeLayout textRelativeLayout;
    protected FFTextView valueTextView;
    /**
     * Input widget that subclasses write to and listen on; for the time field it receives the
     * formatted picked time.
     */
    protected EditText editText;
    protected FFImageView adminImageView;
    protected FFImageView visibleImageView;

    public TextFieldView(Context context) {
        super(context);
    }

    public TextFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        // Inflating with this as root adds the layout's children to this view, so the lookups
        // below find them.
        inflate(getContext(), R.layout.relative_layout_text_field, this);

        titleTextView = (FFTextView) findViewById(R.id.textView_title);
        textRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_text);
        valueTextView = (FFTextView) findViewById(R.id.textView_value);
        editText = (EditText) findViewById(R.id.editText_view);
        adminImageView = (FFImageView) findViewById(R.id.imageView_admin);
        visibleImageView = (FFImageView) findViewById(R.id.imageView_visible);

        // Parent setup runs after every view field is set, so nothing it reaches finds them null.
        super.init();
    }
}

/*
 * Shows a form heading or, with isDescription, a block of description text in place of an input.
 * The flag chosen at construction decides the font and line styling in initEditable. Admin and
 * visibility icons are suppressed: showIcons does nothing, both image getters return null and
 * isIconsVisible reports false. The view holds no answer of its own. getFieldValue sends the field
 * id with an empty value list, and isFilled always reports true.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.FieldValue;
import mobi.ixtevan.raylibrary.utils.DynamicFields.TitleField;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

/**
 * {@link DynamicFieldView} implementation for a {@link TitleField}
 */
public class RayTitleFieldView extends TitleFieldView {

    private TitleField titleField;
    private boolean isDescription;

    /**
     * Defaults to the title style, not the description style.
     */
    public RayTitleFieldView(Context context, TitleField fieldDynamic) {
        this(context, fieldDynamic, false);
    }

    public RayTitleFieldView(Context context, TitleField fieldDynamic, boolean isDescription) {
        super(context);
        this.titleField = fieldDynamic;
        this.isDescription = isDescription;

        // init runs only after both fields are assigned, so any override it reaches already sees
        // the field and the style flag.
        init();
    }

    @Override
    protected void showIcons() {

    }

    @Override
    protected void initEditable() {
        // Description style uses smaller 13sp regular text that wraps over several lines.
        // Multi-line input with no enter action lets the enter key add a line break instead of
        // firing an editor action.
        if (isDescription) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            titleTextView.setTag("regular");
            ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(titleTextView);
            titleTextView.setSingleLine(false);
            titleTextView.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            titleTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            // Title style is one bold line, cut off with an ellipsis at the end when too long.
            titleTextView.setSingleLine(true);
            titleTextView.setTag("bold");
            ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(titleTextView);
            titleTextView.setMaxLines(1);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    @Override
    protected FFTextView getTitleTextView() {
        return titleTextView;
    }

    @Override
    protected FFImageView getAdminImageView() {
        return null;

    }

    @Override
    protected FFImageView getVisibleImageView() {
        return null;
    }

    @Override
    public boolean isIconsVisible() {
        return false;
    }

    @Override
    protected DynamicField getDynamicField() {
        return titleField;
    }

    @Override
    protected View getRow() {
        return titleTextView;
    }

    @Override
    public FieldValue getFieldValue() {
        // The list is left empty on purpose, so a title contributes its field id but no values.
        ArrayList<String> values = new ArrayList<>();
        return new FieldValue(titleField.getFieldId(), values);
    }

    @Override
    public boolean isFilled() {
        return true;
    }
}

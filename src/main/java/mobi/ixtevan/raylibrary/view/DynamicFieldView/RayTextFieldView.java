/*
 * Shows a single text field either as an editable box or as a read-only value label, and reports
 * its value. The constructors chain into one that resolves the starting value, then calls init.
 * For static fields that value is the static value; otherwise it is the first stored single value.
 * initEditable picks the mode: editable non-admin fields get the edit box, while admin or
 * read-only fields show the value label, with the admin icon for admin fields. getFieldValue and
 * isFilled follow the same split, reading the edit box in edit mode and the stored value
 * otherwise.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.DynamicFields.RayFieldValue;
import mobi.ixtevan.raylibrary.object.DynamicFields.SingleValue;
import mobi.ixtevan.raylibrary.object.DynamicFields.TextField;
import mobi.ixtevan.raylibrary.object.FieldValue;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class RayTextFieldView extends TextFieldView {

    protected TextField textField;
    protected boolean isEditable;
    protected RayFieldValue value;
    /**
     * The starting text; null or empty means nothing is stored, shown as the not-available label
     * or the placeholder hint.
     */
    protected String valueField;
    private boolean isMultiLine = false;
    /**
     * Switches the edit box to numeric input in showEditText.
     */
    private boolean isNumber;
    private boolean showIcons;

    public RayTextFieldView(Context context) {
        super(context);
    }


    public RayTextFieldView(Context context, TextField textField, boolean isEditable, boolean showIcons) {
        // Defaults to single-line, non-numeric input.
        this(context, textField, isEditable, showIcons, false);
    }

    public RayTextFieldView(Context context, TextField textField, boolean isEditable,
                            boolean showIcons, boolean multiLine) {
        this(context, textField, isEditable, showIcons, multiLine, false);
    }

    public RayTextFieldView(Context context, TextField textField, boolean isEditable, boolean showIcons,
                            boolean multiLine, boolean isNumber) {
        super(context);
        this.isEditable = isEditable;
        this.isMultiLine = multiLine;
        this.textField = textField;
        this.isNumber = isNumber;
        this.showIcons = showIcons;

        boolean isStatic = textField.isStatic();
        String staticValue = textField.getStaticValue();
        value = this.textField.getValue();
        if (isStatic) {
            if (staticValue != null) {
                this.valueField = staticValue;
            }

            // A static field titled email is always shown read-only, whatever isEditable was
            // passed.
            if (textField.getTitle().equals("email")) {
                this.isEditable = false;
            }

        } else if (value != null) {
            List<SingleValue> singleValueArrayList = value.getSingleValues();
            // Only the first single value is used; a null or empty list leaves valueField null.
            if (singleValueArrayList != null && singleValueArrayList.size() != 0)
                valueField = singleValueArrayList.get(0).getValueField();
        }

        // Runs last, so the fields above are already set when it runs.
        init();
    }

    @Override
    public FieldValue getFieldValue() {
        String value;
        ArrayList<String> values = new ArrayList<>();
        // In edit mode the box text is sent as typed, even when empty; otherwise the stored value
        // or an empty string is sent, so the list always has exactly one entry.
        if (isEditable && !textField.isAdmin()) {
            value = editText.getText().toString();
        } else {
            if (valueField != null && !valueField.isEmpty()) {
                value = valueField;
            } else {
                value = "";
            }
        }
        values.add(value);
        return new FieldValue(textField.getFieldId(), values);
    }

    @Override
    protected void initEditable() {
        if (isEditable) {
            // Admin fields stay read-only even when the view is editable, and the admin icon is
            // shown.
            if (textField.isAdmin()) {
                adminImageView.setVisibility(View.VISIBLE);
                hideEditText();
                showTextValue();
            } else {
                showEditText();
                hideTextValue();
                adminImageView.setVisibility(View.GONE);
            }
        } else {
            hideEditText();
            showTextValue();
            if (textField.isAdmin()) {
                adminImageView.setVisibility(View.VISIBLE);
            } else {
                adminImageView.setVisibility(View.GONE);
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
        return titleTextView;
    }

    @Override
    protected DynamicField getDynamicField() {
        return textField;
    }

    @Override
    protected View getRow() {
        return textRelativeLayout;
    }

    /**
     * Used to check if the view has any values filled
     *
     * @return true if it is filled, false otherwise
     */
    @Override
    public boolean isFilled() {
        // Mirrors getFieldValue: edit mode checks the box text, every other mode checks the stored
        // value.
        if (isEditable && !textField.isAdmin()) {
            return !editText.getText().toString().isEmpty();
        }
        return valueField != null && !valueField.isEmpty();
    }

    @Override
    public boolean isIconsVisible() {
        return showIcons;
    }

    private void hideTextValue() {
        valueTextView.setVisibility(View.GONE);
    }

    /**
     * Public so RayGeneralDateFieldView can override it to show a formatted date instead of the
     * raw string.
     */
    public void showTextValue() {
        valueTextView.setVisibility(View.VISIBLE);
        if (valueField != null && !valueField.isEmpty()) {
            valueTextView.setText(valueField);
        } else {
            valueTextView.setText(getResources().getString(R.string.not_available));
        }
    }

    private void hideEditText() {
        editText.setVisibility(View.GONE);
    }

    public void showEditText() {
        editText.setVisibility(View.VISIBLE);
        checkIFItIsMultiline();
        if (valueField != null && !valueField.isEmpty()) {
            editText.setText(valueField);
        } else {
            editText.setHint(textField.getPlaceHolder());
        }
        // Only switches to numeric input; other fields keep the edit box's existing input type.
        if (isNumber)
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void checkIFItIsMultiline() {
        if (!isMultiLine) {
            editText.setSingleLine(true);
        } else {
            editText.setSingleLine(false);
        }
    }

}

/*
 * Shows a selector field as a vertical list of choices through SelectorAdapter, which holds the
 * user's selections. initEditable builds the adapter from the field's choices and current value.
 * getFieldValue and isFilled both read the adapter's selected values, so neither may be called
 * before initEditable has run.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import mobi.ixtevan.raylibrary.adapter.SelectorAdapter;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.DynamicFields.SelectorField;
import mobi.ixtevan.raylibrary.object.FieldValue;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class RaySelectorFieldView extends SelectorFieldView {

    private Context mContext;
    private SelectorField selectorField;
    private SelectorAdapter selectorAdapter;
    private boolean isEditable;
    private boolean showIcons;

    public RaySelectorFieldView(Context context) {
        super(context);
    }

    public RaySelectorFieldView(Context context, SelectorField selectorField,
                                boolean isEditable, boolean showIcons) {
        super(context);
        this.mContext = context;
        this.selectorField = selectorField;
        this.isEditable = isEditable;
        this.showIcons = showIcons;
        init();
    }

    private void createRecyclerViewAdapter() {
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        // The list's own size does not depend on its contents, which lets RecyclerView skip a
        // relayout when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        selectorAdapter = new SelectorAdapter(mContext,
                isEditable && !selectorField.isAdmin(), selectorField.getChooseField(), selectorField.getValueField());
        recyclerView.setAdapter(selectorAdapter);
    }

    @Override
    public FieldValue getFieldValue() {
        // Submits whatever the adapter reports as selected, which may be an empty list.
        return new FieldValue(selectorField.getFieldId(), selectorAdapter.getSelectedValues());
    }

    @Override
    protected void initEditable() {
        createRecyclerViewAdapter();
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
        return selectorField;
    }

    /**
     * Used to check if the view has any values filled
     *
     * @return true if it is filled, false otherwise
     */
    @Override
    public boolean isFilled() {
        // Filled as soon as at least one choice is selected.
        return selectorAdapter.getSelectedValues().size() != 0;
    }

    @Override
    public boolean isIconsVisible() {
        return showIcons;
    }

    @Override
    protected View getRow() {
        return selector;
    }

}

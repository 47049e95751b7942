/*
 * Shows the non-deleted options of a ChooseField with a check mark on the selected ones, and keeps
 * the selection in selectedOptions. The constructor builds the option list and preselects what the
 * stored value refers to. Taps run toggle, which applies the single or multi rule and redraws.
 * getSelectedValues reports the result as option ids in display order.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.DynamicFields.ChooseField;
import mobi.ixtevan.raylibrary.object.DynamicFields.ManyChooseValue;
import mobi.ixtevan.raylibrary.object.DynamicFields.RayFieldValue;
import mobi.ixtevan.raylibrary.object.DynamicFields.SingleValue;
import mobi.ixtevan.ui.FFTextView;

/**
 * The options of a selector field. A single-choice field keeps one option selected; a multi-choice
 * field keeps up to {@code up_to} options selected (no limit when it is 0). The options stored in the
 * field's value start selected. When not editable, the options only show the selection.
 */
public class SelectorAdapter extends RecyclerView.Adapter<SelectorAdapter.ViewHolder> {

    private Context mContext;
    /**
     * When false, rows get no click listener, so toggle can never change the selection.
     */
    private boolean isEditable;
    private ChooseField chooseField;
    /**
     * Only the options that are not deleted, in the field's own order; positions in the list index
     * into this list.
     */
    private List<ManyChooseValue> options = new ArrayList<>();
    /**
     * Always a subset of options, with no duplicates; its order does not matter because
     * getSelectedValues walks options.
     */
    private List<ManyChooseValue> selectedOptions = new ArrayList<>();

    public class ViewHolder extends RecyclerView.ViewHolder {
        FFTextView optionTextView;
        ImageView checkImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            optionTextView = (FFTextView) itemView.findViewById(R.id.textView_option);
            checkImageView = (ImageView) itemView.findViewById(R.id.imageView_check);
        }
    }

    public SelectorAdapter(Context mContext, boolean isEditable, ChooseField chooseField, RayFieldValue value) {
        this.mContext = mContext;
        this.isEditable = isEditable;
        this.chooseField = chooseField;

        // With a null chooseField there are no options. No row can be tapped, so toggle, which
        // reads chooseField, never runs.
        if (chooseField != null) {
            for (ManyChooseValue option : chooseField.getValues()) {
                if (!option.isDeleted()) {
                    options.add(option);
                }
            }
        }

        // Each stored value is matched against every option. An option is added once even when
        // several stored values match it.
        if (value != null && value.getSingleValues() != null) {
            for (SingleValue singleValue : value.getSingleValues()) {
                for (ManyChooseValue option : options) {
                    if (isValueOf(singleValue, option) && !selectedOptions.contains(option)) {
                        selectedOptions.add(option);
                    }
                }
            }
        }
    }

    /**
     * A stored value refers to an option by its id, or holds the option's text
     */
    private boolean isValueOf(SingleValue singleValue, ManyChooseValue option) {
        // An option with id 7 and text "Red" matches a stored value whose valueFieldId is 7, whose
        // valueField is "7", or whose valueField is "Red".
        return singleValue.getValueFieldId() == option.getId()
                || String.valueOf(option.getId()).equals(singleValue.getValueField())
                || option.getChooseValue().equals(singleValue.getValueField());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_selector_option, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ManyChooseValue option = options.get(position);
        boolean selected = selectedOptions.contains(option);

        holder.optionTextView.setText(option.getChooseValue());
        holder.itemView.setSelected(selected);
        // INVISIBLE instead of GONE keeps the check mark's space, so option texts stay aligned
        // whether or not they are selected.
        holder.checkImageView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        if (isEditable) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(option);
                }
            });
        } else {
            // Both calls are made because a recycled row may have held the listener of an editable
            // list.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
    }

    private void toggle(ManyChooseValue option) {
        // Tapping a selected option always removes it, even in single mode, so a single-choice
        // field can end up with nothing selected.
        if (selectedOptions.contains(option)) {
            selectedOptions.remove(option);
        } else if (!chooseField.isMulti()) {
            // In single mode, the previous choice is cleared before the new one is added, so at
            // most one option stays selected.
            selectedOptions.clear();
            selectedOptions.add(option);
        } else if (chooseField.getUpTo() <= 0 || selectedOptions.size() < chooseField.getUpTo()) {
            selectedOptions.add(option);
        }
        // The whole list is redrawn because a single-mode tap also unselects another row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * @return the ids of the selected options, in the order of the options
     */
    public ArrayList<String> getSelectedValues() {
        // Always option ids as strings, never the option texts, even when a stored value matched
        // by text; an empty list when nothing is selected.
        ArrayList<String> values = new ArrayList<>();
        for (ManyChooseValue option : options) {
            if (selectedOptions.contains(option)) {
                values.add(String.valueOf(option.getId()));
            }
        }
        return values;
    }
}

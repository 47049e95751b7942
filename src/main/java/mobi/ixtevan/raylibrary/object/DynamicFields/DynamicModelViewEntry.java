/*
 * Pairs a DynamicField model with the RelativeLayout that shows it, so code holding the entry can
 * reach both. Either reference can be replaced later through its setter.
 */
package mobi.ixtevan.raylibrary.object.DynamicFields;

import android.widget.RelativeLayout;

public class DynamicModelViewEntry {

    private DynamicField dynamicField;
    private RelativeLayout dynamicFieldView;

    public DynamicModelViewEntry(DynamicField dynamicField, RelativeLayout dynamicFieldView) {
        this.dynamicField = dynamicField;
        this.dynamicFieldView = dynamicFieldView;
    }

    public DynamicField getDynamicField() {
        return dynamicField;
    }

    public void setDynamicField(DynamicField dynamicField) {
        this.dynamicField = dynamicField;
    }

    public RelativeLayout getDynamicFieldView() {
        return dynamicFieldView;
    }

    public void setDynamicFieldView(RelativeLayout dynamicFieldView) {
        this.dynamicFieldView = dynamicFieldView;
    }
}

/*
 * Dynamic field for picking from options. The ChooseField supplies the options and limits, and the
 * RayFieldValue holds the stored value; both are null until set.
 */
package mobi.ixtevan.raylibrary.object.DynamicFields;

public class SelectorField extends DynamicField {

    private ChooseField chooseField;
    private RayFieldValue valueField;

    public ChooseField getChooseField() {
        return chooseField;
    }

    public RayFieldValue getValueField() {
        return valueField;
    }

    public void setChooseField(ChooseField chooseField) {
        this.chooseField = chooseField;
    }

    public void setValueField(RayFieldValue valueField) {
        this.valueField = valueField;
    }
}

/*
 * Dynamic field for typed input. It holds placeholder text, a parsed RayFieldValue and a separate
 * static value string, each null until its setter runs.
 */
package mobi.ixtevan.raylibrary.object.DynamicFields;

public class TextField extends DynamicField {

    private String placeHolder;
    private RayFieldValue value;
    private String staticValue;

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public RayFieldValue getValue() {
        return value;
    }

    public void setValue(RayFieldValue value) {
        this.value = value;
    }

    public String getStaticValue() {
        return staticValue;
    }

    public void setStaticValue(String staticValue) {
        this.staticValue = staticValue;
    }
}

/*
 * Dynamic field for image input. It holds a parsed RayFieldValue and a cap on the number of
 * images.
 */
package mobi.ixtevan.raylibrary.object.DynamicFields;

public class ImageField extends DynamicField {

    /**
     * Stays 0 until setMaxImages is called.
     */
    private int maxImages;
    private RayFieldValue value;

    public RayFieldValue getValue() {
        return value;
    }

    public void setValue(RayFieldValue value) {
        this.value = value;
    }

    public int getMaxImages() {
        return maxImages;
    }

    public void setMaxImages(int maxImages) {
        this.maxImages = maxImages;
    }
}

/*
 * Lets a host handle add-image clicks, and receives the image row involved.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

public interface RayFieldsViewDelegate {
    public void didClickAddImage(RayImageFieldView rayImageFieldView);
}

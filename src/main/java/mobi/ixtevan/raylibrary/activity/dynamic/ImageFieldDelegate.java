/*
 * Callback that receives an uploaded file's URL with its source object.
 */
package mobi.ixtevan.raylibrary.activity.dynamic;

public interface ImageFieldDelegate {
    void uploadDone(final Object src, final String fileUrl);
}

/*
 * Callbacks through which AttachmentHandler signals the start and end of a download.
 */
package mobi.ixtevan.raylibrary;

public interface DownloadingInterface {
    void downloading();
    void doneDownloading();
}

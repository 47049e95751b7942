/*
 * Scans one file into the media store. The constructor connects to the scanner, the connected
 * callback starts the scan, and the completion callback disconnects before passing the path and
 * content URI to the optional listener.
 */
package mobi.ixtevan.raylibrary.utils.chat;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Adds a single file to the media store: connects, scans the file and disconnects
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection connection;
    private final File file;
    private final MediaScannerConnection.OnScanCompletedListener listener;

    public SingleMediaScanner(Context context, File file, MediaScannerConnection.OnScanCompletedListener listener) {
        this.file = file;
        this.listener = listener;
        // The application context keeps the connection from holding on to the caller's context,
        // such as an activity.
        this.connection = new MediaScannerConnection(context.getApplicationContext(), this);
        this.connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        connection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
        if (listener != null) {
            listener.onScanCompleted(path, uri);
        }
    }
}

/*
 * Copies the content behind a Uri into a new local file on a background thread, and yields that
 * file's absolute path, or null on failure. The file comes from the supplied
 * MediaEngine.FileCreator, which is passed an extension taken from the content's MIME type when
 * one maps, and null otherwise. On any exception the error is kept in mException and the partly
 * written file is deleted.
 */
package mobi.ixtevan.mediaengine;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

class FileLoadTask extends AsyncTask<Uri, Void, String> {
    MediaEngine.FileCreator mFileCreator;
    Context mContext;

    /**
     * Set only when doInBackground fails, so a caller seeing a null result can read the cause
     * here.
     */
    Exception mException;

    public FileLoadTask(Context context, MediaEngine.FileCreator fileCreator) {
        mContext = context;
        mFileCreator = fileCreator;
    }

    @Override
    protected String doInBackground(Uri... params) {
        // Only the first Uri is used, and any further ones are ignored.
        if (params == null || params.length == 0) {
            return null;
        }
        Uri uri = params[0];
        File localFile = null;
        try {
            ContentResolver cr = mContext.getContentResolver();
            MimeTypeMap mtm = MimeTypeMap.getSingleton();
            // For example, image/jpeg maps to the extension jpg; an unknown content type or an
            // unmapped MIME type sends null, leaving the name entirely to the FileCreator.
            if (cr.getType(uri) == null || mtm.getExtensionFromMimeType(cr.getType(uri)) == null) {
                localFile = mFileCreator.createFile(mContext, (String) null);
            } else {

                localFile = mFileCreator.createFile(mContext,
                        mtm.getExtensionFromMimeType(cr.getType(uri)));
            }
            InputStream is = mContext.getContentResolver().openInputStream(uri);
            FileOutputStream fos = new FileOutputStream(localFile);
            byte[] buffer = new byte[1024];
            int c;
            // Copies in 1 KB chunks; read returns -1 at the end of the stream, and c may be less
            // than 1024 on the last pass.
            while ((c = is.read(buffer)) != -1) {
                fos.write(buffer, 0, c);
            }
            fos.close();
            is.close();
            return localFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            mException = e;
            if (localFile != null) {
                try {
                    // Failures while deleting are swallowed, so the task still returns null with
                    // the first exception kept.
                    localFile.delete();
                } catch (Exception ex) {
                }
            }
            return null;
        }
    }
}

/*
 * Copies the bytes behind a content Uri into a caller-chosen file on a background thread and
 * returns that file's absolute path, or null when no Uri is given or the copy fails. On failure
 * the exception is kept in mException and the partly written file is deleted.
 */
package mobi.ixtevan.raylibrary.utils.chat;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageLoadTask extends AsyncTask<Uri, Void, String> {
    Context mContext;
    File mFile;

    /**
     * Null until a copy fails; it then holds that exception while the returned path is null.
     */
    Exception mException;

    public ImageLoadTask(Context context,File file) {
        this.mContext = context;
        this.mFile = file;
    }

    @Override
    protected String doInBackground(Uri... params) {
        if(params == null || params.length == 0){
            return null;
        }

        Uri uri = params[0];
        final File dir = mFile;
        try{
            ContentResolver cR = mContext.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String fileType = mime.getExtensionFromMimeType(cR.getType(uri));

            // copy the content behind the uri into the target file
            InputStream fis = mContext.getContentResolver().openInputStream(uri);
            OutputStream fos = new FileOutputStream(dir);

            // Only len bytes are written per pass because a read can come back short, e.g. 2500
            // bytes go out as 1024, 1024 and 452.
            byte[] buf = new byte[1024];
            int len;
            while((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.close();//TODO add @Cleanup from lombok
            fis.close();//TODO add @Cleanup from lombok
            return dir.getAbsolutePath();
        }catch (Exception e){
            e.printStackTrace();
            mException = e;
            if(dir != null){
                try{
                    dir.delete();
                }catch (Exception ex){
                }
            }
            return null;
        }
    }
}

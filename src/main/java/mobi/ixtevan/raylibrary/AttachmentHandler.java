/*
 * Opens an attachment with an external viewer and downloads it first when there is no local copy.
 * openAttachment looks for a file named from the attachment's id and type in the attachments
 * folder. If that file exists, it is shown through a FileProvider view intent. Otherwise the
 * listener is told that downloading has started, storage permissions are checked, and
 * AttachmentDownloadTask fetches the URL on the thread pool, writes the file and opens it on
 * success. Every path that starts a download ends with doneDownloading(): an empty name, denied
 * permission, or completion of the task.
 */
package mobi.ixtevan.raylibrary;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.raylibrary.constant.PathConstants;
import mobi.ixtevan.raylibrary.data.system_permissions.RayPermissionsUtility;
import mobi.ixtevan.raylibrary.features.cards.objects.Attachment;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

import org.apache.http.util.ByteArrayBuffer;

public class AttachmentHandler {
    private static final String TAG = AttachmentHandler.class.getSimpleName();
    /**
     * Early exits call the listener on the caller's thread; the end of a download calls it from
     * onPostExecute on the main thread.
     */
    private DownloadingInterface downloadingInterface;

    public AttachmentHandler(DownloadingInterface downloadingInterface) {
        this.downloadingInterface = downloadingInterface;
    }


    public void openAttachment(Context context, Attachment attachment) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "openAttachment");
        // The existence check goes through getFileDir, which also creates the app, media and
        // attachments folders as a side effect.
        if (isAttachmentCached(attachment))
            openAttachmentFromCache(context, attachment);
        else {
            dispatchDownloadingState();
            downloadAndOpenAttachment(context, attachment);
        }
    }

    private void openAttachmentFromCache(Context context, Attachment attachment) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "openAttachmentFromCache");
        openCachedFile(context, getAttachmentFilename(attachment));
    }

    private boolean isAttachmentCached(Attachment attachment) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "isAttachmentCached");
        return getAttachmentFile(attachment).exists();
    }

    private void downloadAndOpenAttachment(Context context, Attachment attachment) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "downloadAndOpenAttachment");
        String fileName = getAttachmentFilename(attachment);
        // An empty name ends the attempt and balances the earlier downloading() call with
        // doneDownloading().
        if (fileName.isEmpty()) {
            dispatchDoneDownloadingState();
            return;
        }

        verifyAttachmentPermissionsEnabled(context, attachment, fileName);
    }

    private void dispatchDownloadingState() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "dispatchDownloadingState");
        downloadingInterface.downloading();
    }

    private void dispatchDoneDownloadingState() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "dispatchDoneDownloadingState");
        downloadingInterface.doneDownloading();
    }

    private void verifyAttachmentPermissionsEnabled(Context context, Attachment attachment, String fileName) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "verifyAttachmentPermissionsEnabled");
        // Both write and read storage permission must be granted; otherwise the listener is closed
        // off and a toast explains why.
        if (RayPermissionsUtility.checkIfPermissionsGranted(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
            startFileDownload(context, attachment, fileName);
        else {
            LogDisplayer.getInstance().displayLogMessage(TAG, "doInBackground no permissions to storage");
            dispatchDoneDownloadingState();
            Toast.makeText(context, R.string.permission__to_save_files, Toast.LENGTH_LONG).show();
        }
    }

    private void startFileDownload(Context context, Attachment attachment, String fileName) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "startFileDownload");
        AttachmentDownloadTask attachmentDownloadTask = new AttachmentDownloadTask(context, fileName);
        // THREAD_POOL_EXECUTOR lets several downloads run in parallel instead of queuing on
        // AsyncTask's serial default executor.
        attachmentDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, attachment.getUrl());
    }

    /**
     * Creates the parent folders first and then the attachments path; mkdirs also creates any
     * parents that are still missing. Its return value is not checked.
     */
    private File getFileDir() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "getFileDir");
        String attachmentsPath = PathConstants.ATTACHMENT_PATH;
        createAppFolder();
        File file = new File(attachmentsPath);
        if (!file.exists())
            file.mkdirs();
        return file;
    }

    /**
     * Each mkdir creates a single directory level, and neither result is checked.
     */
    private void createAppFolder() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "createAppFolder");
        File appFolder = new File(PathConstants.APP_FOLDER_PATH);
        File mediaFolder = new File(PathConstants.MEDIA_PATH);
        if (!appFolder.exists())
            appFolder.mkdir();
        if (!mediaFolder.exists())
            mediaFolder.mkdir();
    }

    /**
     * Cuts the text at the first "%" and then at the first "/". For example, "pdf%20x/y" becomes
     * "pdf".
     */
    private String trimExtension(String ext) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "trimExtension");
        if (ext.contains("%")) {
            ext = ext.substring(0, ext.indexOf("%"));
        }
        if (ext.contains("/")) {
            ext = ext.substring(0, ext.indexOf("/"));
        }
        return ext;
    }

    /**
     * Returns the text after the last "." (for example "a/b.report.PDF" gives "PDF"); with no dot,
     * lastIndexOf is -1 and the whole string is returned.
     */
    private String getUrlExtension(String extension) {
        return extension.substring(extension.lastIndexOf(".") + 1);
    }

    private boolean isUrlValid(String ext) {
        return ext != null && !ext.equals("");
    }

    /**
     * True when a "." appears anywhere in the string, not only in the last path segment.
     */
    private boolean isExtensionAvailable(String ext) {
        return !(ext.lastIndexOf(".") == -1);
    }

    private void deleteFile(File file) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "deleteFile");
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    private void openIntent(Context context, Intent intent) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "openIntent");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_handler_for_this_type_of_file, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The read-grant flag lets the viewer open the content URI. FLAG_ACTIVITY_NEW_TASK allows the
     * start from a non-activity context. The MIME type may be null when the extension is unknown.
     */
    private Intent createFileIntent(Context context, File file) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "createFileIntent");
        String mimeType = getFileMimeType(file.getPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(getUriFromFile(context, file), mimeType);
        return intent;
    }

    /**
     * The authority must match a FileProvider declared for this package. getUriForFile throws for
     * files outside its configured paths, and openCachedFile catches that.
     */
    private Uri getUriFromFile(Context context, File file) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "getUriFromFile");
        Context appContext = context.getApplicationContext();
        String authority = appContext.getPackageName() + ".provider";
        return FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * For example, id 17 with type "pdf" gives "17.pdf". The same name serves as the cache key and
     * as the download target.
     */
    private String getAttachmentFilename(Attachment attachment) {
        return attachment.getId() + "." + attachment.getAttachmentType();
    }

    private File getAttachmentFile(Attachment attachment) {
        String fileName = getAttachmentFilename(attachment);
        return getAttachmentFile(fileName);
    }

    private File getAttachmentFile(String fileName) {
        File fileDir = getFileDir();
        return new File(fileDir, fileName);
    }

    /**
     * Returns only a File handle; the file on disk is created later, when FileOutputStream opens
     * it.
     */
    private File createAttachmentFile(String fileName) {
        return getAttachmentFile(fileName);
    }

    /**
     * Looks up the MIME type by extension. For example, "/x/17.PDF" gives "pdf" and then
     * "application/pdf". The result is null for unknown or missing extensions.
     */
    private String getFileMimeType(String filePath) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "getFileMimeType");
        String mimeType;
        String extension = getExtension(filePath);
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType;
    }

    private String getExtension(String url) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "getExtension");
        if (isUrlValid(url) && isExtensionAvailable(url)) {
            return trimExtension(getUrlExtension(url)).toLowerCase();
        }
        return null;
    }

    /**
     * Any exception while building or launching the intent deletes the cached file, so the next
     * openAttachment downloads it again. ActivityNotFoundException is handled inside openIntent
     * instead, and in that case the file is kept.
     */
    private void openCachedFile(Context context, String fileName) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "openCachedFile");
        File file = getAttachmentFile(fileName);
        try {
            Intent intent = createFileIntent(context, file);
            openIntent(context, intent);
        } catch (Exception e) {
            deleteFile(file);
        }
    }

    public class AttachmentDownloadTask extends AsyncTask<String, Integer, Boolean> {
        private Context context;
        private String fileName;

        public AttachmentDownloadTask(Context context, String fileName) {
            this.context = context;
            this.fileName = fileName;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "onPostExecute");
            dispatchDoneDownloadingState();
            // a null result means the server did not answer with HTTP 200
            if (success != null && success) {
                openCachedFile(context, fileName);
            } else {
                final String message = context.getString(R.string.splash__sync_failed_message);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Boolean doInBackground(final String... params) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "doInBackground");
            //Initializing Variables
            URL url;
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Sends the session token and the device id with the request.
                urlConnection.addRequestProperty("X-Session", Session.getSession());
                urlConnection.addRequestProperty("X-device", FooDevice.getDeviceId());
                urlConnection.connect();
                // A non-200 response returns before the file is created, so no file is written in
                // that case.
                if (isBadConnection(urlConnection)) return null;
                //Creating a new empty file
                File file = createAttachmentFile(fileName);
                //Getting stream
                inputStream = urlConnection.getInputStream();
                //Reading Data, if none of the data packet is loaded then -1 is returned
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                // The buffer starts at 20000 bytes and grows as bytes are appended; the whole body
                // is held in memory before a single write to disk.
                ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(20000);
                int current;
                //Reading one byte at a time to arrayBuffer
                while ((current = bufferedInputStream.read()) != -1)
                    arrayBuffer.append((byte) current);
                //Writing data to file
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(arrayBuffer.toByteArray());
                LogDisplayer.getInstance().displayLogMessage(TAG, "doInBackground success");
                return true;
            } catch (Exception e) {
                LogDisplayer.getInstance().displayLogMessage(TAG, "doInBackground exception");
                return false;
            } finally {
                // Closes the output stream before the input stream and ignores IOException from
                // either; the connection is disconnected afterwards in every case.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ignored) {
                }
                if (urlConnection != null) urlConnection.disconnect();
            }
        }

        /**
         * Any status other than 200, for example 404 or 206, counts as bad; getResponseCode may
         * throw IOException, which doInBackground turns into false.
         */
        private boolean isBadConnection(HttpURLConnection connection) throws IOException {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogDisplayer.getInstance().displayLogMessage(TAG, "connection response code was NOT ok");
                return true;
            }
            return false;
        }
    }
}

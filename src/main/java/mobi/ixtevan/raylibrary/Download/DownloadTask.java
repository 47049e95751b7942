/*
 * Downloads a comment attachment over HTTP on a background thread, saves it in the documents
 * folder and opens it with an app that handles its type. The constructor fixes the file name,
 * doInBackground fetches from the URL passed to execute and returns null on success or an error
 * text, and onPostExecute either just restores the label or scans, records and opens the saved
 * file. openFile and fileExt are static so a saved file can be reopened without a task.
 */
package mobi.ixtevan.raylibrary.Download;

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
import java.util.HashMap;

import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.constant.PathConstants;
import mobi.ixtevan.raylibrary.object.CommentAttachment;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.chat.DB;
import mobi.ixtevan.raylibrary.utils.chat.SingleMediaScanner;
import mobi.ixtevan.ui.FFTextView;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private String fileName;
    private String path;
    private CommentAttachment attachment;
    private FFTextView attachmentNameTextView;
    private String title;


    /**
     * The file name is the text after the last '=' in the attachment URL, so '...?name=report.pdf'
     * gives 'report.pdf'; without any '=' it is never set.
     */
    public DownloadTask(Context context, CommentAttachment attachment, String attachmentName, FFTextView attachmentNameTextView) {
        this.context = context;
        this.title = attachmentName;
        if (attachment.getUrl().contains("=")) {
            String[] temp = attachment.getUrl().split("=");
            this.fileName = temp[temp.length - 1];
        }
        this.attachment = attachment;
        this.path = PathConstants.DOCUMENTS_PATH;
        this.attachmentNameTextView = attachmentNameTextView;
    }

    @Override
    protected void onPostExecute(String result) {
        // A non-null result is an error message from doInBackground, so only the label is restored
        // and nothing is recorded or opened.
        if (result != null) {
            attachmentNameTextView.setText(title);
            return;
        }
        try {
            // The media scan, the attachment-ID-to-file-name entry in preferences and the open all
            // use the same path plus name that doInBackground wrote.
            new SingleMediaScanner(context, new File(path + fileName), null);
            HashMap<String, String> commentsAttachmentsPaths = S.prefs.getCommentsAttachmentsPaths();
            commentsAttachmentsPaths.put(attachment.getID(), fileName);
            S.prefs.setCommentsAttachmentsPaths(commentsAttachmentsPaths);
            attachmentNameTextView.setText(title);
            openFile(context, path + fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... url) {
        HttpURLConnection connection = null;
        String errorMessage = null;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            URL url1 = new URL(url[0]);
            connection = (HttpURLConnection) url1.openConnection();

            connection.addRequestProperty("X-Session", Session.getSession());
            connection.addRequestProperty("X-device", FooDevice.getDeviceId());

            connection.connect();

            // Any status other than 200 becomes the result, e.g. 'Server returned HTTP 404 Not
            // Found', no file is written, and finally still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorMessage = "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
                return errorMessage;
            }

            File mydir = new File(PathConstants.DOCUMENTS_PATH);
            if (!mydir.exists()) {
                createAppFolder();
                mydir.mkdirs();
            }

            File file = new File(mydir, fileName);
            // Canonical paths are compared so a name like '../x' that resolves outside the
            // documents folder is rejected before anything is written.
            if (!file.getCanonicalPath().startsWith(mydir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + fileName);
            }

            input = connection.getInputStream();
            BufferedInputStream buffer = new BufferedInputStream(input);
            // The whole body is read into memory first (20000 is only the starting capacity), then
            // written in one go, so a failed read leaves no partial file.
            ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(20000);

            int current = 0;
            while ((current = buffer.read()) != -1) {
                arrayBuffer.append((byte) current);
            }

            output = new FileOutputStream(file);
            output.write(arrayBuffer.toByteArray());
        } catch (Exception e) {
            // Any failure marks the attachment's message with status 6 in the chat database and
            // returns the exception text as the error.
            DB.getInstance(context).updateMessageStatus(attachment.getID(), 6);
            errorMessage = e.toString();
        } finally {
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
            if (connection != null) connection.disconnect();
        }
        return errorMessage;
    }

    /**
     * Each folder is made only if missing and with mkdir, one level at a time, so the app folder
     * is created before the media folder.
     */
    public static void createAppFolder() {
        File appDirectory = new File(PathConstants.APP_FOLDER_PATH);
        File rayFolder = new File(PathConstants.MEDIA_PATH);
        if (!appDirectory.exists()) {
            appDirectory.mkdir();
        }
        if (!rayFolder.exists()) {
            rayFolder.mkdir();
        }
    }

    public static void openFile(Context c, String pPath) {

        if (pPath != null) {
            // Only the last path segment is kept and re-resolved under the documents folder, so
            // '/any/dir/report.pdf' opens DOCUMENTS_PATH plus 'report.pdf'.
            if (pPath.contains("/")) {
                String[] type = pPath.split("/");
                pPath = type[type.length - 1];
            }
            String fullPath = PathConstants.DOCUMENTS_PATH + pPath;
            File file = new File(fullPath);

            MimeTypeMap map = MimeTypeMap.getSingleton();

            Intent intent = new Intent(Intent.ACTION_VIEW);

            String type = map.getMimeTypeFromExtension(fileExt(fullPath));
            // The URI comes from the FileProvider with authority package name plus '.provider',
            // and the read grant lets the receiving app open it.
            Uri uri = FileProvider.getUriForFile(c, c.getPackageName() + ".provider", file);
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                c.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                // With no app for this type, a long toast informs the user instead of the
                // exception escaping.
                Toast.makeText(c, R.string.no_handler_for_this_type_of_file, Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Takes the text after the last dot, cut at the first '%' or '/', lowercased: 'Report.PDF%20'
     * gives 'pdf', 'a.b/c' gives 'b'; null when there is no dot.
     */
    private static String fileExt(String url) {
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.contains("%")) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.contains("/")) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }
}

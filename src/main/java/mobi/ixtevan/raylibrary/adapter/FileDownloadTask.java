/*
 * Downloads one chat message's file on a background thread and saves it under the documents
 * folder, tracking progress through the message status in the chat DB. doInBackground writes
 * status 4 before connecting and 7 once the file is written. It writes 6 on a non-200 response or
 * on any exception. onPostExecute reads the status back on the main thread and updates the given
 * FileViewHolder's progress bar and icon. On success it also starts a media scan of the file and
 * saves its path in S.prefs under the message UID.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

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
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.chat.DB;
import mobi.ixtevan.raylibrary.utils.chat.SingleMediaScanner;

import org.apache.http.util.ByteArrayBuffer;

public class FileDownloadTask extends AsyncTask<String, Integer, String> {

    private Context mContext;
    private ChatFragmentAdapter.FileViewHolder fileViewHolder;
    /**
     * Joined to the documents path both to write the file and to record where it was saved.
     */
    private String fileName;
    /**
     * Key for the message's status row in the chat DB.
     */
    private String messageId;
    /**
     * Key under which the saved file path is stored in S.prefs.
     */
    private String messageUID;

    public FileDownloadTask(Context context, ChatFragmentAdapter.FileViewHolder fileViewHolder, String fileName, String messageUID, String messageId) {
        this.mContext = context;
        this.fileViewHolder = fileViewHolder;
        this.fileName = fileName;
        this.messageUID = messageUID;
        this.messageId = messageId;
    }

    @Override
    protected void onPostExecute(String result) {

        // Any exception while updating the row is printed and swallowed, so the callback does not
        // throw.
        try {
            if (fileViewHolder != null) {

                int messageStatus = DB.getInstance(mContext).getMessageStatusByColumnId(messageId);

                // doInBackground writes 4 before it starts, so the spinner stays visible if no
                // later status replaced it.
                if (messageStatus == 4) {
                    fileViewHolder.fileProgressBar.setVisibility(View.VISIBLE);
                    fileViewHolder.fileIcon.setVisibility(View.INVISIBLE);
                } else if (messageStatus == 7) {
                    fileViewHolder.fileProgressBar.setVisibility(View.INVISIBLE);
                    fileViewHolder.fileIcon.setVisibility(View.VISIBLE);
                    fileViewHolder.fileIcon.setImageResource(R.drawable.success_file);

                    // The path is built by string concatenation here but with new File(folder,
                    // fileName) in doInBackground, so DOCUMENTS_PATH must end with a separator for
                    // the two paths to match.
                    new SingleMediaScanner(mContext, new File(PathConstants.DOCUMENTS_PATH + fileName), null);

                    // The whole map is read, updated under messageUID and written back.
                    HashMap filePaths = S.prefs.getFilesPaths();
                    filePaths.put(messageUID, PathConstants.DOCUMENTS_PATH + fileName);
                    S.prefs.setFilesPaths(filePaths);
                } else if (messageStatus == 6) {
                    fileViewHolder.fileProgressBar.setVisibility(View.INVISIBLE);
                    fileViewHolder.fileIcon.setVisibility(View.VISIBLE);
                    fileViewHolder.fileIcon.setImageResource(R.drawable.download_file);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // Written before connecting, so the message shows as started even if the connection
            // then fails.
            DB.getInstance(mContext).updateMessageStatus(messageId, 4);

            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            String sessionId = Session.getSession();
            connection.addRequestProperty("X-Session", sessionId);
            connection.addRequestProperty("X-device", FooDevice.getDeviceId());

            connection.connect();

            // expect HTTP 200 OK before saving the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A non-200 response stores 6 and returns the status line, and no file is written.
                DB.getInstance(mContext).updateMessageStatus(messageId, 6);
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            File folder = new File(PathConstants.DOCUMENTS_PATH);

            if (!folder.exists()) {
                // createAppFolder makes the app and media folders one level each; mkdirs then
                // creates the documents folder and any missing parents.
                createAppFolder();
                folder.mkdirs();
            }

            File fileLocation = new File(folder, fileName);
            // Rejects a fileName whose canonical path leaves the documents folder, such as
            // "../x.txt". The IOException goes to the catch below, which stores 6.
            if (!isInsideFolder(folder, fileLocation)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            input = connection.getInputStream();
            BufferedInputStream reader = new BufferedInputStream(input);
            // The whole body is buffered in memory, growing past the initial 20000 bytes as
            // needed, before the file is opened. A failed read therefore writes no file.
            ByteArrayBuffer baf = new ByteArrayBuffer(20000);

            int current = 0;
            // Reads one byte per call through the buffered stream until the stream ends.
            while ((current = reader.read()) != -1) {
                baf.append((byte) current);
            }
            output = new FileOutputStream(fileLocation);
            output.write(baf.toByteArray());

            // Status 7 is written only after the write call has returned.
            DB.getInstance(mContext).updateMessageStatus(messageId, 7);

        } catch (Exception e) {
            // Any failure, including the folder check, stores 6 and returns the exception text
            // instead of null.
            DB.getInstance(mContext).updateMessageStatus(messageId, 6);
            return e.toString();
        } finally {
            try {
                // Errors from closing the streams are ignored, and the connection is still
                // disconnected afterwards.
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        // A null result means the file was saved.
        return null;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * check.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            // The trailing separator keeps a sibling such as "/docs2/a" from matching the folder
            // "/docs".
            folderPath = folderPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Uses mkdir rather than mkdirs, so each folder is created only when its parent already
     * exists.
     */
    private void createAppFolder() {

        File folder = new File(PathConstants.APP_FOLDER_PATH);
        File mediaFolder = new File(PathConstants.MEDIA_PATH);
        if (!folder.exists()) {
            folder.mkdir();
        }

        if (!mediaFolder.exists()) {
            mediaFolder.mkdir();
        }
    }
}

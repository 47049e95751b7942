/*
 * Uploads the collected log files. Their contents are read into one list of lines, wrapped in a
 * JSON array and submitted with the app's version code, and a toast reports success or failure.
 * The public entry point swallows every exception from this path.
 */
package mobi.ixtevan.raylibrary.utils.logs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;

public class SendLogsUtility {

    public static void sendLogsToServer(Activity activity) {
        try {
            sendEmailWithLogs(activity);
        } catch (Exception ignored) {

        }
    }

    private static void sendEmailWithLogs(Activity activity) {
        // getAllLogFiles rewrites the system log dump as a side effect. When nothing is collected,
        // no request is sent and no toast appears.
        ArrayList<File> logFiles = LogDisplayer.getInstance().getAllLogFiles();
        if (logFiles == null || logFiles.size() == 0) {
            return;
        }
        try {
            // Only the version code lookup can throw NameNotFoundException here, and in that case
            // nothing is submitted.
            Petition.submitLogs(activity, new JSONArray(fileToArray(logFiles)), getVersionCode(activity))
                    .setPetitionListener(new PetitionListener(activity) {
                        @Override
                        public void onSuccessful(Object o, boolean b) {
                            Toast.makeText(activity, activity.getString(R.string.successful), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onRequestError(Inquiry<String> command) {
                            // The parent class handles the error first, and then the failure toast
                            // is shown.
                            super.onRequestError(command);
                            Toast.makeText(activity, activity.getString(R.string.failed), Toast.LENGTH_SHORT).show();
                        }
                    }).run();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        // Reads versionCode from the package info of this app's own package.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    private static ArrayList<String> fileToArray(ArrayList<File> listOfFiles) {
        ArrayList<String> inputLines = new ArrayList<>();
        // Walks the list backwards, so with getAllLogFiles' order the system dump comes first,
        // then the primary part, then the older secondary part. Each line becomes one element, and
        // a marker line is added after each file. A file that fails partway keeps the lines
        // already added but gets no marker.
        for (int i = listOfFiles.size() - 1; i >= 0; i--) {
            File file = listOfFiles.get(i);
            if (file != null && file.exists()) {
                try (BufferedReader br = new BufferedReader(new FileReader(file.getAbsolutePath()))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        inputLines.add(line);
                    }
                    inputLines.add("\n" + "-----NEXT FILE-----" + " " + "\n");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return inputLines;
    }
}

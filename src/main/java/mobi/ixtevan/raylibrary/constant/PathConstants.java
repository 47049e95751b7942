/*
 * Builds the absolute folder paths the app uses on external storage, most of them nested under a
 * folder named after App.appName. Each value is a string computed once, when the interface is
 * first initialized, from Environment.getExternalStorageDirectory() and App.appName. If
 * App.appName is still unassigned at that moment, the text null is joined into those paths and
 * stays there, so the name must be set before any of these fields is first read.
 */
package mobi.ixtevan.raylibrary.constant;

import android.os.Environment;

import java.io.File;

import mobi.ixtevan.raylibrary.App;

public interface PathConstants {
     /**
      * No trailing separator here, so callers add File.separator before appending a file name; the
      * per-type folders below end with one already.
      */
     String MEDIA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + App.appName + File.separator + "Media";
     /**
      * With App.appName set to Ray and a storage root R, this gives R/Ray/Media/Ray Video/, so a
      * file name can be appended directly.
      */
     String VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + App.appName + File.separator + "Media" + File.separator + App.appName + " Video" + File.separator;
     String IMAGES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + App.appName + File.separator + "Media" + File.separator + App.appName + " IMAGES" + File.separator;
     String VOICE_NOTES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + App.appName + File.separator + "Media" + File.separator + App.appName + " Voice notes" + File.separator;
     String AUDIO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + App.appName + File.separator + "Media" + File.separator + App.appName + " Audio" + File.separator;
     String DOCUMENTS_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + App.appName + File.separator + "Media" + File.separator + App.appName + " Documents" + File.separator;
     /**
      * Concatenating a File uses its toString(), which for an absolute file is its absolute path,
      * so this gives the same text as getAbsolutePath().
      */
     String DOCUMENT_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() +
                File.separator + "Documents" + File.separator + App.appName;
     String APP_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() +
                File.separator + App.appName;
     /**
      * These two folders are fixed names under the storage root and do not depend on App.appName.
      */
     String DARDASHA_VIDEOS_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() +
               File.separator + "DARDASHA" + File.separator + "DARDASHAVIDEOS";
    String DARDASHA_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsoluteFile() +
                File.separator + "DARDASHA";
     String BACKUP_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + App.appName + File.separator + "Media" + File.separator + App.appName + " Backup" + File.separator;
     String ATTACHMENT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + App.appName + File.separator + "Media" + File.separator + App.appName + " Attachments" + File.separator;

}

// Stand-in for androidx.work.impl.WorkManagerInitializer (android.arch.work:work-runtime 1.0, not served in a form
// that fits): the ContentProvider that initializes WorkManager with the application context at process start.
// Manifest: <provider android:name="androidx.work.impl.WorkManagerInitializer"
//           android:authorities="<applicationId>.workmanager-init" android:exported="false" android:multiprocess="true"/>
package androidx.work.impl;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.work.Configuration;
import androidx.work.WorkManager;

public class WorkManagerInitializer extends ContentProvider {
    @Override
    public boolean onCreate() {
        WorkManager.initialize(getContext(), new Configuration.Builder().build());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

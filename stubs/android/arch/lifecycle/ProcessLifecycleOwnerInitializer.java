// Stand-in for android.arch.lifecycle.ProcessLifecycleOwnerInitializer (android.arch.lifecycle:extensions 1.1.1,
// not served): the ContentProvider that attaches ProcessLifecycleOwner to the application when the process starts.
// Manifest: <provider android:name="android.arch.lifecycle.ProcessLifecycleOwnerInitializer"
//           android:authorities="<applicationId>.lifecycle-trojan" android:exported="false" android:multiprocess="true"/>
package android.arch.lifecycle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class ProcessLifecycleOwnerInitializer extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Only ProcessLifecycleOwner.init runs here; in the library this provider also calls
        // LifecycleDispatcher.init before it.
        ProcessLifecycleOwner.init(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}

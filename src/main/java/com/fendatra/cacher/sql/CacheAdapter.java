/*
 * Keeps an SQLite table with one row per Resource, keyed by the resource name, so the cache can
 * find, list, replace and drop its entries. toValues turns a Resource into a row for addResource
 * and updateResource, and toResource turns a cursor row back into a Resource for the two getters.
 * All public methods are synchronized on the adapter, so reads and writes through one instance do
 * not interleave.
 */
package com.fendatra.cacher.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fendatra.cacher.data.Resource;

import java.util.ArrayList;

// Index of the cached resources: one row per resource with the location of its file
public class CacheAdapter extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fendatra_cacher.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_CACHE = "cache";
    private static final String COLUMN_RESOURCE = "resource";
    private static final String COLUMN_LOCATION = "location";
    private static final String COLUMN_SIZE = "size";
    private static final String COLUMN_LASTACCESS = "lastaccess";
    /**
     * Holds the value of Resource.getLife(); toValues writes it and toResource passes it back as
     * the fifth constructor argument.
     */
    private static final String COLUMN_DEATH = "death";

    /**
     * Order matters: toResource reads the cursor by position 0 to 4, so this array and the
     * Resource constructor arguments must stay aligned.
     */
    private static final String[] COLUMNS = {COLUMN_RESOURCE, COLUMN_LOCATION, COLUMN_SIZE, COLUMN_LASTACCESS, COLUMN_DEATH};

    public CacheAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CACHE + " ("
                + COLUMN_RESOURCE + " TEXT PRIMARY KEY, "
                + COLUMN_LOCATION + " TEXT NOT NULL, "
                + COLUMN_SIZE + " INTEGER, "
                + COLUMN_LASTACCESS + " INTEGER, "
                + COLUMN_DEATH + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change recreates the table empty, so old rows are dropped rather than
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE);
        onCreate(db);
    }

    /**
     * @return every cached resource
     */
    public synchronized ArrayList<Resource> getResources() {
        ArrayList<Resource> resources = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_CACHE, COLUMNS, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                resources.add(toResource(cursor));
            }
        } finally {
            cursor.close();
        }
        return resources;
    }

    /**
     * @param resource the resource name (url, etc)
     * @return the resource or null if it is not cached
     */
    public synchronized Resource getResource(String resource) {
        Cursor cursor = getReadableDatabase().query(TABLE_CACHE, COLUMNS, COLUMN_RESOURCE + " = ?", new String[]{resource}, null, null, null);
        try {
            // The primary key on the resource column means at most one row matches, and an unknown
            // name gives null.
            return cursor.moveToFirst() ? toResource(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void addResource(Resource resource) {
        // CONFLICT_REPLACE makes this an upsert: adding a name that is already stored replaces the
        // old row instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE_CACHE, null, toValues(resource), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateResource(Resource resource) {
        // Matches by name only, so if no row has this name nothing is written, unlike addResource.
        getWritableDatabase().update(TABLE_CACHE, toValues(resource), COLUMN_RESOURCE + " = ?", new String[]{resource.getResource()});
    }

    public synchronized void deleteResource(String resource) {
        getWritableDatabase().delete(TABLE_CACHE, COLUMN_RESOURCE + " = ?", new String[]{resource});
    }

    public synchronized void clearCacheTable() {
        // Deletes every row but keeps the table.
        getWritableDatabase().delete(TABLE_CACHE, null, null);
    }

    private static Resource toResource(Cursor cursor) {
        return new Resource(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3), cursor.getLong(4));
    }

    private static ContentValues toValues(Resource resource) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_RESOURCE, resource.getResource());
        values.put(COLUMN_LOCATION, resource.getLocation());
        values.put(COLUMN_SIZE, resource.getSize());
        values.put(COLUMN_LASTACCESS, resource.getLastaccess());
        values.put(COLUMN_DEATH, resource.getLife());
        return values;
    }

}

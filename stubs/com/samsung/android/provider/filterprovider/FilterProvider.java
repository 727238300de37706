package com.samsung.android.provider.filterprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the device's filter provider, which belongs to another app: one SQLite table of
 * filter rows with the columns the filter manager reads and writes. Rows are added by insert;
 * every change notifies the filters URI.
 */
public class FilterProvider extends ContentProvider {
    public static final String AUTHORITY = "com.samsung.android.provider.filterprovider";
    public static final Uri FILTERS_URI = Uri.parse("content://" + AUTHORITY + "/filters");

    private static final String TABLE = "filters";
    private static final int FILTERS = 1;
    private static final int FILTERS_INCLUDE_DELETED = 2;
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sMatcher.addURI(AUTHORITY, "filters", FILTERS);
        sMatcher.addURI(AUTHORITY, "filters/include_deleted", FILTERS_INCLUDE_DELETED);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT, filename TEXT, version TEXT, title TEXT, package_name TEXT,"
                        + " deleted INTEGER, filter_order INTEGER, category INTEGER,"
                        + " front_filter_order INTEGER, front_deleted INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        match(uri, FILTERS_INCLUDE_DELETED);
        return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        match(uri, FILTERS);
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        notifyFilters();
        return ContentUris.withAppendedId(FILTERS_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        match(uri, FILTERS);
        int count = mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        notifyFilters();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static void match(Uri uri, int expected) {
        if (sMatcher.match(uri) != expected) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
    }

    private void notifyFilters() {
        getContext().getContentResolver().notifyChange(FILTERS_URI, null);
    }
}

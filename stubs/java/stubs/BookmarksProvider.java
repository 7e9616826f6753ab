package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the browser's bookmarks provider (Browser.BOOKMARKS_URI), which a phone's browser
 * hosts and Robolectric lacks. Rows live in an in-memory SQLite table with the browser's columns,
 * so a query's projection and sort order are really applied.
 */
public class BookmarksProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, url TEXT, visits INTEGER, date INTEGER,"
                + " created INTEGER, bookmark INTEGER, title TEXT, favicon BLOB, thumbnail BLOB,"
                + " touch_icon BLOB, user_entered INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("bookmarks", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("bookmarks", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("bookmarks", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("bookmarks", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

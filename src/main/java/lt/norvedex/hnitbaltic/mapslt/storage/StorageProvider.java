/*
 * Exposes the search history and favorite places tables to other components through a
 * ContentProvider under the lt.norvedex.storage authority. It is backed by its own file,
 * storage.db, separate from the storageDb file that DBAdapter opens. Each call maps its Uri
 * through uriMatcher to one of four codes, covering a whole table or a single row addressed by a
 * numeric id, and throws IllegalArgumentException for anything else. Queries register the Uri for
 * notification, and inserts, deletes and updates call notifyChange on the Uri they were given.
 * Every public method is synchronized, so calls on one provider instance run one at a time.
 */
package lt.norvedex.hnitbaltic.mapslt.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class StorageProvider extends ContentProvider {

    private static final String AUTHORITY = "lt.norvedex.storage";
    private static final int URI_TYPE_HISTORY_TABLE = 1;
    private static final int URI_TYPE_HISTORY_TABLE_ITEM = 2;
    private static final int FAVORITE_PLACES_TABLE = 3;
    private static final int FAVORITE_PLACES_TABLE_ITEM = 4;
    /**
     * Full table URIs for callers to pass to a ContentResolver; the item form appends a numeric
     * row id, as in .../favorite_places/12.
     */
    public static final Uri HISTORY_TABLE_URI = Uri.parse("content://"+AUTHORITY+"/search_history");
    public static final Uri FAVORITE_PLACES_TABLE_URI = Uri.parse("content://"+AUTHORITY+"/favorite_places");
    private DatabaseHandler databaseHandler;
    private static final UriMatcher uriMatcher;

    static {
        // NO_MATCH (-1) is returned for any unregistered path. "#" matches only a numeric segment,
        // so "favorite_places/12" gives 4 but "favorite_places/abc" gives NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY,"search_history",URI_TYPE_HISTORY_TABLE);
        uriMatcher.addURI(AUTHORITY,"search_history/#",URI_TYPE_HISTORY_TABLE_ITEM);
        uriMatcher.addURI(AUTHORITY, "favorite_places", FAVORITE_PLACES_TABLE);
        uriMatcher.addURI(AUTHORITY, "favorite_places/#", FAVORITE_PLACES_TABLE_ITEM);
}

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database file is opened on the first query, insert,
        // delete or update. Returning true tells the platform the provider loaded.
        databaseHandler = new DatabaseHandler(getContext());
        return true;
    }


    @Override
    public synchronized String getType(Uri uri) {
        return null;
    }


    @Override
    public synchronized  Cursor query(Uri uri, String[] projection, String selection,
                         String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // For example, ".../search_history/7" matches code 2, so appendWhere adds "_id = 7".
        // SQLiteQueryBuilder then ANDs that with any caller selection.
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case URI_TYPE_HISTORY_TABLE:
                //Set the table
                queryBuilder.setTables(SearchHistoryTable.NAME);
                break;
            case URI_TYPE_HISTORY_TABLE_ITEM:
                //Set the table
                queryBuilder.setTables(SearchHistoryTable.NAME);
                //Adding the ID to the original query
                queryBuilder.appendWhere(BaseColumns._ID + " = " + uri.getLastPathSegment());
                break;
            case FAVORITE_PLACES_TABLE:
                queryBuilder.setTables(FavoritePlacesTable.NAME);
                break;
            case FAVORITE_PLACES_TABLE_ITEM:
                queryBuilder.setTables(FavoritePlacesTable.NAME);
                //Adding the ID to the original query
                queryBuilder.appendWhere(BaseColumns._ID + " = " + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = databaseHandler.getReadableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registering the request Uri lets the cursor's observers be told to reload when
        // notifyChange is later called for that Uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }


    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;

        // The id placed in the SQL text comes from a segment uriMatcher has already required to be
        // numeric.
        SQLiteDatabase db = databaseHandler.getWritableDatabase();
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case URI_TYPE_HISTORY_TABLE:
                rowsDeleted = db.delete(SearchHistoryTable.NAME, selection,
                        selectionArgs);
                break;
            case URI_TYPE_HISTORY_TABLE_ITEM:
                String item_id = uri.getLastPathSegment();
                // With no caller selection, the row is deleted by id alone.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete(SearchHistoryTable.NAME, BaseColumns._ID + "=" + item_id, null);
                } else {
                    // The caller's selection is bracketed, so an OR in it stays within the id check.
                    rowsDeleted = db.delete(SearchHistoryTable.NAME, BaseColumns._ID + "=" + item_id + " and (" + selection + ")", selectionArgs);
                }
                break;
            case FAVORITE_PLACES_TABLE:
                rowsDeleted = db.delete(FavoritePlacesTable.NAME, selection,
                        selectionArgs);
                break;
            case FAVORITE_PLACES_TABLE_ITEM:
                String id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = db.delete(FavoritePlacesTable.NAME, BaseColumns._ID + "=" + id, null);
                } else {
                    rowsDeleted = db.delete(FavoritePlacesTable.NAME, BaseColumns._ID + "=" + id + " and (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Only whole-table URIs are accepted; an item URI reaches default and throws.
        long id;
        Uri result;
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case URI_TYPE_HISTORY_TABLE:
                id = databaseHandler.getWritableDatabase().
                        insert(SearchHistoryTable.NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The returned Uri is relative, for example "search_history/15", with no scheme or
                // authority. If insert fails the id is -1 and the result reads
                // "search_history/-1".
                result = Uri.parse("search_history" + "/" + id);
                break;
            case FAVORITE_PLACES_TABLE:
                id = databaseHandler.getWritableDatabase().
                        insert(FavoritePlacesTable.NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = Uri.parse("favorite_places" + "/" + id);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return result;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated;
        int uriType = uriMatcher.match(uri);
        // Only the whole history table can be updated; favorites and any item URI reach default
        // and throw.
        switch (uriType) {
            case URI_TYPE_HISTORY_TABLE:
                rowsUpdated = databaseHandler.getWritableDatabase().update(SearchHistoryTable.NAME,
                        values,
                        selection,
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return rowsUpdated;
    }

    /**
     * Opens storage.db at version 2. Any version increase runs onUpgrade, which drops and
     * recreates both tables, erasing the history and favorites stored in this file.
     */
    private class DatabaseHandler extends SQLiteOpenHelper{

        private static final int DATABASE_VERSION = 2;
        private static final String DATABASE_NAME = "storage.db";

        public DatabaseHandler(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            SearchHistoryTable.createTable(db);
            FavoritePlacesTable.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            SearchHistoryTable.onDatabaseUpgrade(db,oldVersion,newVersion);
            FavoritePlacesTable.onDatabaseUpgrade(db,oldVersion,newVersion);
        }
    }
}

/*
 * Wraps a SQLite database file named storageDb that holds a favorites table and a search history
 * table, using the schemas in FavoritePlacesTable and SearchHistoryTable. A caller builds the
 * adapter, calls open() to get the writable database held in db, runs inserts, queries and
 * deletes, and then calls close(). Every data method uses db, so calling one before open() throws
 * a NullPointerException. Single-record lookups return a Cursor already moved to its first row.
 * The list methods read every row through Place.placeFromStorage and close their own cursors. Any
 * schema version change drops and rebuilds both tables.
 */
package lt.norvedex.hnitbaltic.mapslt.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.models.Place;

public final class DBAdapter {
    public static final String DATABASE_TABLE_HISTROTY = "search_history";
    public static final String DATABASE_TABLE_FAVORITE = "favorite_places";
    /**
     * Raising this number makes DatabaseHelper.onUpgrade run on the next open(), which drops and
     * rebuilds both tables and so erases every stored row.
     */
    private static final int DATABASE_VERSION = 13;
    /**
     * These instances are used only to reach the table classes' static create and upgrade methods
     * from DatabaseHelper.
     */
    private static FavoritePlacesTable favTable = new FavoritePlacesTable();
    private static SearchHistoryTable hisTable = new SearchHistoryTable();
    private static final String DATABASE_NAME = "storageDb";
    private static final String TAG = "DBAdapter";
    private final Context context;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    /**
     * Only the helper is built here; no database file is opened or created until open() is called.
     */
    public DBAdapter(Context ctx)
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * On the first call getWritableDatabase creates the file through DatabaseHelper.onCreate, or
     * runs onUpgrade when the stored version is below 13. Returning this allows new
     * DBAdapter(ctx).open() in one expression.
     */
    public DBAdapter open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database, but db still refers to it, so open() must be called
     * again before any further data call.
     */
    public void close()
    {
        DBHelper.close();
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. source_id, custom_id,
     * source, placex, placey and search_text are NOT NULL in the schema, so a null in any of them
     * gives -1 instead of an exception.
     */
    public long insertHistoryRecord(String source_id, String custom_id, String source, String placex, String placey, String search_text, String title, String info, String extra_info, String category, String geometry, String address)

    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("source_id", source_id);
        initialValues.put("custom_id", custom_id);
        initialValues.put("source", source);
        initialValues.put("placex", placex);
        initialValues.put("placey", placey);
        initialValues.put("search_text", search_text);
        initialValues.put("title", title);
        initialValues.put("info", info);
        initialValues.put("extra_info", extra_info);
        initialValues.put("category", category);
        initialValues.put("geometry", geometry);
        initialValues.put("address", address);
        return db.insert("search_history", null, initialValues);
    }

    /**
     * Matches on source_id when sourceId is given and on custom_id alone when it is null. Only the
     * _id column is returned, so the result serves to test whether a place is already stored.
     */
    public Cursor getHistoryRecord(String sourceId, String customId) throws SQLException
    {
        String where = "source_id=?";
        String[] whereArgs = {String.valueOf(sourceId)};
        if (sourceId == null) {
            where = "custom_id=?";
            whereArgs = new String[]{String.valueOf(customId)};
        }

        Cursor mCursor =
                db.query(true, "search_history", new String[]{
                        "_id"}, where, whereArgs,
                        null, null, null, null);
        // With no match, moveToFirst returns false and the cursor has zero rows, so callers should
        // check getCount() before reading a column.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Favorites come first, then history, each table in the order SQLite returns it. For example,
     * 2 favorites and 3 history rows give a list of 5, with the favorites at indexes 0 and 1. An
     * empty table adds nothing, because moveToFirst returns false and the loop is skipped.
     */
    public List<Place> getAll() throws SQLException {
        List<Place> placeList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + DATABASE_TABLE_FAVORITE;

        Cursor favorite = db.rawQuery(selectQuery, null);
         if (favorite.moveToFirst()) {
             do {
                 Place placeFromStorage = Place.placeFromStorage(favorite, "favorite");
                 placeList.add(placeFromStorage);
             } while (favorite.moveToNext());}
        // Each cursor is closed before the next query so its row window is released; the Place
        // objects already built do not depend on it.
        favorite.close();

        selectQuery = "SELECT * FROM " + DATABASE_TABLE_HISTROTY;

        Cursor history = db.rawQuery(selectQuery, null);
        if (history.moveToFirst()) {
            do {
                Place placeFromStorage = Place.placeFromStorage(history, "history");
                placeList.add(placeFromStorage);
            } while (history.moveToNext());}
        history.close();

        return placeList;
    }

    /**
     * With a sourceId, both custom_id and source_id must match; with a null sourceId custom_id
     * alone.
     */
    public Cursor getFavoriteRecord(String sourceId, String customId) throws SQLException
    {
        String where = "custom_id=?";
        String[] whereArgs = {String.valueOf(customId)};
        if (sourceId != null) {
            where = "custom_id=? AND source_id=?";
            whereArgs = new String[]{String.valueOf(customId), sourceId};
        }

        Cursor mCursor =
                db.query(true, "favorite_places", new String[]{
                        "_id", "source_id", "custom_id"}, where, whereArgs,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Same column handling as insertHistoryRecord but without search_text; a null in a NOT NULL
     * column makes insert return -1.
     */
    public long insertFavoriteRecord(String source_id, String custom_id, String source, String placex, String placey, String title, String info, String extra_info, String category, String geometry, String address) throws SQLException
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("source_id", source_id);
        initialValues.put("custom_id", custom_id);
        initialValues.put("source", source);
        initialValues.put("placex", placex);
        initialValues.put("placey", placey);
        initialValues.put("title", title);
        initialValues.put("info", info);
        initialValues.put("extra_info", extra_info);
        initialValues.put("category", category);
        initialValues.put("geometry", geometry);
        initialValues.put("address", address);
        return db.insert("favorite_places", null, initialValues);
    }

    /**
     * Same read loop as the first half of getAll, restricted to favorites, with each row labelled
     * "favorite".
     */
    public List<Place> getAllFavorite() throws SQLException
    {
        List<Place> placeList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + DATABASE_TABLE_FAVORITE;

        Cursor favorite = db.rawQuery(selectQuery, null);
        if (favorite.moveToFirst()) {
            do {
                Place placeFromStorage = Place.placeFromStorage(favorite, "favorite");
                placeList.add(placeFromStorage);
            } while (favorite.moveToNext());}
        favorite.close();

        return placeList;
    }

    /**
     * Returns true only when a row with that id existed and was removed.
     */
    public boolean deleteFavoriteRecord(int rowId)
    {
        return db.delete(DATABASE_TABLE_FAVORITE, "_id=" + rowId, null) > 0;
    }

    /**
     * Removes every favorite with this custom_id, so duplicates all go at once. Returns true if at
     * least one row was deleted.
     */
    public boolean deleteFavoriteRecordByCustomId(String customId)
    {
        return db.delete(DATABASE_TABLE_FAVORITE, "custom_id= ?", new String[]{String.valueOf(customId)}) > 0;
    }

    /**
     * This overload takes eight strings, while the other insertFavoriteRecord takes eleven, so the
     * argument count decides which one a caller reaches.
     */
    public long insertFavoriteRecord(String type,String source, String source_id, String title, String subtytle, String category, String placex, String placey)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("source", source);
        initialValues.put("source_id", source_id);
        initialValues.put("title", title);
        initialValues.put("subtitle", subtytle);
        initialValues.put("category", category);
        initialValues.put("place_type", type);
        initialValues.put("placex", placex);
        initialValues.put("placey", placey);
        return db.insert("favorite_places", null, initialValues);
    }

    public boolean deleteContact(String type, long rowId)
    {
        return db.delete("favorite_places", "_id=" + rowId, null) > 0;
    }


    public boolean deleteAll(String action)
    {
            return db.delete("favorite_places", null, null) > 0;
    }

    /**
     * The cursor is returned unpositioned, before the first row, so callers must move it before
     * reading.
     */
    public Cursor getAllRecords(String type)
    {
        return db.query("favorite_places", new String[]{
                        "_id", "source", "source_id", "title", "subtitle", "category", "place_type", "placex", "placey"},
                null, null, null, null, null);
    }

    public Cursor getRecord(String type, long rowId) throws SQLException
    {

                Cursor mCursor =
                        db.query(true, "favorite_places", new String[]{
                                "_id", "source", "source_id", "title", "subtitle", "category", "place_type", "placex",
                                "placey"}, "_id=" + rowId, null,
                                null, null, null, null);
                if (mCursor != null) {
                    mCursor.moveToFirst();
                }
                return mCursor;

    }

    /**
     * count is passed as the LIMIT clause, so "5" yields at most five rows. Unlike the
     * single-record lookups, the cursor is not moved and starts before the first row.
     */
    public Cursor getRecordByCount(String type, String count) throws SQLException
    {

        Cursor mCursor =
                db.query(true, "favorite_places", new String[]{
                        "_id", "source", "source_id", "title", "subtitle", "category", "place_type", "placex",
                        "placey"}, null, null,
                        null, null, null, count);

        return mCursor;

    }

    /**
     * Matches on source_id alone and returns the cursor on its first row, or with zero rows when
     * nothing matches.
     */
    public Cursor getRecordBySourceID(String type, String sourceid) throws SQLException
    {

                Cursor mCursor =
                        db.query(true, "favorite_places", new String[]{
                                "_id", "source", "source_id", "title", "subtitle", "category", "placex",
                                "placey"}, "source_id=?", new String[]{String.valueOf(sourceid)},
                                null, null, null, null);
                if (mCursor != null) {
                    mCursor.moveToFirst();
                }
                return mCursor;

    }

    public Cursor getRecordByType(String type, String id) throws SQLException
    {

        Cursor mCursor =
                db.query(true, "favorite_places", new String[]{
                        "_id", "source", "source_id", "title", "subtitle", "category", "place_type", "placex",
                        "placey"}, "_id=? AND place_type=?", new String[]{String.valueOf(id), String.valueOf(type)},
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Returns true when at least one row with that id was changed.
     */
    public boolean updateRecord(String type, long rowId, String source, String source_id, String title, String subtytle, String category, String placex, String placey)
    {
        ContentValues args = new ContentValues();
        args.put("source", source);
        args.put("source_id", source_id);
        args.put("title", title);
        args.put("subtitle", subtytle);
        args.put("category", category);
        args.put("place_type", type);
        args.put("placex", placex);
        args.put("placey", placey);
        return db.update("favorite_places", args, "_id=" + rowId, null) > 0;
    }

    /**
     * Opens storageDb at version 13 and builds or rebuilds the schema when the file is new or
     * older.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A failed create is only printed and not rethrown, so getWritableDatabase still
            // returns normally to open().
            try {
                favTable.createTable(db);
                hisTable.createTable(db);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion)
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Each table's upgrade drops and recreates it whatever oldVersion is. The onCreate
            // call then finds both tables present, so its create-if-not-exists statements do
            // nothing.
            favTable.onDatabaseUpgrade(db, oldVersion, newVersion);
            hisTable.onDatabaseUpgrade(db, oldVersion, newVersion);
            onCreate(db);
        }
    }
}

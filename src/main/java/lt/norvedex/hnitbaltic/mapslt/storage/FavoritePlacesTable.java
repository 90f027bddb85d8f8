/*
 * Holds the favorite_places schema as static SQL used by both DBAdapter and StorageProvider.
 * createTable uses create-if-not-exists, so running it on an existing table is harmless.
 * onDatabaseUpgrade drops the table, discarding every row, and then recreates it empty.
 */
package lt.norvedex.hnitbaltic.mapslt.storage;

import android.database.sqlite.SQLiteDatabase;

public final class FavoritePlacesTable {
    public static final String NAME = "favorite_places";

    static void createTable(SQLiteDatabase database) {
        // Five columns are NOT NULL: source_id, custom_id, source, placex and placey.
        database.execSQL(  "create table if not exists " + NAME + " (_id integer primary key autoincrement, source_id text not null, custom_id text not null, source text not null, placex text not null, placey text not null, geometry text, title text, info text, extra_info text, category text, address text );");
    }

    static void onDatabaseUpgrade(SQLiteDatabase database, int oldVersion,
                                  int newVersion) {
        database.execSQL("drop table if exists " + NAME);
        createTable(database);
    }

}

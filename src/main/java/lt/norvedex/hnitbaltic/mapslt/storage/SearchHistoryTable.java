/*
 * Holds the search_history schema as static SQL shared by DBAdapter and StorageProvider.
 * createTable is create-if-not-exists, so repeating it does nothing. onDatabaseUpgrade drops the
 * table with all its rows and recreates it; search_text is NOT NULL here, unlike in the favorites
 * schema.
 */
package lt.norvedex.hnitbaltic.mapslt.storage;

import android.database.sqlite.SQLiteDatabase;

public final class SearchHistoryTable {
    public static final String NAME = "search_history";

    static void createTable(SQLiteDatabase database) {
        database.execSQL( "create table if not exists " + NAME + " (_id integer primary key autoincrement, source_id text not null, custom_id text not null, source text not null, placex text not null, placey text not null, search_text text not null, geometry text, title text, info text, extra_info text, category text, address text );");
    }

    static void onDatabaseUpgrade(SQLiteDatabase database, int oldVersion,
                                  int newVersion) {
        database.execSQL("drop table if exists " + NAME);
        createTable(database);
    }

}

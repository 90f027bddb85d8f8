/*
 * Exercises the storage provider only through the ContentResolver: rows go into the history and
 * favorite places tables, are read back as title lists in _id order, and are updated and deleted
 * by table or row URI, while unknown URIs and favorite updates must throw
 * IllegalArgumentException. The expected lists hold only the rows a test inserts itself, so each
 * test starts with empty tables.
 */
package lt.norvedex.hnitbaltic.mapslt;

import static lt.norvedex.hnitbaltic.mapslt.storage.StorageProvider.FAVORITE_PLACES_TABLE_URI;
import static lt.norvedex.hnitbaltic.mapslt.storage.StorageProvider.HISTORY_TABLE_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The storage provider the manifest registers, reached through the ContentResolver by its URIs. */
@RunWith(RobolectricTestRunner.class)
public class StorageProviderTest {

    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Puts the title into every column; only the history URI, compared by reference to the
     * imported constant, also gets search_text.
     */
    static ContentValues row(Uri table, String title) {
        ContentValues v = new ContentValues();
        for (String column : new String[]{"source_id", "custom_id", "source", "placex", "placey", "title"}) v.put(column, title);
        if (table == HISTORY_TABLE_URI) v.put("search_text", title);
        return v;
    }

    Uri insert(Uri table, String title) {
        // The URI the provider returns ends in the new id, which is parsed and appended to the
        // table URI to give the row's own URI.
        return ContentUris.withAppendedId(table, Long.parseLong(resolver.insert(table, row(table, title)).getLastPathSegment()));
    }

    /** The titles of the rows the URI gives, in _id order. */
    String titles(Uri uri) {
        Cursor c = resolver.query(uri, new String[]{"title"}, null, null, "_id");
        String s = "";
        while (c.moveToNext()) s += c.getString(0) + ";";
        c.close();
        return s;
    }

    @Test
    public void historyRowsAreInsertedQueriedUpdatedAndDeleted() {
        Uri row = insert(HISTORY_TABLE_URI, "Gedimino pr. 9");
        insert(HISTORY_TABLE_URI, "Katedros a.");
        assertEquals("Gedimino pr. 9;Katedros a.;", titles(HISTORY_TABLE_URI));
        assertEquals(1, resolver.update(HISTORY_TABLE_URI, row(HISTORY_TABLE_URI, "Vilnius"), "_id=?", new String[]{row.getLastPathSegment()}));
        assertEquals("Vilnius;", titles(row));
        assertEquals(1, resolver.delete(row, null, null));
        assertEquals("Katedros a.;", titles(HISTORY_TABLE_URI));
        // Deleting through the table URI with no selection removes the one row left and reports 1.
        assertEquals(1, resolver.delete(HISTORY_TABLE_URI, null, null));
        assertEquals("", titles(HISTORY_TABLE_URI));
    }

    @Test
    public void favoriteRowIsDeletedOnlyWhenItsIdAndTheSelectionBothMatch() {
        Uri row = insert(FAVORITE_PLACES_TABLE_URI, "Gedimino vaistinė");
        insert(FAVORITE_PLACES_TABLE_URI, "Katedros a.");
        assertEquals("Gedimino vaistinė;", titles(row));
        // A row URI whose selection names only the other row deletes nothing.
        assertEquals(0, resolver.delete(row, "title=?", new String[]{"Katedros a."}));
        // Even an OR that matches the other row deletes nothing: the id must hold together with
        // the whole selection.
        assertEquals(0, resolver.delete(row, "title=? or title=?", new String[]{"Vilnius", "Katedros a."}));
        assertEquals(1, resolver.delete(row, "title=?", new String[]{"Gedimino vaistinė"}));
        assertEquals("Katedros a.;", titles(FAVORITE_PLACES_TABLE_URI));
    }

    @Test
    public void unknownUrisAndFavoriteUpdatesAreRefused() {
        Uri other = Uri.parse("content://lt.norvedex.storage/places");
        // Each call must throw IllegalArgumentException; fail() raises an AssertionError, which
        // the catch does not take.
        for (Runnable call : new Runnable[]{() -> resolver.query(other, null, null, null, null),
                () -> resolver.insert(other, new ContentValues()), () -> resolver.delete(other, null, null),
                () -> resolver.update(FAVORITE_PLACES_TABLE_URI, new ContentValues(), null, null)}) {
            try {
                call.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}

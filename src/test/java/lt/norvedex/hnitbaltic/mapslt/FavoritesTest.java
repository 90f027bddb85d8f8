/*
 * Saved places are built up by picking search results and pressing the info panel's star, then
 * checked in SearchActivity's saved list and in the star's icon. The search helpers come from
 * PlaceSearchTest. The star's state is read from the drawable resource its icon was created from,
 * so it is checked without drawing. storeTwoPlacesAndAFavourite sets up history and favourite rows
 * that two tests then read. Each saved row is turned into its address text, with " *" added when
 * its icon is the active favourite drawable.
 */
package lt.norvedex.hnitbaltic.mapslt;

import static lt.norvedex.hnitbaltic.mapslt.PlaceSearchTest.back;
import static lt.norvedex.hnitbaltic.mapslt.PlaceSearchTest.openSearch;
import static lt.norvedex.hnitbaltic.mapslt.PlaceSearchTest.pick;
import static lt.norvedex.hnitbaltic.mapslt.PlaceSearchTest.placeLayer;
import static lt.norvedex.hnitbaltic.mapslt.PlaceSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.storage.DBAdapter;

import stubserver.MapServers;

/** Saved places in SearchActivity (favourites, then history) and the info panel's favourites star. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Runs once, before any test in this class builds an activity.
     */
    @BeforeClass
    public static void servers() throws Exception {
        MapServers.start();
    }

    /**
     * Compares the id of the resource the icon was created from with favorite_active. Any other
     * drawable, including the inactive star, gives false.
     */
    static boolean starred(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.favorite_active;
    }

    /**
     * With press false this only reads the state. The main looper is idled first so that the
     * press's posted work, such as the toast and the icon change, is done before the icon is read
     * from the whole window.
     */
    static boolean star(MainActivity main, boolean press) {
        if (press) main.findViewById(R.id.add_to_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return starred(main.getWindow().getDecorView(), R.id.add_to_favorite);
    }

    /** History: Gedimino pr. 9 (picked twice), Gedimino vaistinė; favourites: Gedimino vaistinė. */
    static MainActivity storeTwoPlacesAndAFavourite() throws Exception {
        MainActivity main = PlaceSearchTest.start();
        // The same address is picked twice so the list checks can show it is kept as a single
        // history row.
        pick(main, "gedim", "Gedimino pr. 9");
        pick(main, "gedim", "Gedimino pr. 9");
        pick(main, "vaistin", "Gedimino vaistinė");
        // The star acts on the place picked last, the pharmacy, which makes it the one favourite.
        star(main, true);
        // Clears the shown place, so the later check of one graphic counts only the place opened
        // from the saved list.
        main.findViewById(R.id.floating_bar_clear_button).performClick();
        return main;
    }

    /** Opens the search screen with the field empty, lists the saved rows and taps row n (if n >= 0). */
    static List<String> tapSaved(MainActivity main, int n) {
        SearchActivity search = openSearch(main);
        // The saved block only shows while the search field is empty.
        assertTrue(search.findViewById(R.id.saved_places_block).isShown());
        ListView saved = (ListView) search.findViewById(R.id.fav_places_temp_list);
        List<String> rows = new ArrayList<String>();
        // getChildCount counts only the rows the ListView has laid out, so these checks expect all
        // saved rows to fit on screen.
        for (int i = 0; i < saved.getChildCount(); i++) {
            View row = saved.getChildAt(i);
            rows.add(text(row, R.id.place_address) + (starred(row, R.id.data_icon) ? " *" : ""));
        }
        if (n >= 0) {
            // No row view is needed: the position alone picks the row, and the id is passed as 0.
            saved.performItemClick(null, n, 0);
            // Returns to the main screen so the caller can check the opened place there.
            back(main, search);
        }
        return rows;
    }

    @Test
    public void savedPlacesListFavouritesThenHistory() throws Exception {
        MainActivity main = storeTwoPlacesAndAFavourite();
        // The favourite comes first with its star, then the history rows, with Gedimino pr. 9
        // listed once after two picks. Row 2 is the pharmacy's history copy.
        assertEquals("[Gedimino vaistinė *, Gedimino pr. 9, Gedimino vaistinė]", tapSaved(main, 2).toString());
        assertEquals("Gedimino vaistinė", text(main, R.id.place_title));
        assertEquals("Tel.: +37052000011", text(main, R.id.place_phone));
        assertEquals(1, placeLayer(main).getNumberOfGraphics());
        // Reads without pressing: the place opened from history still shows as a favourite.
        assertTrue(star(main, false));
    }

    /** Title and address may be null in a stored row, as their columns allow: the row is still listed. */
    @Test
    public void storedRowWithoutAddressIsListed() throws Exception {
        MainActivity main = PlaceSearchTest.start();
        // Writes the row straight into storage, with null in the ninth, tenth and last arguments,
        // and bypasses the search.
        DBAdapter db = new DBAdapter(main).open();
        db.insertHistoryRecord("7", "582100_6061250", "address", "582100", "6061250", "katedr", "Katedros a.", "Vilnius", null, null,
                "{\"x\":582100,\"y\":6061250,\"spatialReference\":{\"wkid\":3346}}", null);
        db.close();
        // With -1 the list is read and nothing is tapped.
        assertEquals("[Katedros a.]", tapSaved(main, -1).toString());
    }

    @Test
    public void starAddsAndRemovesTheFavourite() throws Exception {
        MainActivity main = PlaceSearchTest.start();
        pick(main, "Bernard", "Bernardinų sodas");
        assertFalse(star(main, false));
        assertTrue(star(main, true));
        assertEquals(main.getString(R.string.added_to_fav), ShadowToast.getTextOfLatestToast());
        // A second press removes the favourite and shows the removal toast.
        assertFalse(star(main, true));
        assertEquals(main.getString(R.string.removed_to_fav), ShadowToast.getTextOfLatestToast());
        // Stars it again without a check, so the next pick can show that a favourite reopened from
        // search is starred.
        star(main, true);
        pick(main, "Bernard", "Bernardinų sodas");
        assertTrue(star(main, false));
    }

    /** Opened from history (its storage id is the history row's), a favourite still unstars. */
    @Test
    public void starRemovesAFavouriteOpenedFromHistory() throws Exception {
        MainActivity main = storeTwoPlacesAndAFavourite();
        tapSaved(main, 2);
        // Pressing the star on the history copy returns false, so the favourite is removed even
        // though the panel came from the history row.
        assertFalse(star(main, true));
        assertEquals(main.getString(R.string.removed_to_fav), ShadowToast.getTextOfLatestToast());
        // The favourite row is gone and both history rows stay.
        assertEquals("[Gedimino pr. 9, Gedimino vaistinė]", tapSaved(main, -1).toString());
    }

    /** Starred, then the main screen rebuilt as on a rotation: the rebuilt panel keeps the star. */
    @Test
    public void starSurvivesTheScreenBeingRebuilt() throws Exception {
        // The controller is kept because recreate() needs it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        pick(screen.get(), "parduot", "Parduotuvė Laisvės");
        assertTrue(star(screen.get(), true));
        // Destroys and rebuilds the activity. screen.get() now returns the new instance, so the
        // old reference must not be reused.
        screen.recreate();
        assertTrue(star(screen.get(), false));
    }
}

/*
 * Robolectric tests that drive the map screen through every route into a near-by search and back.
 * Each test sets up a fresh MainActivity; the stub map servers are started once for the class. The
 * helpers act out the round trip between activities. They take the intent the caller started for a
 * result, build that activity from it, tap in it, and hand its result intent back through a
 * Parcel. nearBy() stops the map screen while the list screen runs, and back() restarts it,
 * delivers the result and only then resumes it. The asserts read the shown rows, the map extent,
 * the place layer and the application's near-by state.
 */
package lt.norvedex.hnitbaltic.mapslt;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import lt.norvedex.hnitbaltic.mapslt.models.Place;
import stubserver.MapServers;

/** Near-by search: from the info panel or the module switcher, the type popup, the list and back to the map. */
@RunWith(RobolectricTestRunner.class)
public class NearBySearchTest {

    /**
     * Kept so nearBy() and back() can pause, stop, restart and resume the same map screen that
     * each test sets up.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;
    MapsltApp app;
    MapView map;

    @BeforeClass
    public static void servers() throws Exception {
        MapServers.start();
    }

    /**
     * A new map screen for each test; app and map are read from it so the asserts can check shared
     * state and the drawn layers.
     */
    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        app = (MapsltApp) main.getApplication();
        map = main.getMapFragment().getMap();
    }

    /**
     * Runs the tasks posted to the main looper, so the effects of a click or a delivered result
     * are in place before the next assert.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the SearchActivity from started: types word, picks the row titled pick, hands it back; gives its type. */
    static String search(Activity from, String word, String pick) throws Exception {
        // Takes the next intent that from started for a result, so this must come after the tap
        // that opened the search.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        ((TextView) search.findViewById(R.id.search_view_edit_text)).setText(word);
        ListView list = (ListView) search.findViewById(R.id.result_list_view);
        Wait.until(() -> list.getAdapter() != null && list.getCount() > 0);
        int i = 0;
        while (!((Place) list.getItemAtPosition(i)).getTitle().equals(pick)) i++;
        list.performItemClick(null, i, 0);
        Wait.until(() -> shadowOf(search).getResultIntent() != null);
        // The copy made from a Parcel is what the caller gets back, as it would across activities;
        // started.intent ties the result to the request.
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, parcelled(shadowOf(search).getResultIntent()));
        idle();
        // The type extra of the starting intent, e.g. "near_by" when the list screen asked for its
        // main place.
        return started.intent.getStringExtra("type");
    }

    /** A result as the system hands it over: through a Parcel. */
    static Intent parcelled(Intent result) {
        Parcel p = Parcel.obtain();
        result.writeToParcel(p, 0);
        // The Parcel must be rewound to 0 after writing, or reading would start past the data.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** The list screen a, once its search has ended. */
    static NearBySearchActivity settled(NearBySearchActivity a) throws Exception {
        // The progress view being not VISIBLE is the sign that the search has ended, whether rows
        // came or not.
        Wait.until(() -> a.findViewById(R.id.search_progress).getVisibility() != View.VISIBLE);
        return a;
    }

    /** The rows as shown, "Title (distance)", once the search ends. */
    static List<String> rows(NearBySearchActivity a) throws Exception {
        settled(a);
        ListView list = (ListView) a.findViewById(R.id.result_list_view);
        List<String> rows = new ArrayList<String>();
        // Each row is built through the adapter, not read from the list's children, so rows off
        // screen count too; a null adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.candidate_title)).getText().toString());
        return rows;
    }

    /** The NearBySearchActivity the map screen started, the map screen stopped meanwhile. */
    NearBySearchActivity nearBy() throws Exception {
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NearBySearchActivity.class.getName(), started.intent.getComponent().getClassName());
        // Pausing, saving state and stopping puts the map screen in the background, as when
        // another activity covers it.
        controller.pause().saveInstanceState(new Bundle()).stop();
        return settled(Robolectric.buildActivity(NearBySearchActivity.class, started.intent).setup().get());
    }

    /** Taps row i (cancel for -1) and hands the result back to the restarted map screen. */
    void back(NearBySearchActivity a, int i) {
        if (i < 0) a.findViewById(R.id.cancel_search).performClick();
        else ((ListView) a.findViewById(R.id.result_list_view)).performItemClick(null, i, 0);
        // Restart, then the result, then resume: onActivityResult must see the map screen before
        // it is resumed.
        controller.restart();
        shadowOf(main).receiveResult(a.getIntent(), Activity.RESULT_OK, parcelled(shadowOf(a).getResultIntent()));
        controller.resume();
        idle();
    }

    static View popup() {
        // The content of the newest popup window: the type choices or the module menu, whichever
        // was opened last.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the screen's type field, then the type with that id in its popup. */
    static void chooseType(Activity screen, int id) {
        screen.findViewById(R.id.near_by_type).performClick();
        popup().findViewById(id).performClick();
        idle();
    }

    /** Finds word on the map screen, opens the info panel of pick and taps its "search near by". */
    NearBySearchActivity fromInfoPanel(String word, String pick) throws Exception {
        main.findViewById(R.id.search_edit_text).performClick();
        search(main, word, pick);
        main.findViewById(R.id.search_near_by).performClick();
        idle();
        return nearBy();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    int shownPlaces() {
        // Layer 2 is the one read as the places on the map: main place, pick or the points from
        // the long press.
        return ((GraphicsLayer) map.getLayers()[2]).getNumberOfGraphics();
    }

    boolean onMap(double x, double y) {
        Envelope extent = new Envelope();
        // The current extent is queried into an envelope, and the point must lie inside it.
        map.getExtent().queryEnvelope(extent);
        return extent.contains(new Point(x, y));
    }

    @Test
    public void infoPanelSearchNearByListsNearestFirstAndPickShowsBothWithInfo() throws Exception {
        // Rows run nearest first. 582100,6061250 and 582150,6061230 differ by 50 and 20, and
        // √(50²+20²) = √2900 ≈ 53.85, the chemist's distance.
        NearBySearchActivity a = fromInfoPanel("gedim", "Gedimino pr. 9");
        assertEquals("Gedimino pr. 9", text(a, R.id.main_place));
        assertEquals(asList("Bankomatas Gedimino (28.28 m)", "Gedimino vaistinė (53.85 m)", "Bankomatas Vokiečių (349.86 m)",
                "Parduotuvė Vokiečių (446.54 m)", "Katedros aikštė (494.97 m)", "Kavinė Pilies (526.12 m)",
                "Degalinė Žvėrynas (838.15 m)", "Žvėrynas (863.13 m)"), rows(a));
        OnZoomListener mapZoom = map.getOnZoomListener();

        // Picking row 1 draws both places, keeps them in view, leaves the map's zoom listener as
        // it was and puts the distance in the info panel.
        back(a, 1);
        assertEquals(2, shownPlaces());
        assertTrue(onMap(582100, 6061250) && onMap(582150, 6061230));
        assertSame(mapZoom, map.getOnZoomListener());
        assertEquals("Gedimino vaistinė (53.85 m)", text(main, R.id.place_title));
        assertEquals("Gedimino pr. 9", text(main, R.id.main_place));
    }

    @Test
    public void moduleSwitcherNearByPicksMainPlaceThroughSearchThenListsInKm() throws Exception {
        main.findViewById(R.id.module_switch_btn).performClick();
        ((ListView) popup().findViewById(R.id.list_menu)).performItemClick(null, 3, 0);
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.top_frame) instanceof NearBySearchFragment);
        assertEquals(View.GONE, main.findViewById(R.id.nearby_places_list).getVisibility());

        main.findViewById(R.id.main_place).performClick();
        NearBySearchActivity a = nearBy();
        // From the panel the main place is chosen through SearchActivity with type "near_by".
        assertEquals("near_by", search(a, "pilies g. 4", "Pilies g. 4"));
        // From 1000 m on, distances are shown in km with two decimals: 1382.9 m becomes "1.38 km".
        assertEquals(asList("Kavinė Pilies (42.43 m)", "Katedros aikštė (360.56 m)", "Gedimino vaistinė (504.88 m)",
                "Bankomatas Vokiečių (509.31 m)", "Parduotuvė Vokiečių (516.14 m)", "Bankomatas Gedimino (570.79 m)",
                "Degalinė Žvėrynas (1.38 km)", "Žvėrynas (1.41 km)"), rows(a));

        back(a, 6);
        assertEquals(2, shownPlaces());
        assertTrue(onMap(582650, 6061300) && onMap(581300, 6061000));
        assertEquals("Degalinė Žvėrynas (1.38 km)", text(main, R.id.place_title));
    }

    @Test
    public void typesFilterLayersAndNothingFoundOrFailedSearchEmptiesList() throws Exception {
        NearBySearchActivity a = fromInfoPanel("rotušės", "Rotušės a. 1");
        assertEquals(asList("Restoranas Rotušė (36.06 m)", "Laisvės alėja (860.23 m)", "Bankomatas Laisvės (903.55 m)",
                "Laisvės vaistinė (1.02 km)", "Parduotuvė Laisvės (1.26 km)"), rows(a));
        // The two arrays run in step; a null in found means that type has no place near, so the
        // list and the app's near-by places are both empty.
        int[] types = {R.id.pharmacy, R.id.bus_stops, R.id.gasstation, R.id.shops, R.id.place_to_eat, R.id.atm};
        String[] found = {"Laisvės vaistinė (1.02 km)", "Laisvės alėja (860.23 m)", null, "Parduotuvė Laisvės (1.26 km)",
                "Restoranas Rotušė (36.06 m)", "Bankomatas Laisvės (903.55 m)"};
        for (int i = 0; i < types.length; i++) {
            chooseType(a, types[i]);
            assertEquals(found[i] == null ? asList() : asList(found[i]), rows(a));
            assertEquals(found[i] == null, app.getNearByPlaces() == null);
        }

        // Pointing http.proxyPort at port 1 makes the search's request fail; the failed search
        // also ends in an empty list.
        System.setProperty("http.proxyPort", "1");
        try {
            chooseType(a, R.id.shops);
            assertEquals(asList(), rows(a));
        } finally {
            // MapServers.start() runs again whatever the outcome, before the other tests.
            MapServers.start();
        }
    }

    @Test
    public void panelTypeChangeSearchesAgainButSameTypeReusesList() throws Exception {
        back(fromInfoPanel("gedim", "Gedimino pr. 9"), -1);
        // Choosing a new type on the map panel shows its title and flags a fresh search for the
        // next list.
        chooseType(main, R.id.pharmacy);
        assertEquals(main.getString(R.string.pharmacy_title), text(main, R.id.near_by_type));
        main.findViewById(R.id.nearby_places_list).performClick();
        assertTrue(app.isDoNearBySearch());
        NearBySearchActivity a = nearBy();
        assertEquals(asList("Gedimino vaistinė (53.85 m)"), rows(a));
        back(a, -1);

        // Choosing the same type again leaves the flag off, and the list screen shows the rows it
        // already had.
        chooseType(main, R.id.pharmacy);
        main.findViewById(R.id.nearby_places_list).performClick();
        assertFalse(app.isDoNearBySearch());
        assertEquals(asList("Gedimino vaistinė (53.85 m)"), rows(nearBy()));
    }

    @Test
    public void pickedPlacesSearchNearByCentresOnItAndClearsEmptyListAndMap() throws Exception {
        back(fromInfoPanel("gedim", "Gedimino pr. 9"), 1);
        main.findViewById(R.id.search_near_by).performClick();
        NearBySearchActivity a = nearBy();
        assertEquals("Gedimino vaistinė", text(a, R.id.main_place));
        // The picked place is now the main place, so it lies 0 m from itself; the distance has no
        // leading zero.
        assertEquals("Gedimino vaistinė (.00 m)", rows(a).get(0));

        chooseType(a, R.id.atm);
        a.findViewById(R.id.nearby_clear).performClick();
        // Both texts concatenated must be empty, so neither field keeps a value after clearing.
        assertEquals("", text(a, R.id.main_place) + text(a, R.id.near_by_type));
        assertEquals(asList(), rows(a));
        assertNull(app.getMainNearByPlace());
        assertNull(app.getNearByType());

        a.findViewById(R.id.main_place).performClick();
        search(a, "gedim", "Gedimino pr. 9");
        // With a main place again but no type, all eight places return.
        assertEquals(8, rows(a).size());
        back(a, 1);
        // Clearing on the map screen removes the drawn places, the info panel and the main place,
        // hides the list button and drops the selection.
        main.findViewById(R.id.nearby_clear).performClick();
        idle();
        assertEquals(0, shownPlaces());
        assertNull(main.getFragmentManager().findFragmentById(R.id.info_frame));
        assertEquals("", text(main, R.id.main_place));
        assertEquals(View.GONE, main.findViewById(R.id.nearby_places_list).getVisibility());
        assertNull(app.getSelectedPlace());
    }

    @Test
    public void longPressInNearByModeOffersSearchNearThePressedPoint() throws Exception {
        main.startNearBySearch();
        idle();
        map.centerAt(new Point(582100, 6061250), false);
        map.performLongClick(map.getWidth() / 2f, map.getHeight() / 2f);
        // The long press first shows a progress dialog; the next dialog is the menu for the
        // pressed point.
        Wait.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("582100, 6061250 (Gedimino pr. 9)", shadowOf(dialog).getTitle());
        shadowOf(dialog).clickOnItem(0);
        // Choosing item 0 searches near the pressed point, so the nearest row is the same as from
        // Gedimino pr. 9's info panel.
        assertEquals("Bankomatas Gedimino (28.28 m)", rows(nearBy()).get(0));
    }
}

/*
 * Robolectric tests of place search from the map screen's bar and of the long press on the map.
 * Each test builds its own MainActivity with start(), against stub servers started once for the
 * class. The helpers chain openSearch, search, tap and tapAndBack, and back() hands the search
 * screen's result to the map screen through a Parcel. The tests check the candidate list, a stale
 * answer, the selected place's info and map position, the clear button, the framing of shapes and
 * requests that fail.
 */
package lt.norvedex.hnitbaltic.mapslt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import lt.norvedex.hnitbaltic.mapslt.models.Place;
import stubserver.MapServers;

/** Place search from the main screen's bar through SearchActivity, and the long press on the map. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {

    @BeforeClass
    public static void servers() throws Exception {
        MapServers.start();
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the bar's field and starts the SearchActivity it asked for. */
    static SearchActivity openSearch(MainActivity main) {
        main.findViewById(R.id.search_edit_text).performClick();
        // The search screen is built from the intent the bar's tap started for a result.
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * The index of the first place with that title, or -1 when there are no results or no such
     * title.
     */
    static int position(ListView list, String title) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (((Place) list.getAdapter().getItem(i)).getTitle().equals(title)) return i;
        return -1;
    }

    /** Opens the search screen, types word and waits for the candidate title. */
    static SearchActivity search(MainActivity main, String word, String title) throws Exception {
        SearchActivity search = openSearch(main);
        ((EditText) search.findViewById(R.id.search_view_edit_text)).setText(word);
        ListView list = (ListView) search.findViewById(R.id.result_list_view);
        // Waits until the title is among the candidates; the list may fill in several steps as
        // results arrive.
        Wait.until(() -> position(list, title) >= 0);
        return search;
    }

    static void tap(SearchActivity search, String title) {
        ListView list = (ListView) search.findViewById(R.id.result_list_view);
        list.performItemClick(null, position(list, title), 0);
    }

    static void pick(MainActivity main, String word, String title) throws Exception {
        tapAndBack(main, search(main, word, title), title);
    }

    static void tapAndBack(MainActivity main, SearchActivity search, String title) throws Exception {
        tap(search, title);
        // The search screen finishes itself after a tap, and its result intent is set by then;
        // back() needs it.
        Wait.until(search::isFinishing);
        back(main, search);
    }

    /** Hands the search screen's result back to the bar, parcelled as it crosses between activities. */
    static void back(MainActivity main, SearchActivity search) {
        Parcel parcel = Parcel.obtain();
        shadowOf(search).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The search screen's own result code is passed on, with the result intent rebuilt from
        // the Parcel, rewound to 0 before reading.
        shadowOf(main).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), Intent.CREATOR.createFromParcel(parcel));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        // Searches the whole window, so views outside the activity's content view are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static GraphicsLayer placeLayer(MainActivity main) {
        // Layer 2 is the one read as the selected place's graphics.
        return (GraphicsLayer) main.getMapFragment().getMap().getLayers()[2];
    }

    @Test
    public void searchListsCandidatesAndShowsTheTappedPlace() throws Exception {
        MainActivity main = start();
        SearchActivity search = search(main, "gedim", "Gedimino vaistinė");
        assertEquals("search", search.getIntent().getStringExtra("type"));
        ListView list = (ListView) search.findViewById(R.id.result_list_view);
        // Five candidates show; the third row carries the chemist's title and address.
        Wait.until(() -> list.getChildCount() == 5);
        assertEquals("Gedimino vaistinė", text(list.getChildAt(2), R.id.candidate_title));
        assertEquals("Gedimino pr. 11, Vilnius", text(list.getChildAt(2), R.id.candidate_address));
        EditText field = (EditText) search.findViewById(R.id.search_view_edit_text);
        List<Runnable> running = new ArrayList<Runnable>();
        // Search tasks are now only queued, not run, so both searches below are pending at once.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        field.setText("gedimi");
        field.setText("ge"); // the search for "gedimi" answers only after this
        // Running them after "ge" was typed must leave no list: the answer for "gedimi" is
        // dropped.
        running.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list.getAdapter());
        // null puts the normal executor back for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(null);
        field.setText("gedim");
        Wait.until(() -> position(list, "Gedimino vaistinė") >= 0);
        tapAndBack(main, search, "Gedimino vaistinė");

        assertEquals("Gedimino vaistinė", text(main, R.id.search_edit_text));
        assertEquals("Gedimino vaistinė", text(main, R.id.place_title));
        assertEquals("Gedimino pr. 11, Vilnius", text(main, R.id.place_address));
        assertEquals("Tel.: +37052000011", text(main, R.id.place_phone));
        assertEquals(View.VISIBLE, main.findViewById(R.id.info_link).getVisibility());
        MapView map = main.getMapFragment().getMap();
        assertEquals(1, placeLayer(main).getNumberOfGraphics());
        // The selected place is drawn alone, centred on its point at scale 20000, within 1.
        assertEquals(new Point(582150, 6061230), map.getCenter());
        assertEquals(20000, map.getScale(), 1);

        // Clearing empties the bar and the place layer and removes the info panel, so place_title
        // is no longer found.
        main.findViewById(R.id.floating_bar_clear_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(main, R.id.search_edit_text));
        assertEquals(0, placeLayer(main).getNumberOfGraphics());
        assertNull(main.findViewById(R.id.place_title));
    }

    @Test
    public void longPressOnTheMapSelectsTheNamedPoint() throws Exception {
        MainActivity main = start();
        MapView map = main.getMapFragment().getMap();
        map.centerAt(new Point(582100, 6061250), false);
        map.performLongClick(map.getWidth() / 2f, map.getHeight() / 2f);
        // The long press shows a dialog while the point's name is fetched; the test goes on once
        // it is no longer showing.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("582100, 6061250 (Gedimino pr. 9)", text(main, R.id.place_title));
        assertEquals("Gedimino pr. 9, Vilnius", text(main, R.id.place_address));
        assertEquals(1, placeLayer(main).getNumberOfGraphics());
        assertEquals(new Point(582100, 6061250), map.getCenter());
    }

    /** A polygon or a polyline is drawn as a shape and the map frames it, then zooms out one step. */
    @Test
    public void shapesAreDrawnAndFramed() throws Exception {
        MainActivity main = start();
        MapView map = main.getMapFragment().getMap();
        Envelope extent = new Envelope();
        pick(main, "Bernard", "Bernardinų sodas");
        assertEquals(1, placeLayer(main).getNumberOfGraphics());
        assertEquals(new Point(582900, 6061400), map.getCenter());
        map.getExtent().queryEnvelope(extent);
        // The map frames Bernardinų sodas so that its shorter side spans about 400 map units.
        assertEquals(400, Math.min(extent.getWidth(), extent.getHeight()), 1);

        pick(main, "prospekt", "Gedimino prospektas");
        assertEquals(1, placeLayer(main).getNumberOfGraphics());
        assertEquals(new Point(581750, 6061365), map.getCenter());
    }

    /** Details or a point's name that fail to come select nothing; the search screen stays open. */
    @Test
    public void failedRequestsSelectNothing() throws Exception {
        MainActivity main = start();
        MapsltApp app = (MapsltApp) main.getApplication();
        SearchActivity search = search(main, "gedim", "Gedimino prospektas");
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 and closing the socket gives a free port with nothing listening, so
        // requests through that proxy fail.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        // Tasks run at once on the calling thread, so each request has failed by the time the tap
        // or press returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            tap(search, "Gedimino prospektas");
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(search.isFinishing());
            assertNull(app.getSelectedPlace());

            MapView map = main.getMapFragment().getMap();
            // A long press at 10,10 whose name request fails shows no dialog, selects nothing and
            // leaves the bar empty.
            map.performLongClick(10, 10);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(app.getSelectedPlace());
            assertEquals("", text(main, R.id.search_edit_text));
        } finally {
            // The saved proxy port is restored even when an assert fails.
            System.setProperty("http.proxyPort", port);
        }
    }
}

package lt.norvedex.hnitbaltic.mapslt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import stubserver.MapServers;

/** The route tests' user steps: module switcher, long presses, SearchActivity picks, location fixes. */
abstract class RouteSteps {

    /**
     * a, map and app are set by open(); started is set by search() and read by finish().
     */
    MainActivity a;
    MapView map;
    MapsltApp app;
    IntentForResult started;

    /**
     * Runs once for the class, before any test builds MainActivity.
     */
    @BeforeClass
    public static void servers() throws Exception {
        MapServers.start();
    }

    /** Starts the app and, unless 0, picks the module switcher's entry (1 car, 2 bike). */
    void open(int module) {
        // setup() takes the activity through create, start and resume, so its views and map exist
        // on return.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = a.getMapFragment().getMap();
        app = (MapsltApp) a.getApplication();
        // With 0 the switcher is never opened and the app stays on its start module.
        if (module > 0) module(module);
    }

    /**
     * Clicks the switcher and picks the list entry at position module. Unlike open(), 0 here
     * really picks the first entry.
     */
    void module(int module) {
        a.findViewById(R.id.module_switch_btn).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_menu)).performItemClick(null, module, module);
        // Runs what the pick posted to the main looper, so the module's fragments are in place
        // before the next step.
        idle();
    }

    static void idle() {
        // Robolectric's paused main looper runs nothing until idled. This runs every task due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the map at x, y (LKS94). */
    void longPress(double x, double y) {
        // With the map centred on the point, a press at the view's centre maps back to exactly x,
        // y. The stub's toMapPoint gives center plus (w/2 - w/2) times the resolution, which is
        // the centre itself.
        map.centerAt(new Point(x, y), false);
        map.performLongClick(map.getWidth() / 2f, map.getHeight() / 2f);
    }

    /** Long-press in a route bar: the "A"/"B" dialog that follows. */
    AlertDialog press(double x, double y) throws Exception {
        // Cleared so the wait below can only see a dialog this press opened, not an earlier one.
        ShadowAlertDialog.reset();
        longPress(x, y);
        // A non-null list view marks the items dialog rather than any other alert.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void pick(double x, double y, int item) throws Exception {
        // In the tests item 0 sets the start (A) and item 1 the destination (B).
        shadowOf(press(x, y)).clickOnItem(item);
    }

    /** Long-press in place search, then the info panel's route link. */
    void routeToPlace(double x, double y) throws Exception {
        longPress(x, y);
        // The info panel only appears once the place search finishes, so this has to wait for it.
        Wait.until(() -> a.findViewById(R.id.route_to_place) != null);
        a.findViewById(R.id.route_to_place).performClick();
        idle();
    }

    /** Clicks a route field; in SearchActivity takes the first candidate for word (if given). */
    SearchActivity search(int field, String word) throws Exception {
        a.findViewById(field).performClick();
        // Kept so finish() can answer the same request and the result reaches the field that was
        // clicked.
        started = shadowOf(a).getNextStartedActivityForResult();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        // With no word the caller drives SearchActivity itself and then calls finish(s).
        if (word == null) return s;
        ((EditText) s.findViewById(R.id.search_view_edit_text)).setText(word);
        ListView list = (ListView) s.findViewById(R.id.result_list_view);
        // Candidates arrive off the main thread. Clicking before one exists would pick nothing.
        Wait.until(() -> list.getCount() > 0);
        list.performItemClick(null, 0, 0);
        return finish(s);
    }

    /** Waits for SearchActivity to end and hands its result back to the route bar. */
    SearchActivity finish(SearchActivity s) throws Exception {
        Wait.until(s::isFinishing);
        // Answering with the started intent lets Robolectric find the request code the activity
        // used.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        idle();
        return s;
    }

    LocationManager providers(boolean on) {
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched, since the location display listens to GPS and network
        // alike.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        return lm;
    }

    /** A GPS fix by Vilnius cathedral. */
    static void fix(LocationManager lm) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(54.6858);
        l.setLongitude(25.2877);
        // simulateLocation delivers the fix to the registered listeners. idle() then runs what
        // they posted.
        shadowOf(lm).simulateLocation(l);
        idle();
    }

    int graphics(int layer) {
        // layer indexes the map's layer array. Any layer that is not a GraphicsLayer throws
        // ClassCastException.
        return ((GraphicsLayer) map.getLayers()[layer]).getNumberOfGraphics();
    }

    /** Waits for the directions panel of a newly solved route (not old). */
    RouteDirectionsFragment panel(RouteDirectionsFragment old) throws Exception {
        // The identity check waits for a new panel after a re-solve. With old null, null == null
        // keeps looping until a panel exists.
        Wait.until(() -> a.getRouteDirectionsFragment() != old && a.getRouteDirectionsFragment().isResumed());
        return a.getRouteDirectionsFragment();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

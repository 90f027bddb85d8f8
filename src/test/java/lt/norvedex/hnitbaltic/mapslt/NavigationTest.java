/*
 * Navigation is tested by first solving a car route through the app's route points and the route
 * search mode, then choosing spinner entry 3 and feeding fixes through the shadow location
 * manager. The fix and idle helpers come from LocationTest. The checks cover the directions
 * panel's current segment, the bad-accuracy toasts, auto-pan modes and whether the route is solved
 * again from the fix. JUnit makes a new instance for each test, so a test may replace destination
 * before calling route without affecting the others.
 */
package lt.norvedex.hnitbaltic.mapslt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.MapView;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import lt.norvedex.hnitbaltic.mapslt.models.Place;
import lt.norvedex.hnitbaltic.mapslt.models.Route;
import stubserver.MapServers;

/**
 * Navigation (location spinner entry 3) along a car route from Žvėrynas (581250,6061100) to Pilies g. 4
 * (582650,6061300); the servers' stand-in gives it the directions depart, straight on, arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    MainActivity activity;
    MapsltApp app;
    MapView map;
    Spinner spinner;
    ShadowLocationManager lm;
    /**
     * Reset for each test, since every test runs on a new instance.
     * aShortLegInsideTheFixReachIsFound replaces it before route().
     */
    Place destination = place("Pilies g. 4", 582650, 6061300);

    /**
     * Runs once, before any test in this class builds an activity.
     */
    @BeforeClass
    public static void servers() throws Exception {
        MapServers.start();
    }

    static Place place(String title, double x, double y) {
        // Only the title and an LKS94 point are given; the other three arguments are null.
        return new Place(title, null, null, null, new MapGeometry(new Point(x, y), SpatialReference.create(3346)));
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (MapsltApp) activity.getApplication();
        map = activity.getMapFragment().getMap();
        spinner = (Spinner) activity.findViewById(R.id.location_spinner);
        lm = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    /** Route points set as the place screens do, then the car route screen solves the route. */
    void route() throws Exception {
        app.setRouteA(place("Žvėrynas", 581250, 6061100));
        app.setRouteB(destination);
        activity.setMode(MainActivity.Mode.CAR_ROUTE_SEARCH);
        // The directions panel exists and is resumed only once the route is solved and shown.
        Wait.until(() -> activity.getRouteDirectionsFragment() != null && activity.getRouteDirectionsFragment().isResumed());
    }

    void select(int position) {
        spinner.setSelection(position);
        LocationTest.idle();
    }

    void fixAt(double x, double y, float accuracy) {
        lm.simulateLocation(LocationTest.fix(LocationManager.GPS_PROVIDER, x, y, accuracy));
        LocationTest.idle();
    }

    @Test
    public void navigationFollowsDirectionsAndSolvesAgainOffRoute() throws Exception {
        // Entry 3 is hidden in the spinner's drop-down until a route exists.
        assertEquals(View.GONE, spinner.getAdapter().getDropDownView(3, null, spinner).getVisibility());
        route();
        assertEquals(View.VISIBLE, spinner.getAdapter().getDropDownView(3, null, spinner).getVisibility());
        // Map layer index 4 holds the route segments. They show at scale 5000 and are hidden while
        // navigating.
        GraphicsLayer segments = (GraphicsLayer) map.getLayers()[4];
        map.setScale(5000);
        LocationTest.idle();
        assertTrue(segments.isVisible());
        select(3);
        assertFalse(segments.isVisible());
        // Navigation switches the location display's auto-pan to NAVIGATION.
        assertEquals(LocationDisplayManager.AutoPanMode.NAVIGATION, map.getLocationDisplayManager().getAutoPanMode());

        // On the straight leg, the panel shows the next direction (arrive); the fix is too coarse to check the route.
        RouteDirectionsFragment panel = activity.getRouteDirectionsFragment();
        fixAt(581950, 6061200, 200);
        Wait.until(() -> panel.getCurentSegment() == 2);
        // A fix accurate only to 200 m still moves the panel on but shows bad_accuracy. The panel
        // instance is unchanged, so no new route was solved.
        assertEquals(activity.getString(R.string.bad_accuracy), ShadowToast.getTextOfLatestToast());
        assertSame(panel, activity.getRouteDirectionsFragment());

        // 104 m off the route with a fix accurate to 90 m: solved again from there to the same destination.
        Route first = app.getRoute();
        fixAt(581950, 6061305, 90);
        // Waits for both a new route object and its panel to be resumed. The route alone can
        // change before the panel is shown.
        Wait.until(() -> app.getRoute() != first && activity.getRouteDirectionsFragment().isResumed());
        Point start = (Point) app.getRoute().stopsPoints.getGraphics()[0].getGeometry();
        assertEquals(581950, start.getX(), 0.01);
        assertEquals(6061305, start.getY(), 0.01);
        // The new start is titled my_curr_place, and the destination is kept.
        assertEquals(activity.getString(R.string.my_curr_place), app.getRouteA().getTitle());
        assertEquals("Pilies g. 4", app.getRouteB().getTitle());
        // Solving again keeps the scale of 5000, and the segments stay hidden while navigating.
        assertEquals(5000, map.getScale(), 1e-6);
        assertFalse(segments.isVisible());
    }

    @Test
    public void movesUnderFiveMetresAreIgnoredUntilTheyAddUp() throws Exception {
        route();
        select(3);
        // Each fix that is handled shows one bad-accuracy toast, so the toast count counts handled
        // fixes. Distances are measured from the last fix handled, not the last one received. From
        // (581950,6061200), the fix (581953,6061203) is 4.24 m away and is ignored, while
        // (581958,6061200) is 8 m away and is handled.
        fixAt(581950, 6061200, 200);
        assertEquals(1, ShadowToast.shownToastCount());
        fixAt(581953, 6061203, 200);
        assertEquals(1, ShadowToast.shownToastCount());
        fixAt(581958, 6061200, 200);
        assertEquals(2, ShadowToast.shownToastCount());
        // 3 m from the last fix handled, at 581958, so it is ignored.
        fixAt(581961, 6061200, 200);
        assertEquals(2, ShadowToast.shownToastCount());
        fixAt(581964, 6061200, 200); // 6 m from the last fix handled
        assertEquals(3, ShadowToast.shownToastCount());
    }

    /** A leg shorter than the fix's 90 m reach lies wholly inside it, and is found all the same. */
    @Test
    public void aShortLegInsideTheFixReachIsFound() throws Exception {
        destination = place("Vytauto g. 1", 581330, 6061100);
        route();
        select(3);
        RouteDirectionsFragment panel = activity.getRouteDirectionsFragment();
        // The fix lies midway along the 80 m leg, 40 m from each end, and the panel moves to
        // segment 1.
        fixAt(581290, 6061100, 200);
        Wait.until(() -> panel.getCurentSegment() == 1);
    }

    /** Navigation left while a route is solved again: the new route ends the search, and later ones run. */
    @Test
    public void routeSolvedAgainAfterNavigationIsLeftEndsTheSearch() throws Exception {
        route();
        select(3);
        List<Runnable> solving = new ArrayList<Runnable>();
        // The executor is replaced by a list, so route solving is queued instead of run.
        ShadowPausedAsyncTask.overrideExecutor(solving::add);
        // The off-route fix queues a new solve, and navigation is left while it is still waiting.
        fixAt(581950, 6061305, 90);
        Wait.until(() -> !solving.isEmpty());
        select(1);
        // Real execution is restored before the queued work runs, so any task it starts also runs.
        ShadowPausedAsyncTask.overrideExecutor(null);
        solving.forEach(Runnable::run);
        // The progress dialog closing marks the queued solve as done.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        Route stored = app.getRoute();
        // Swapping the route still solves a new one, so the search left behind has not blocked
        // later ones.
        activity.findViewById(R.id.swap_route).performClick();
        Wait.until(() -> app.getRoute() != stored);
    }

    @Test
    public void panStopsAutoPanUntilTheNextFixButKeepsNavigation() throws Exception {
        route();
        select(3);
        LocationDisplayManager ldm = map.getLocationDisplayManager();
        LocationTest.touch(map, MotionEvent.ACTION_DOWN, 1, 100);
        LocationTest.touch(map, MotionEvent.ACTION_MOVE, 1, 150);
        LocationTest.touch(map, MotionEvent.ACTION_UP, 1, 150);
        // Panning keeps navigation chosen but turns auto-pan off.
        assertEquals(3, spinner.getSelectedItemPosition());
        assertEquals(LocationDisplayManager.AutoPanMode.OFF, ldm.getAutoPanMode());
        fixAt(581950, 6061200, 200);
        // The next fix turns auto-pan back to NAVIGATION, and the fix after that centres the map
        // on its x.
        assertEquals(LocationDisplayManager.AutoPanMode.NAVIGATION, ldm.getAutoPanMode());
        fixAt(582000, 6061210, 200);
        assertEquals(582000, map.getCenter().getX(), 0.01);
    }

    @Test
    public void clearingTheRouteLeavesNavigation() throws Exception {
        route();
        select(3);
        activity.findViewById(R.id.clear_route).performClick();
        LocationTest.idle();
        // Clearing the route drops the spinner back to show (1) and turns auto-pan off.
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(LocationDisplayManager.AutoPanMode.OFF, map.getLocationDisplayManager().getAutoPanMode());
        fixAt(581950, 6061200, 200);
        // No toast follows a coarse fix, because navigation has ended and the fix is no longer
        // checked against a route.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}

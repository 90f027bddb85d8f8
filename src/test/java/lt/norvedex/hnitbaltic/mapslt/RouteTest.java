/*
 * Drives the route bars end to end through RouteSteps: each test opens MainActivity on a module
 * and sets start and end by SearchActivity, the long-press A/B dialog, the current location or a
 * place's route link. It then waits for a new directions panel and checks the field texts, the
 * app's route state and the graphic counts in map layers 3 and 4, or what is left after a clear, a
 * cancel or a failure.
 */
package lt.norvedex.hnitbaltic.mapslt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.location.LocationManager;
import android.widget.Spinner;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Car and bike routes: points from SearchActivity or a long press, swap, clear, failure, route to a place. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest extends RouteSteps {

    /**
     * The route fields' texts for the two long-pressed points used below: the LKS94 x, y followed
     * by the address in brackets.
     */
    static final String A = "582100, 6061250 (Gedimino pr. 9)", B = "582650, 6061300 (Pilies g. 4)";

    /**
     * The fragment in top_frame, which tells whether the car or the bike route bar is shown.
     */
    Fragment top() {
        return a.getFragmentManager().findFragmentById(R.id.top_frame);
    }

    @Test
    public void carRoute() throws Exception {
        open(1);
        search(R.id.route_start_point, "Gedimino pr. 9");
        // Item 1 of the A/B dialog sets the destination; item 0, as bikeRoute shows, sets the
        // start.
        pick(582650, 6061300, 1);
        panel(null);
        assertTrue(top() instanceof CarRouteFragment);
        assertEquals(B, text(R.id.route_destination));
        assertEquals(3, graphics(3)); // the line, the start and the end markers
        // Layer 4 holds one graphic fewer than the route has directions.
        assertEquals(app.getRoute().directions.size() - 1, graphics(4));
        // 552 m, the straight distance between the points (550 m east, 50 m north), shows as 0.55
        // km.
        assertEquals("Atstumas: 0.55 km", text(R.id.route_length));
        assertEquals("Laikas: 1min.", text(R.id.route_time)); // 552 m at the car's 750 m a minute
    }

    @Test
    public void bikeRoute() throws Exception {
        open(2);
        pick(582100, 6061250, 0);
        pick(582650, 6061300, 1);
        panel(null);
        assertTrue(top() instanceof BikeRouteFragment);
        assertEquals(A, text(R.id.route_start_point));
        assertEquals(3, graphics(3));
        // 552 m at 250 m a minute is 2.2 minutes, shown as 2, so the minutes are not rounded up.
        assertEquals("Laikas: 2min.", text(R.id.route_time)); // at the bike's 250 m a minute
    }

    @Test
    public void currentPlaceStartSwapSolvesAgainAndClearEmptiesAll() throws Exception {
        open(1);
        LocationManager lm = providers(true);
        SearchActivity s = search(R.id.route_start_point, null);
        s.findViewById(R.id.use_current_place).performClick();
        fix(lm); // the map had no fix: the first one is taken
        finish(s);
        assertEquals(a.getString(R.string.my_curr_place), text(R.id.route_start_point));
        assertEquals(app.getCurrentLocation(), app.getRouteA().getLocation().getGeometry());
        search(R.id.route_destination, "Pilies g. 4");
        RouteDirectionsFragment first = panel(null);

        a.findViewById(R.id.swap_route).performClick();
        // Swapping solves again, so the wait is for a panel other than the first one.
        panel(first);
        assertEquals("Pilies g. 4" + a.getString(R.string.my_curr_place), text(R.id.route_start_point) + text(R.id.route_destination));
        assertEquals("Pilies g. 4", app.getRouteA().getTitle());
        assertEquals(app.getRouteA().getLocation().getGeometry(), app.getRoute().stopsPoints.getGraphics()[0].getGeometry());

        a.findViewById(R.id.clear_route).performClick();
        idle();
        assertEquals("", text(R.id.route_start_point) + text(R.id.route_destination));
        assertTrue(app.getRouteA() == null && app.getRouteB() == null && app.getRoute() == null);
        assertEquals(0, graphics(3) + graphics(4));
        assertNull(a.getFragmentManager().findFragmentById(R.id.info_frame));
        assertFalse(a.findViewById(R.id.route_actions).isShown());
    }

    @Test
    public void cancelledOrUnchangedPickDoesNotSolveAgain() throws Exception {
        open(1);
        pick(582100, 6061250, 0);
        search(R.id.route_destination, "Pilies g. 4");
        RouteDirectionsFragment shown = panel(null);
        // Forgets the dialogs shown so far, so the check below sees only ones opened by the two
        // later picks.
        ShadowDialog.reset();
        search(R.id.route_destination, "Pilies g. 4");
        SearchActivity s = search(R.id.route_start_point, null);
        s.findViewById(R.id.cancel_search).performClick();
        finish(s);
        assertNull(ShadowDialog.getLatestDialog()); // no route calculation started
        assertSame(shown, a.getRouteDirectionsFragment());
        assertEquals(A, text(R.id.route_start_point));
    }

    @Test
    public void failedRouteShowsErrorAndALaterRouteSolves() throws Exception {
        open(1);
        pick(582100, 6061250, 0);
        // The A/B dialog is opened while the proxy port still works, so only the route request
        // sent on clicking item 1 meets the closed port.
        AlertDialog dialog = press(582650, 6061300);
        String port = System.getProperty("http.proxyPort");
        // Binds a free port and closes it at once, giving a port number with nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try { // the route request alone goes to a closed port
            shadowOf(dialog).clickOnItem(1);
            Wait.until(() -> a.getString(R.string.error_on_route_calc).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The old port comes back even if the wait times out, so later requests use the
            // working proxy again.
            System.setProperty("http.proxyPort", port);
        }
        // The latest dialog, opened for the failed solve, is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.getRoute() == null && a.getRouteDirectionsFragment() == null);
        // Both points are still set, so swapping them solves again through the restored port.
        a.findViewById(R.id.swap_route).performClick();
        panel(null);
        assertEquals(3, graphics(3));
    }

    @Test
    public void routeToPlace() throws Exception {
        open(0);
        LocationManager lm = providers(true);
        routeToPlace(582650, 6061300);
        // With no fix yet, a toast says the current place is being looked for.
        assertEquals(a.getString(R.string.current_place_search), ShadowToast.getTextOfLatestToast());
        fix(lm); // no fix on the map yet: the first one that comes is the start
        panel(null);
        assertTrue(top() instanceof CarRouteFragment);
        assertEquals(a.getString(R.string.my_curr_place), text(R.id.route_start_point));
        assertEquals(B, text(R.id.route_destination));
        assertEquals(3, graphics(3));
    }

    @Test
    public void routeToPlaceWithLocationOffHasNoStartElseStartsAtDisplayedLocation() throws Exception {
        open(0);
        LocationManager lm = providers(false);
        routeToPlace(582650, 6061300);
        assertTrue(top() instanceof CarRouteFragment);
        // The start field is empty and the destination holds B, since location is off.
        assertEquals("" + B, text(R.id.route_start_point) + text(R.id.route_destination));
        assertEquals(0, graphics(3));

        // Entry 0 of the module switcher goes back to place search.
        module(0);
        providers(true);
        ((Spinner) a.findViewById(R.id.location_spinner)).setSelection(1);
        idle();
        fix(lm);
        routeToPlace(582650, 6061300);
        panel(null);
        // This time the start is the location already shown when the route link was pressed.
        assertEquals(app.getCurrentLocation(), app.getRouteA().getLocation().getGeometry());
    }
}

/*
 * Location display is tested by choosing spinner positions and feeding fixes through Robolectric's
 * shadow location manager, then checking the map's scale and centre in LKS94 units. fix turns an
 * LKS94 point into the longitude and latitude a Location holds. Each helper idles the main looper
 * so that listeners and posted work run before the asserts. The fields are rebuilt for every test
 * by start, so no test sees another's activity or map.
 */
package lt.norvedex.hnitbaltic.mapslt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import stubserver.MapServers;

/** The location spinner (0 off, 1 show, 2 follow) with fixes fed through Robolectric's location manager. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    MainActivity activity;
    MapView map;
    Spinner spinner;
    ShadowLocationManager lm;

    /**
     * Runs once, before any test in this class builds an activity.
     */
    @BeforeClass
    public static void servers() throws Exception {
        MapServers.start();
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = activity.getMapFragment().getMap();
        spinner = (Spinner) activity.findViewById(R.id.location_spinner);
        lm = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    /** A fix at an LKS94 (3346) point, given as WGS84 longitude/latitude. */
    static Location fix(String provider, double x, double y, float accuracy) {
        // Projects from 3346 to 4326, because Location takes WGS84 degrees. The asserts then
        // compare the map centre back in 3346 units.
        Point p = (Point) GeometryEngine.project(new Point(x, y), SpatialReference.create(3346), SpatialReference.create(4326));
        Location l = new Location(provider);
        l.setLongitude(p.getX());
        l.setLatitude(p.getY());
        l.setAccuracy(accuracy);
        // Both the wall clock and the elapsed realtime are stamped with now, giving each fix a
        // current age.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void select(int position) {
        spinner.setSelection(position);
        idle();
    }

    void fixAt(double x, double y) {
        // A GPS fix accurate to 10 m.
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, x, y, 10));
        idle();
    }

    /**
     * Builds one event with the given number of pointers. Pointer i sits at x + 100·i and y 100,
     * so two pointers at x 100 land at (100,100) and (200,100). The event is sent through
     * dispatchTouchEvent, so it takes the view's full touch path.
     */
    static void touch(MapView map, int action, int pointers, float x) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + 100 * i;
            coords[i].y = 100;
        }
        long t = SystemClock.uptimeMillis();
        // The trailing arguments are meta state, button state, x and y precision 1, device, edge
        // flags, source and flags, all 0.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    void assertCentre(double x, double y) {
        // The tolerance is 0.01 map units, that is, centimetres in LKS94.
        assertEquals(x, map.getCenter().getX(), 0.01);
        assertEquals(y, map.getCenter().getY(), 0.01);
    }

    @Test
    public void showZoomsOnceOnFirstFixFollowCentresAndPanDropsFollow() {
        select(1);
        fixAt(582100, 6061250);
        // The first fix in show mode zooms to scale 3000 and centres on it.
        assertEquals(3000, map.getScale(), 1e-6);
        assertCentre(582100, 6061250);
        map.setScale(20000);
        fixAt(582650, 6061300);
        // Later fixes in show mode neither rezoom nor recentre, so the manual scale of 20000 and
        // the old centre stay.
        assertEquals(20000, map.getScale(), 1e-6);
        assertCentre(582100, 6061250);

        select(2);
        fixAt(582300, 6060900);
        // Follow mode recentres on each fix.
        assertCentre(582300, 6060900);
        // A 50-pixel drag drops follow back to show (position 1), so the next fix no longer moves
        // the centre by more than 1 m.
        touch(map, MotionEvent.ACTION_DOWN, 1, 100);
        touch(map, MotionEvent.ACTION_MOVE, 1, 150);
        touch(map, MotionEvent.ACTION_UP, 1, 150);
        assertEquals(1, spinner.getSelectedItemPosition());
        fixAt(582100, 6061250);
        assertNotEquals(582100, map.getCenter().getX(), 1);
    }

    @Test
    public void bothProvidersOffAsksToOpenSettingsAndEnablingOneStartsLocation() {
        // Only GPS is switched off here. The test takes the network provider at its default as off
        // too.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        select(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.gps_disabled), shadowOf(dialog).getTitle());
        // Location is not started while the settings question is open.
        assertFalse(map.getLocationDisplayManager().isStarted());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getNextStartedActivity returns the intent the positive button sent, which opens the
        // location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Enabling GPS with follow still chosen starts location without a new selection, so the
        // next fix centres the map.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        fixAt(582300, 6060900);
        assertCentre(582300, 6060900);
    }

    @Test
    public void networkProviderAloneNeedsNoSettings() {
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        select(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A network fix with 500 m accuracy still gets the first-fix zoom, and no settings
        // question appears.
        lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 582100, 6061250, 500));
        idle();
        assertEquals(3000, map.getScale(), 1e-6);
    }

    @Test
    public void pinchDropsFollowToShow() {
        select(2);
        fixAt(582300, 6060900);
        touch(map, MotionEvent.ACTION_DOWN, 1, 100);
        // The pointer index goes in the action's upper bits: ACTION_POINTER_DOWN (5) | 1 << 8
        // gives 261, meaning the second finger touched down.
        touch(map, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100);
        assertEquals(1, spinner.getSelectedItemPosition());
    }

    @Test
    public void followDoesNotZoomAndOffStopsLocationAndRearmsTheZoom() {
        double scale = map.getScale();
        select(2);
        fixAt(582300, 6060900);
        // Follow keeps whatever scale the map had. Only show zooms on a first fix.
        assertEquals(scale, map.getScale(), 1e-6);
        select(1);
        fixAt(582100, 6061250);
        assertEquals(3000, map.getScale(), 1e-6);

        select(0);
        // Choosing off stops the location display, so the fix below leaves the centre at the last
        // shown point.
        assertFalse(map.getLocationDisplayManager().isStarted());
        map.setScale(20000);
        fixAt(582650, 6061300);
        assertCentre(582100, 6061250);
        select(1);
        fixAt(582650, 6061300);
        // Choosing show again after off zooms on the first fix once more.
        assertEquals(3000, map.getScale(), 1e-6);
        assertCentre(582650, 6061300);
    }
}

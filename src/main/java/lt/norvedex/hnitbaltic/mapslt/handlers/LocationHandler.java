/*
 * Drives the ArcGIS LocationDisplayManager of a MapView and forwards fixes to a LocationChanged
 * listener and to the shared MapsltApp. searchLocation starts a visible, auto-panning display with
 * custom symbols. getCurrentPlace tries a one-shot read and, if no point is ready, starts a hidden
 * display and waits for onLocationChanged. Each fix delivered there is projected from WGS84 to
 * LKS94, stored as the app's current location and passed to the listener. isLocationEnabled checks
 * that GPS or network location is on; when neither is, it shows a settings dialog and may register
 * with LocationManager so onProviderEnabled can restart tracking according to the handler type.
 */
package lt.norvedex.hnitbaltic.mapslt.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.symbol.PictureMarkerSymbol;

import lt.norvedex.hnitbaltic.mapslt.R;
import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;

/**
 * Class for GPS functionality
 *
 * Feature: Start, Search and Stop GPS tracking
 */
public class LocationHandler implements LocationListener {
    LocationChanged listener;

    /**
     * Interface for LocationHandler
     */
    public interface LocationChanged {
        void onLocationChanged(final Point mLocation);

        void onLocationChangedLoc(final Location loc);

        void onLocationModeChanged(final LocationDisplayManager.AutoPanMode mode);
    }

    // Minimum time interval between location updates, in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 min.

    // Minimum distance between location updates, in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 in here = 10m

    /**
     * Values for setLocationHandlerType. onProviderEnabled uses them to choose between
     * searchLocation and getCurrentPlace, and isLocationEnabled skips provider registration for
     * ROUTE_FROM_INFO.
     */
    public class LocationHandlerType {
        public static final String CURRENT_LOCATION = "current_location";
        public static final String ROUTE = "route";
        public static final String ROUTE_FROM_INFO = "route_from_info";
    }

    int zoomIn = 0;

    /**
     * Source and target references for projecting each fix in onLocationChanged.
     */
    final SpatialReference wgs = SpatialReference.create(4326);
    final SpatialReference lks = SpatialReference.create(3346);

    MapsltApp app;
    Activity activity;

    MapView map;
    LocationDisplayManager ldm;
    /**
     * Assigned only in isLocationEnabled, which both start methods call first. onProviderEnabled
     * relies on it already being set.
     */
    LocationManager locationManager;

    Point currentPoint;
    /**
     * Pan mode applied when tracking starts. It begins as OFF and changes only through setMode.
     */
    LocationDisplayManager.AutoPanMode mode = LocationDisplayManager.AutoPanMode.OFF;

    /**
     * Defaults to CURRENT_LOCATION, so onProviderEnabled calls searchLocation unless a route type
     * was set.
     */
    String type = LocationHandlerType.CURRENT_LOCATION;

    public LocationHandler(MapView map, LocationChanged listener, Activity activity) {
        this.map = map;
        this.activity = activity;
        this.listener = listener;

        app = (MapsltApp) activity.getApplication();

        ldm = map.getLocationDisplayManager();
        // With the listener cleared, no fixes reach onLocationChanged until a start method
        // registers this object.
        ldm.setLocationListener(null);
        ldm.setNavigationPointHeightFactor(0.3f);
    }

    public void setListener(LocationChanged listener) {
        this.listener = listener;
    }

    public void setLocationHandlerType(String type) {
        this.type = type;
    }

    /**
     * The listener is told before the display changes, so it must not be null. The map rotation is
     * reset to 0 even when ldm is null.
     */
    public void setMode(LocationDisplayManager.AutoPanMode mode) {
        this.mode = mode;
        this.listener.onLocationModeChanged(mode);
        if (ldm != null)
            ldm.setAutoPanMode(mode);
        map.setRotationAngle(0.0D);
    }

    /**
     * Returns without any callback if location is off or the display is already started. The
     * display runs just long enough to read a point. If none is ready, it restarts hidden (no
     * symbol, pings, accuracy circle or panning) with this as its listener, and the position
     * arrives later through onLocationChanged.
     */
    public void getCurrentPlace() {
        if (isLocationEnabled()) {
            if (!ldm.isStarted()) {
                ldm.start();
                Point p = ldm.getPoint();
                ldm.stop();

                if (p == null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.current_place_search), Toast.LENGTH_LONG).show();
                    ldm.setShowLocation(false);
                    ldm.setAutoPanMode(LocationDisplayManager.AutoPanMode.OFF);
                    ldm.setAccuracyCircleOn(false);
                    ldm.setShowPings(false);

                    ldm.start();
                    ldm.setLocationListener(this);
                } else {
                    // A ready point is stored and passed on as is, without the WGS84-to-LKS94
                    // projection applied in onLocationChanged.
                    app.setCurrentLocation(p);
                    listener.onLocationChanged(p);
                }
            }
        }
    }

    /**
     * Starts the visible tracking display; a call while it is already started does nothing. The
     * manager is fetched again from the map before starting. Symbol errors are printed but do not
     * stop tracking, and the pan mode and listener are set last.
     */
    public void searchLocation() {
        if (isLocationEnabled()) {
            if (!ldm.isStarted()) {
                ldm = map.getLocationDisplayManager();
                ldm.start();
                PictureMarkerSymbol locSymbol = new PictureMarkerSymbol(
                        this.activity,
                        this.activity.getResources().getDrawable(R.drawable.location_display));
                ldm.setShowLocation(true);
                ldm.setAccuracyCircleOn(true);
                ldm.setShowPings(true);
                try {
                    ldm.setDefaultSymbol(locSymbol);
                    ldm.setLocationAcquiringSymbol(locSymbol);
                    ldm.setPingSymbol(locSymbol);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ldm.setAutoPanMode(mode);
                ldm.setLocationListener(this);
            }
        }
    }

    public boolean isStarted() {
        return ldm != null ? ldm.isStarted() : false;
    }

    public LocationDisplayManager.AutoPanMode getCurrMode() {
        return mode;
    }

    @Override
    public void onLocationChanged(Location loc) {
        // A null location skips the update but still runs the pan-mode check below.
        if (loc != null) {
            // The Point takes longitude as x and latitude as y, the axis order the WGS84
            // projection expects.
            Point mLocation = new Point(loc.getLongitude(), loc.getLatitude());
            currentPoint = (Point) GeometryEngine.project(mLocation, wgs, lks);
            app.setCurrentLocation(currentPoint);
            listener.onLocationChanged(currentPoint);
            listener.onLocationChangedLoc(loc);
        }

        if (ldm != null) {
            // Navigation mode is put back whenever the display has dropped to OFF while the chosen
            // mode is NAVIGATION.
            if (ldm.getAutoPanMode() == LocationDisplayManager.AutoPanMode.OFF && mode == LocationDisplayManager.AutoPanMode.NAVIGATION) {
                ldm.setAutoPanMode(mode);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i("GetLocation", provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i("onProviderEnabled", provider);
        // Acts only when the display is not running. It drops the LocationManager updates
        // registered by isLocationEnabled, then restarts by type: CURRENT_LOCATION gets the
        // visible display, and ROUTE and ROUTE_FROM_INFO get the one-shot read.
        if (ldm == null || !ldm.isStarted()) {
            locationManager.removeUpdates(this);
            if (type.equals(LocationHandlerType.CURRENT_LOCATION)) {
                searchLocation();
            } else if (type.equals(LocationHandlerType.ROUTE) ||
                    type.equals(LocationHandlerType.ROUTE_FROM_INFO)) {
                getCurrentPlace();
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public void stopLocationListener() {
        if (ldm != null)
            ldm.stop();
    }

    public void pause() {
        if (ldm != null)
            ldm.pause();
    }

    public void resume() {
        if (ldm != null)
            ldm.resume();
    }

    public boolean isLocationEnabled() {
        // Refreshes the LocationManager field on every call. Returns true as soon as either GPS or
        // network location is on.
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            // For ROUTE_FROM_INFO this handler is not registered with LocationManager at all.
            if(!type.equals(LocationHandlerType.ROUTE_FROM_INFO)) {
                // Both providers use a 1-minute, 10-metre threshold. Registering while a provider
                // is off still lets onProviderEnabled fire when the user turns it on.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            }

            // The dialog offers a shortcut to the system location settings, and cancel simply
            // closes it. The method returns false right away without waiting for the user's
            // choice.
            new AlertDialog.Builder(activity).setTitle(
                    activity.getResources().getString(R.string.gps_disabled))
                    .setMessage(
                            activity.getResources().getString(R.string.app_need_location))
                    .setNegativeButton(activity.getResources().getString(R.string.cancel_string),
                            null)
                    .setPositiveButton(
                            activity.getResources().getString(R.string.go_to_settings),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.startActivity(new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            }).create().show();

            return false;
        }
        return true;
    }
}

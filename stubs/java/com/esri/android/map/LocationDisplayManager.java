// Stands in for the ArcGIS Runtime SDK's LocationDisplayManager: it takes fixes from Android's
// LocationManager (GPS and network providers), keeps the last one in the map's spatial reference, hands
// each to the app's LocationListener and keeps the map centred on it while auto-panning. The location
// symbol itself is not drawn.
package com.esri.android.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.symbol.MarkerSymbol;

public class LocationDisplayManager {

	public enum AutoPanMode {
		OFF, LOCATION, NAVIGATION, COMPASS
	}

	final MapView map;
	final LocationManager locationManager;
	final LocationListener fixes = this::onFix;
	LocationListener listener;
	AutoPanMode autoPanMode = AutoPanMode.OFF;
	boolean started;
	Point point;

	LocationDisplayManager(MapView map) {
		this.map = map;
		locationManager = (LocationManager) map.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void start() {
		started = true;
		resume();
	}

	public void stop() {
		pause();
		started = false;
	}

	public void pause() {
		locationManager.removeUpdates(fixes);
	}

	public void resume() {
		if (started) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, fixes);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, fixes);
		}
	}

	void onFix(Location location) {
		point = (Point) GeometryEngine.project(new Point(location.getLongitude(), location.getLatitude()),
				SpatialReference.create(4326), map.getSpatialReference());
		if (autoPanMode == AutoPanMode.LOCATION || autoPanMode == AutoPanMode.NAVIGATION)
			map.centerAt(point, true);
		if (listener != null)
			listener.onLocationChanged(location);
	}

	public boolean isStarted() {
		return started;
	}

	/** The last fix in the map's spatial reference, null before one. */
	public Point getPoint() {
		return point;
	}

	public void setLocationListener(LocationListener listener) {
		this.listener = listener;
	}

	public void setAutoPanMode(AutoPanMode mode) {
		autoPanMode = mode;
	}

	public AutoPanMode getAutoPanMode() {
		return autoPanMode;
	}

	// The display settings: there is no location symbol to draw.

	public void setShowLocation(boolean show) {
	}

	public void setAccuracyCircleOn(boolean on) {
	}

	public void setShowPings(boolean show) {
	}

	public void setDefaultSymbol(MarkerSymbol symbol) {
	}

	public void setLocationAcquiringSymbol(MarkerSymbol symbol) {
	}

	public void setPingSymbol(MarkerSymbol symbol) {
	}

	public void setNavigationPointHeightFactor(float factor) {
	}
}

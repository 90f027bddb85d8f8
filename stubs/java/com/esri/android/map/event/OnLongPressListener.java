// Stands in for the ArcGIS Runtime SDK's OnLongPressListener: MapView hands it a long press's screen
// coordinates.
package com.esri.android.map.event;

public interface OnLongPressListener {

	boolean onLongPress(float x, float y);
}

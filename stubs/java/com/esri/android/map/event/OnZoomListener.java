// Stands in for the ArcGIS Runtime SDK's OnZoomListener: MapView calls postAction after each zoom or
// scale change, with the zoom's pivot on the screen and its factor.
package com.esri.android.map.event;

public interface OnZoomListener {

	void preAction(float pivotX, float pivotY, double factor);

	void postAction(float pivotX, float pivotY, double factor);
}

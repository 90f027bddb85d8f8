// Stands in for the ArcGIS Runtime SDK's OnPanListener: MapView calls it while one finger drags the map.
package com.esri.android.map.event;

public interface OnPanListener {

	void prePointerMove(float fromX, float fromY, float toX, float toY);

	void postPointerMove(float fromX, float fromY, float toX, float toY);

	void prePointerUp(float fromX, float fromY, float toX, float toY);

	void postPointerUp(float fromX, float fromY, float toX, float toY);
}

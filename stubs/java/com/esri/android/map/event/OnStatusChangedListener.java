// Stands in for the ArcGIS Runtime SDK's OnStatusChangedListener: MapView reports INITIALIZED to it.
package com.esri.android.map.event;

public interface OnStatusChangedListener {

	enum STATUS {
		INITIALIZED
	}

	void onStatusChanged(Object source, STATUS status);
}

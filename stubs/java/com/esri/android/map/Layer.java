// Stands in for the ArcGIS Runtime SDK's Layer: a map layer that is shown or hidden (nothing is drawn).
package com.esri.android.map;

public class Layer {

	boolean visible = true;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
}

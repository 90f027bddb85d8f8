// Stands in for the ArcGIS Runtime SDK's ArcGISDynamicMapServiceLayer: it keeps its service URL (no map
// image is fetched).
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISDynamicMapServiceLayer extends Layer {

	final String url;

	public ArcGISDynamicMapServiceLayer(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}

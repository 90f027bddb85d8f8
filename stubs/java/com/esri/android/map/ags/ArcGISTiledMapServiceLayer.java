// Stands in for the ArcGIS Runtime SDK's ArcGISTiledMapServiceLayer: it keeps its service URL (no tile
// is fetched).
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISTiledMapServiceLayer extends Layer {

	final String url;

	public ArcGISTiledMapServiceLayer(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}

// Stands in for the ArcGIS Runtime SDK's IdentifyParameters: what IdentifyTask sends to a MapServer's
// identify.
package com.esri.core.tasks.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;

import java.util.Map;

public class IdentifyParameters {

	/** Layer modes, as the REST layers option names them: 0 top, 1 all, 2 visible. */
	static final String[] LAYER_MODES = {"top", "all", "visible"};

	int tolerance;
	int dpi;
	int[] layers;
	int layerMode;
	Geometry geometry;
	SpatialReference spatialReference;
	int mapHeight;
	int mapWidth;
	boolean returnGeometry;
	Map<String, String> layerDefs;
	Envelope mapExtent;

	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}

	public void setDPI(int dpi) {
		this.dpi = dpi;
	}

	public void setLayers(int[] layers) {
		this.layers = layers;
	}

	public void setLayerMode(int layerMode) {
		this.layerMode = layerMode;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	public void setMapHeight(int mapHeight) {
		this.mapHeight = mapHeight;
	}

	public void setMapWidth(int mapWidth) {
		this.mapWidth = mapWidth;
	}

	public void setReturnGeometry(boolean returnGeometry) {
		this.returnGeometry = returnGeometry;
	}

	/** Layer id to where-clause. */
	public void setLayerDefs(Map<String, String> layerDefs) {
		this.layerDefs = layerDefs;
	}

	public void setMapExtent(Envelope mapExtent) {
		this.mapExtent = mapExtent;
	}
}

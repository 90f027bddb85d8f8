// Stands in for the ArcGIS Runtime SDK's FeatureSet: the graphics a task returned.
package com.esri.core.map;

public class FeatureSet {

	Graphic[] graphics;

	public Graphic[] getGraphics() {
		return graphics;
	}

	public void setGraphics(Graphic[] graphics) {
		this.graphics = graphics;
	}
}

// Stands in for the ArcGIS Runtime SDK's com.esri.core.geometry.LinearUnit (esri-geometry-api has none).
package com.esri.core.geometry;

public class LinearUnit extends Unit {

	public interface Code {
		int METER = 9001;
	}

	LinearUnit(int code) {
		super(code);
	}
}

// Stands in for the ArcGIS Runtime SDK's com.esri.core.geometry.Unit (esri-geometry-api has none).
package com.esri.core.geometry;

public class Unit {

	/** The unit's well-known ID, e.g. 9001 for the metre. */
	final int code;

	Unit(int code) {
		this.code = code;
	}

	public static Unit create(int code) {
		return new LinearUnit(code);
	}
}

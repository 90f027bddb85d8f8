// Stands in for the ArcGIS Runtime SDK's IdentifyResult: one feature an identify found.
package com.esri.core.tasks.identify;

import com.esri.core.geometry.Geometry;

import java.util.Map;

public class IdentifyResult {

	final int layerId;
	final Map<String, Object> attributes;
	final Geometry geometry;

	IdentifyResult(int layerId, Map<String, Object> attributes, Geometry geometry) {
		this.layerId = layerId;
		this.attributes = attributes;
		this.geometry = geometry;
	}

	public int getLayerId() {
		return layerId;
	}

	/** The feature's attributes; the caller may add its own. */
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}
}

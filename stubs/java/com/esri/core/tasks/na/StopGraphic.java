// Stands in for the ArcGIS Runtime SDK's StopGraphic: a named stop of a route.
package com.esri.core.tasks.na;

import com.esri.core.geometry.Geometry;
import com.esri.core.map.Graphic;

public class StopGraphic extends Graphic {

	String name;

	public StopGraphic(Geometry geometry) {
		super(geometry, null);
	}

	public void setName(String name) {
		this.name = name;
	}
}

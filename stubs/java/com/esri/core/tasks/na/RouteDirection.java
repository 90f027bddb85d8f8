// Stands in for the ArcGIS Runtime SDK's RouteDirection: one step of a solved route's directions.
package com.esri.core.tasks.na;

import com.esri.core.geometry.Geometry;

import java.util.Date;

public class RouteDirection {

	Geometry geometry;
	String text;
	RouteManeuverType maneuver;
	/** In the unit the parameters asked for. */
	double length;
	double minutes;
	Date eta;

	public Geometry getGeometry() {
		return geometry;
	}

	public String getText() {
		return text;
	}

	public RouteManeuverType getManeuver() {
		return maneuver;
	}

	public double getLength() {
		return length;
	}

	public double getMinutes() {
		return minutes;
	}

	public Date getEta() {
		return eta;
	}
}

// Stands in for the ArcGIS Runtime SDK's Route: a solved route, its line and its directions.
package com.esri.core.tasks.na;

import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.List;

public class Route {

	final List<RouteDirection> routingDirections = new ArrayList<RouteDirection>();
	double totalKilometers;
	double totalMinutes;
	Graphic routeGraphic;

	public List<RouteDirection> getRoutingDirections() {
		return routingDirections;
	}

	public double getTotalKilometers() {
		return totalKilometers;
	}

	public double getTotalMinutes() {
		return totalMinutes;
	}

	public Graphic getRouteGraphic() {
		return routeGraphic;
	}
}

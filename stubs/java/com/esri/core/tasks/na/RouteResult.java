// Stands in for the ArcGIS Runtime SDK's RouteResult: the routes and the stops a solve returned.
package com.esri.core.tasks.na;

import com.esri.core.map.FeatureSet;

import java.util.ArrayList;
import java.util.List;

public class RouteResult {

	final List<Route> routes = new ArrayList<Route>();
	final FeatureSet stops = new FeatureSet();

	public List<Route> getRoutes() {
		return routes;
	}

	public FeatureSet getStops() {
		return stops;
	}
}

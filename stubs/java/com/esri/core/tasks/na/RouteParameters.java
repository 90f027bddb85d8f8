// Stands in for the ArcGIS Runtime SDK's RouteParameters: what RouteTask sends to an NAServer's solve.
package com.esri.core.tasks.na;

public class RouteParameters {

	NAFeaturesAsFeature stops;
	String directionsLanguage;
	boolean returnStops;
	/**
	 * These defaults are fixed here, while the SDK takes its defaults from the route service's own
	 * description.
	 */
	boolean returnDirections = true;
	NAOutputLine outputLines = NAOutputLine.TRUE_SHAPE;
	DirectionsLengthUnit directionsLengthUnit = DirectionsLengthUnit.METERS;

	public void setStops(NAFeaturesAsFeature stops) {
		this.stops = stops;
	}

	public void setDirectionsLanguage(String directionsLanguage) {
		this.directionsLanguage = directionsLanguage;
	}

	public void setReturnStops(boolean returnStops) {
		this.returnStops = returnStops;
	}

	public void setOutputLines(NAOutputLine outputLines) {
		this.outputLines = outputLines;
	}

	public void setDirectionsLengthUnit(DirectionsLengthUnit directionsLengthUnit) {
		this.directionsLengthUnit = directionsLengthUnit;
	}
}

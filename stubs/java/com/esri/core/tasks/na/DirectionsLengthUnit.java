// Stands in for the ArcGIS Runtime SDK's DirectionsLengthUnit: the unit of the directions' lengths.
package com.esri.core.tasks.na;

public enum DirectionsLengthUnit {
	METERS("esriNAUMeters");

	final String rest;

	DirectionsLengthUnit(String rest) {
		this.rest = rest;
	}
}

// Stands in for the ArcGIS Runtime SDK's NAOutputLine: the shape of the routes solve returns.
package com.esri.core.tasks.na;

public enum NAOutputLine {
	TRUE_SHAPE("esriNAOutputLineTrueShape");

	final String rest;

	NAOutputLine(String rest) {
		this.rest = rest;
	}
}

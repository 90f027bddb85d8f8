// Stands in for the ArcGIS Runtime SDK's RouteManeuverType: a direction's manoeuvre, named as ArcGIS REST
// names it (esriDMT...), which toString gives.
package com.esri.core.tasks.na;

public enum RouteManeuverType {
	Unknown, Stop, Straight, BearLeft, BearRight, TurnLeft, TurnRight, SharpLeft, SharpRight, UTurn, Ferry,
	Roundabout, HighwayMerge, HighwayExit, HighwayChange, ForkCenter, ForkLeft, ForkRight, Depart,
	EndOfFerry, RampRight, RampLeft, TurnLeftRight, TurnRightLeft, TurnRightRight, TurnLeftLeft;

	/** The type REST names, Unknown for one not listed. */
	static RouteManeuverType fromRest(String name) {
		for (RouteManeuverType type : values())
			if (type.toString().equals(name))
				return type;
		return Unknown;
	}

	@Override
	public String toString() {
		return "esriDMT" + name();
	}
}

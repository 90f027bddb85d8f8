package lt.norvedex.hnitbaltic.mapslt.models;

import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.na.RouteDirection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Route implements Serializable {
	private static final long serialVersionUID = 1L;

	/***
	 * Directions
	 */
	public final List<CustomRouteDirection> directions;


	/***
	 * Total distance in kilometers rounded to two decimal places
	 */
	public final double distance;

	/**
	 * Total time rounded to whole minutes
	 */
	public final double minutes;

	/**
	 * Graphic geometry of the route
	 */
	public final Graphic routeGraphic;

	/**
	 * Points for the graphic layer
	 */
	public final FeatureSet stopsPoints;

	/**
	 * Directions are copied in route order. Example: 12.3456 km becomes 1234.56, rounds to 1235,
	 * and is stored as 12.35. 41.6 minutes rounds to 42.
	 */
	public Route(com.esri.core.tasks.na.Route esriRoute, FeatureSet stops) {
		directions = new ArrayList<CustomRouteDirection>(esriRoute
				.getRoutingDirections().size());
		for (final RouteDirection esriDirection : esriRoute
				.getRoutingDirections()) {
			directions.add(new CustomRouteDirection(esriDirection));
		}
		distance = Math.round(esriRoute.getTotalKilometers() * 100.0) / 100.00;
		minutes = Math.round(esriRoute.getTotalMinutes());
		routeGraphic = esriRoute.getRouteGraphic();

		stopsPoints = stops;
	}
}

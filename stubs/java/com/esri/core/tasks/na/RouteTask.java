// Stands in for the ArcGIS Runtime SDK's RouteTask: ArcGIS REST's solve on an NAServer route layer, over
// HTTP.
package com.esri.core.tasks.na;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.Rest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteTask {

	final String url;

	RouteTask(String url) {
		this.url = url;
	}

	/** The app passes no credentials. */
	public static RouteTask createOnlineRouteTask(String url, Object credentials) {
		return new RouteTask(url);
	}

	public RouteParameters retrieveDefaultRouteTaskParameters() {
		// This makes no request to the service, unlike the SDK, which fetches the route layer's
		// description over the network to fill these defaults.
		return new RouteParameters();
	}

	/** GET url/solve; throws when the request fails or the server answers an error. */
	public RouteResult solve(RouteParameters params) throws Exception {
		JSONArray stops = new JSONArray();
		for (Graphic stop : params.stops.features)
			stops.put(new JSONObject().put("geometry", new JSONObject(GeometryEngine.geometryToJson(null, stop.getGeometry())))
					.put("attributes", new JSONObject().put("Name", ((StopGraphic) stop).name)));
		Map<String, String> q = new HashMap<String, String>();
		q.put("stops", new JSONObject().put("features", stops).toString());
		q.put("returnStops", Boolean.toString(params.returnStops));
		q.put("returnDirections", Boolean.toString(params.returnDirections));
		q.put("directionsLanguage", params.directionsLanguage);
		q.put("directionsLengthUnits", params.directionsLengthUnit.rest);
		q.put("outputLines", params.outputLines.rest);
		JSONObject answer = Rest.get(url + "/solve", q);

		RouteResult result = new RouteResult();
		JSONArray routes = answer.getJSONObject("routes").getJSONArray("features");
		for (int i = 0; i < routes.length(); i++) {
			Route route = new Route();
			route.routeGraphic = new Graphic(Rest.geometry(routes.getJSONObject(i).getJSONObject("geometry")), null);
			JSONObject directions = answer.getJSONArray("directions").getJSONObject(i);
			// Lengths come in the metres asked for, times in minutes.
			route.totalKilometers = directions.getJSONObject("summary").getDouble("totalLength") / 1000;
			route.totalMinutes = directions.getJSONObject("summary").getDouble("totalTime");
			JSONArray steps = directions.getJSONArray("features");
			for (int j = 0; j < steps.length(); j++) {
				JSONObject a = steps.getJSONObject(j).getJSONObject("attributes");
				RouteDirection step = new RouteDirection();
				step.geometry = Rest.geometry(steps.getJSONObject(j).getJSONObject("geometry"));
				step.text = a.getString("text");
				step.maneuver = RouteManeuverType.fromRest(a.getString("maneuverType"));
				step.length = a.getDouble("length");
				step.minutes = a.getDouble("time");
				step.eta = new Date(a.getLong("ETA"));
				route.routingDirections.add(step);
			}
			result.routes.add(route);
		}
		if (answer.has("stops")) {
			JSONArray features = answer.getJSONObject("stops").getJSONArray("features");
			Graphic[] graphics = new Graphic[features.length()];
			for (int i = 0; i < graphics.length; i++)
				graphics[i] = new Graphic(Rest.geometry(features.getJSONObject(i).getJSONObject("geometry")), null);
			result.stops.setGraphics(graphics);
		}
		return result;
	}
}

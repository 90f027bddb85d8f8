// Stands in for the ArcGIS Runtime SDK's IdentifyTask: ArcGIS REST's identify on a MapServer, over HTTP.
package com.esri.core.tasks.identify;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.tasks.Rest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdentifyTask {

	final String url;

	public IdentifyTask(String url) {
		this.url = url;
	}

	/** GET url/identify; throws when the request fails or the server answers an error. */
	public IdentifyResult[] execute(IdentifyParameters params) throws Exception {
		StringBuilder layers = new StringBuilder(IdentifyParameters.LAYER_MODES[params.layerMode]).append(':');
		for (int i = 0; i < params.layers.length; i++)
			layers.append(i > 0 ? "," : "").append(params.layers[i]);
		Map<String, String> q = new HashMap<String, String>();
		q.put("geometry", GeometryEngine.geometryToJson(params.spatialReference, params.geometry));
		q.put("geometryType", "esriGeometry" + params.geometry.getType());
		q.put("sr", Integer.toString(params.spatialReference.getID()));
		q.put("layers", layers.toString());
		q.put("layerDefs", new JSONObject(params.layerDefs).toString());
		q.put("tolerance", Integer.toString(params.tolerance));
		q.put("mapExtent", params.mapExtent.getXMin() + "," + params.mapExtent.getYMin() + ","
				+ params.mapExtent.getXMax() + "," + params.mapExtent.getYMax());
		q.put("imageDisplay", params.mapWidth + "," + params.mapHeight + "," + params.dpi);
		q.put("returnGeometry", Boolean.toString(params.returnGeometry));
		JSONArray results = Rest.get(url + "/identify", q).getJSONArray("results");
		IdentifyResult[] found = new IdentifyResult[results.length()];
		for (int i = 0; i < found.length; i++) {
			JSONObject r = results.getJSONObject(i);
			JSONObject a = r.getJSONObject("attributes");
			Map<String, Object> attributes = new LinkedHashMap<String, Object>();
			for (Iterator<String> keys = a.keys(); keys.hasNext();) {
				String key = keys.next();
				attributes.put(key, a.get(key));
			}
			// Only layerId, attributes and geometry are kept from each result. The layerName,
			// displayFieldName and value fields the server sends are dropped, though the SDK's
			// IdentifyResult returns them.
			found[i] = new IdentifyResult(r.getInt("layerId"), attributes,
					r.has("geometry") ? Rest.geometry(r.getJSONObject("geometry")) : null);
		}
		return found;
	}
}

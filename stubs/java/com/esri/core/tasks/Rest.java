// Stands in for the ArcGIS Runtime SDK's REST requests: what IdentifyTask and RouteTask share, a GET with
// URL-encoded parameters that reads the JSON answer, and the geometry JSON of its features.
package com.esri.core.tasks;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.json.JSONObject;

public class Rest {

	/** Throws when the request fails or the answer is an ArcGIS error. */
	public static JSONObject get(String url, Map<String, String> params) throws Exception {
		StringBuilder query = new StringBuilder("?f=json");
		for (Map.Entry<String, String> p : params.entrySet())
			query.append('&').append(p.getKey()).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
		HttpURLConnection con = (HttpURLConnection) new URL(url + query).openConnection();
		try (InputStream in = con.getInputStream()) {
			JSONObject answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			if (answer.has("error"))
				throw new Exception(answer.getJSONObject("error").optString("message"));
			return answer;
		} finally {
			con.disconnect();
		}
	}

	public static Geometry geometry(JSONObject json) throws Exception {
		return GeometryEngine.jsonToGeometry(new JsonFactory().createJsonParser(json.toString())).getGeometry();
	}
}

package lt.norvedex.hnitbaltic.mapslt.tasks;

import android.os.AsyncTask;

import org.json.JSONObject;

import lt.norvedex.hnitbaltic.mapslt.constants.TasksCfg;

/**
 * Asks the custom geocoder for the place at a point given as geometry JSON: an answer with
 * "attributes". A failed request gives an answer without "attributes".
 */
public class ReverseGeocodeTask extends AsyncTask<String, Void, JSONObject> {
    @Override
    protected JSONObject doInBackground(String... params) {
        // Uses GEOCODE_SERVER_CUSTOM, not GEOCODE_SERVER; the geometry JSON in params[0] is
        // URL-encoded as location.
        JSONObject res = JsonRequest.send(TasksCfg.GEOCODE_SERVER_CUSTOM + "/reverseGeocode", false, "location", params[0], "f", "json");
        // Empty object on failure, so callers only test for "attributes".
        return res != null ? res : new JSONObject();
    }
}

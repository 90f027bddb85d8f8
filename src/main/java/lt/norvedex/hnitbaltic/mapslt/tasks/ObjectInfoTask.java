package lt.norvedex.hnitbaltic.mapslt.tasks;

import android.os.AsyncTask;

import org.json.JSONObject;

import lt.norvedex.hnitbaltic.mapslt.constants.TasksCfg;

/**
 * Fetches the details of a search candidate, given its source and sourceId: an answer with
 * "feature" or with "location" and "attributes". A failed request gives an answer without them.
 */
public class ObjectInfoTask extends AsyncTask<String, Void, JSONObject> {
    @Override
    protected JSONObject doInBackground(String... params) {
        // params[0] goes out as source and params[1] as id.
        JSONObject res = JsonRequest.send(TasksCfg.OBJECT_INFO_URL, false, "source", params[0], "id", params[1], "f", "json");
        // An empty object in place of null, so callers test for "feature" or "location" only.
        return res != null ? res : new JSONObject();
    }
}

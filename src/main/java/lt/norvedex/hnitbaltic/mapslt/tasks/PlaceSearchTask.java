package lt.norvedex.hnitbaltic.mapslt.tasks;

import android.os.AsyncTask;

import org.json.JSONObject;

import lt.norvedex.hnitbaltic.mapslt.constants.TasksCfg;

/**
 * Asks the geocoder for the candidates matching a search word and hands its answer to the
 * listener. A failed request gives an answer without "candidates"; a cancelled search reports
 * nothing.
 */
public class PlaceSearchTask extends AsyncTask<String, Void, JSONObject> {
    public interface OnResult {
        public void onResult(JSONObject res);
    }

    /**
     * Set once in the constructor and called on the UI thread.
     */
    OnResult listener;

    public PlaceSearchTask(OnResult listener) {
        this.listener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject res = JsonRequest.send(TasksCfg.GEOCODE_SERVER + "/findAddressCandidates", false, "SingleLine", params[0], "f", "json");
        // Never null, so the listener checks for "candidates" rather than for null.
        return res != null ? res : new JSONObject();
    }

    @Override
    protected void onPostExecute(JSONObject res) {
        // AsyncTask skips onPostExecute for a cancelled task, so a cancelled search never reaches
        // the listener.
        listener.onResult(res);
    }
}

package lt.norvedex.hnitbaltic.mapslt.tasks;

import android.os.AsyncTask;

import org.json.JSONObject;

import lt.norvedex.hnitbaltic.mapslt.constants.TasksCfg;

/**
 * Posts the feedback form, given text, sender address and subject in that order, and returns the
 * JSON answer ("status" "OK" on success), or null when the request fails.
 */
public class MailTask extends AsyncTask<String, Void, JSONObject> {
    @Override
    protected JSONObject doInBackground(String... params) {
        // params map to the form fields text, email and subject in that order. Unlike the other
        // tasks, a failure stays null.
        return JsonRequest.send(TasksCfg.FEEDBACK_URL, true, "text", params[0], "email", params[1], "subject", params[2]);
    }
}

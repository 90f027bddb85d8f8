package lt.norvedex.hnitbaltic.mapslt.tasks;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Request code the tasks share: sends name/value pairs URL-encoded and reads the JSON answer.
 */
class JsonRequest {
    /**
     * GETs url with the pairs as its query, or POSTs them as a form when post is true; null when the
     * request fails or its answer is not a JSON object.
     */
    static JSONObject send(String url, boolean post, String... pairs) {
        HttpURLConnection con = null;
        try {
            StringBuilder query = new StringBuilder();
            // Pairs alternate name, value. Only values are URL-encoded, so names must already be
            // safe in a query. An odd count throws here and ends in null.
            for (int i = 0; i < pairs.length; i += 2)
                query.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            // A GET carries the query in the URL; a POST sends the same string as the body below.
            con = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
            if (post) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = con.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            // The "\\A" delimiter makes the whole body one token. An empty body yields "", which
            // JSONObject rejects, so the result is null.
            Scanner in = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
            return new JSONObject(in.hasNext() ? in.next() : "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on both the success and the null return.
            if (con != null)
                con.disconnect();
        }
    }
}

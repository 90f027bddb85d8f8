/*
 * Runs an identify request off the UI thread and turns its hits into Place objects sorted by
 * distance from a reference place. doInBackground sends only the first IdentifyParameters and
 * returns the raw results. onPostExecute then measures each hit against the reference place's
 * geometry and writes display attributes into the hit's attribute map. It builds a Place with
 * fields chosen by layer id and passes the sorted list to the OnResult listener.
 */
package lt.norvedex.hnitbaltic.mapslt.tasks;

import android.os.AsyncTask;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Polygon;
import com.esri.core.tasks.identify.IdentifyParameters;
import com.esri.core.tasks.identify.IdentifyResult;
import com.esri.core.tasks.identify.IdentifyTask;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import lt.norvedex.hnitbaltic.mapslt.constants.TasksCfg;
import lt.norvedex.hnitbaltic.mapslt.models.Place;

public class NearBySearchTask extends AsyncTask<IdentifyParameters, Void, IdentifyResult[]> {
    /**
     * Receives the places ordered nearest first, or null when there is nothing to show; it is
     * called from onPostExecute, so on the UI thread.
     */
    public interface OnResult {
        public void onResult(List<Place> places);
    }

    IdentifyTask task = new IdentifyTask("http://gis.example/maps_services/rest/services/CLIENT_ID/query_services/MapServer");
    HttpURLConnection con;
    OnResult listener;
    String searchType;
    Place place;
    Polygon extent;
    IdentifyResult[] identifyResults;

    public NearBySearchTask(OnResult listener, String searchType, Place place) {
        this.listener = listener;
        this.searchType = searchType;
        this.place = place;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected IdentifyResult[] doInBackground(IdentifyParameters... params) {
        // A task cancelled before it starts sends no request, and AsyncTask then calls onCancelled
        // instead of onPostExecute, so the listener hears nothing.
        if (isCancelled())
            return null;

        if (params != null && params.length > 0) {
            // Any parameter sets after the first are ignored.
            IdentifyParameters mParams = params[0];
            try {
                // When the request throws, identifyResults keeps whatever an earlier run stored and
                // that is returned.
                this.identifyResults = task.execute(mParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return identifyResults;
    }

    @Override
    protected void onPostExecute(IdentifyResult[] results) {
        List<Place> placeList = new ArrayList<Place>();
        Place p = null;
        // results is null when the identify request failed
        for (int i = 0; results != null && i < results.length; i++) {
            IdentifyResult item = results[i];
            Map<String, Object> attr = item.getAttributes();
            // Distance runs from the reference place's geometry to each hit's geometry in spatial
            // reference TasksCfg.SR_WKID_3346, in that reference's units, and the raw value is
            // also stored under "distance".
            Double distance = GeometryEngine.distance(place.getLocation().getGeometry(), item.getGeometry(), TasksCfg.SR_WKID_3346);
            attr.put("distance", distance);
            // "#.00" keeps two decimals and no leading zero, so 0.5 is shown as ".50", using the
            // default locale's decimal separator.
            DecimalFormat df = new DecimalFormat("#.00");
            Double distance2 = distance;
            String units = "m";
            // Only values above 1000 switch units: 2345.678 becomes 2.345678 and prints as "2.35
            // km", while exactly 1000 prints as "1000.00 m".
            if (distance > 1000) {
                distance2 /= 1000;
                units = "km";
            }
            String distanceTitle = df.format(distance2) + " " + units;
            attr.put("distanceTitle", distanceTitle);
            // Both info and address copy the Address attribute, and category is always blank.
            attr.put("info", attr.get("Address"));
            attr.put("category", "");
            attr.put("address", attr.get("Address"));

            MapGeometry g = new MapGeometry(item.getGeometry(), TasksCfg.SR_WKID_3346);
            // Layer ids are compared with the parsed TasksCfg strings, and each layer keeps its
            // title, subtitle and id under different keys, so every key read below must be present
            // because toString is called on it. For stops, the subtitle joins T_INFO and
            // T_DISTRICT with a comma.
            if (item.getLayerId() == Integer.parseInt(TasksCfg.BUSINESS_LAYER_ID)) {
                p = new Place(attr.get("Name").toString(), attr.get("Address").toString(), "near_by", attr.get("ID").toString(), attr, Integer.toString(item.getLayerId()), distance, g);
            } else if (item.getLayerId() == Integer.parseInt(TasksCfg.ATM_LAYER_ID)) {
                p = new Place(attr.get("Name").toString(), attr.get("Address").toString(), "near_by", attr.get("OBJ_ID").toString(), attr, Integer.toString(item.getLayerId()), distance, g);
            } else if (item.getLayerId() == Integer.parseInt(TasksCfg.STOPS_LAYER_ID)) {
                p = new Place(attr.get("T_TOPO_NAME").toString(), attr.get("T_INFO").toString() + ", " + attr.get("T_DISTRICT").toString(), "near_by", attr.get("externalID").toString(), attr, Integer.toString(item.getLayerId()), distance, g);
            }
            placeList.add(p);
        }

        // The list is sorted nearest first, and an empty list is reported as null, not as an empty
        // list.
        if (placeList.size() > 0) {
            Collections.sort(placeList, new CustomComparator());
            listener.onResult(placeList);
        } else
            listener.onResult(null);
    }

    /**
     * Sorts places by their boxed Double distance in ascending order, so getDistance must not
     * return null.
     */
    public class CustomComparator implements Comparator<Place> {
        @Override
        public int compare(Place lhs, Place rhs) {
            return lhs.getDistance().compareTo(rhs.getDistance());
        }
    }
}

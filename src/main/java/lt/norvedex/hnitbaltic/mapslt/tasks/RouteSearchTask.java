/*
 * Solves a driving route between two places on an online network-analysis service on a background
 * thread. doInBackground turns the first two places into named stops at the centres of their
 * geometry envelopes. It loads the service's default route parameters and overrides only the
 * stops, the Lithuanian directions, the returned stops, true-shape lines and metre units. It wraps
 * the first solved route and the returned stops in a Route, and returns null on any exception or
 * when no route comes back.
 */
package lt.norvedex.hnitbaltic.mapslt.tasks;

import android.os.AsyncTask;

import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.na.DirectionsLengthUnit;
import com.esri.core.tasks.na.NAFeaturesAsFeature;
import com.esri.core.tasks.na.NAOutputLine;
import com.esri.core.tasks.na.RouteParameters;
import com.esri.core.tasks.na.RouteResult;
import com.esri.core.tasks.na.RouteTask;
import com.esri.core.tasks.na.StopGraphic;

import java.net.HttpURLConnection;

import lt.norvedex.hnitbaltic.mapslt.models.Place;
import lt.norvedex.hnitbaltic.mapslt.models.Route;
import lt.norvedex.hnitbaltic.mapslt.util.GeometryUtils;

/**
 * Class that execute route search task and return route result
 */
public class RouteSearchTask extends AsyncTask<Place, Void, Route> {
    HttpURLConnection con;
    String url = "http://gis.example/maps_services/CLIENT_ID/routing/NAServer/Route";

    /**
     * Takes effect only if called before execute, because doInBackground reads url when it creates
     * the route task.
     */
    public void setUrl(String url){
        this.url = url;
    }

    @Override
    protected Route doInBackground(Place[] params) {
        Route result = null;
        // params must hold at least two places, used as origin and destination, and any further
        // places are ignored. Taking the envelope centre turns a line or polygon into a single
        // point stop.
        StopGraphic stopA = new StopGraphic(GeometryUtils.getCenter(params[0].getLocation().getGeometry()));
        stopA.setName(params[0].getTitle());
        StopGraphic stopB = new StopGraphic(GeometryUtils.getCenter(params[1].getLocation().getGeometry()));
        stopB.setName(params[1].getTitle());
        try {
            RouteTask routeTask = RouteTask.createOnlineRouteTask(url, null);
            // create RouteParameters
            NAFeaturesAsFeature naFeatures = new NAFeaturesAsFeature();
            naFeatures.setFeatures(new Graphic[]{stopA, stopB});
            // Starting from the server's defaults means every setting not overridden below keeps
            // the service's own value.
            RouteParameters routeParameters = routeTask.retrieveDefaultRouteTaskParameters();
            routeParameters.setStops(naFeatures);
            routeParameters.setDirectionsLanguage("lt");
            routeParameters.setReturnStops(true);
            routeParameters.setOutputLines(NAOutputLine.TRUE_SHAPE);
            routeParameters.setDirectionsLengthUnit(DirectionsLengthUnit.METERS);
            RouteResult arcgisRouteResult = routeTask.solve(routeParameters);
            FeatureSet stops = arcgisRouteResult.getStops();
            // Only the first route is kept, and the result stays null when the list is empty.
            if (arcgisRouteResult.getRoutes().size() > 0)
                result = new Route(arcgisRouteResult.getRoutes().get(0), stops);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

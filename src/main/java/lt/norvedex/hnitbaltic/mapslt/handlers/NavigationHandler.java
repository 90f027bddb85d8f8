/*
 * Tracks a moving point against a computed route by building a 90 m corridor polygon around the
 * route geometry and testing points against it on short-lived background threads.
 * checkIfWithinRoute reports a point that leaves the corridor, and segmentPositionByPoint finds
 * the first direction segment near a point. Both post their result through mHandler, so the
 * listener callbacks run on the Looper of the thread that created this object: onRouteRegenerate
 * receives a Place at the stray point, and onSegmentChanged receives a one-based segment number.
 * setNewRoute swaps in the route and directions and rebuilds the corridor.
 */
package lt.norvedex.hnitbaltic.mapslt.handlers;

import android.app.Activity;
import android.os.Handler;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.LinearUnit;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Unit;
import com.esri.core.map.Graphic;

import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.R;
import lt.norvedex.hnitbaltic.mapslt.constants.TasksCfg;
import lt.norvedex.hnitbaltic.mapslt.models.CustomRouteDirection;
import lt.norvedex.hnitbaltic.mapslt.models.Place;

public class NavigationHandler {

    Activity activity;
    List<CustomRouteDirection> directions;
    Graphic routeGraphic;
    Polygon routeGraphicBuffered;
    Point currentPoint;
    /**
     * Linear unit that makes the buffer distances of 90.0 mean meters in SR_WKID_3346.
     */
    Unit meter = Unit.create(LinearUnit.Code.METER);
    /**
     * Zero-based index into directions of the matched segment, with -1 meaning no match; worker
     * threads write it and updateRouteSegmentUI reads it.
     */
    int routeSegmentPosition = -1;
    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper, and posted
     * Runnables run there rather than on the worker threads.
     */
    final Handler mHandler = new Handler();


    public interface NavigationListener {
        public void onSegmentChanged(int position);

        public void onRouteRegenerate(Place newStartPlace);
    }

    NavigationListener listener;

    public NavigationHandler(Activity activity, List<CustomRouteDirection> directions,
                             NavigationListener listener, Graphic routeGraphic) {
        this.activity = activity;
        this.directions = directions;
        this.listener = listener;
        this.routeGraphic = routeGraphic;
        // The corridor reaches 90 m from the route line; any point inside it counts as still on
        // route.
        routeGraphicBuffered = GeometryEngine.buffer(routeGraphic.getGeometry(), TasksCfg.SR_WKID_3346, 90.0, meter);

    }


    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateResultsInUi();
        }

    };

    final Runnable updateRouteSegment = new Runnable() {
        public void run() {
            updateRouteSegmentUI();
        }
    };

    public void updateRouteSegmentUI() {
        // Shifts to one-based numbering: a match at index 0 reaches the listener as 1.
        listener.onSegmentChanged(routeSegmentPosition + 1);

    }

    public void setNewRoute(Graphic routeGraphic, List<CustomRouteDirection> directions) {
        this.routeGraphic = routeGraphic;
        this.directions = directions;
        // Rebuilt here because checkIfWithinRoute reads only routeGraphicBuffered and would
        // otherwise keep testing the old corridor.
        routeGraphicBuffered = GeometryEngine.buffer(routeGraphic.getGeometry(), TasksCfg.SR_WKID_3346, 90.0, meter);
    }

    public void segmentPositionByPoint(final Point p) {
        // Reset on the calling thread before the worker starts, so the first-match check in the
        // loop is not blocked by a previous search's index.
        routeSegmentPosition = -1;
        Thread t = new Thread() {
            public void run() {
                if (directions != null) {
                    // The point is widened to the same 90 m as the corridor so it meets segment
                    // lines it does not lie exactly on, and short ones wholly inside it.
                    Polygon pointArea = GeometryEngine.buffer(p, TasksCfg.SR_WKID_3346, 90.0, meter);
                    int index = 0;
                    for (CustomRouteDirection rd : directions) {
                        if (GeometryEngine.intersects(pointArea, rd.geometry, TasksCfg.SR_WKID_3346)) {
                            // Keeps the first segment met in list order; later matches are
                            // ignored.
                            if (routeSegmentPosition == -1) {
                                routeSegmentPosition = index;
                            }
                        }
                        index++;
                    }
                    // With no segment met nothing is posted and the listener keeps its last
                    // position.
                    if (routeSegmentPosition > -1) {
                        mHandler.post(updateRouteSegment);
                    }
                }
            }
        };

        t.start();
    }

    public void checkIfWithinRoute(final Point p) {
        Thread t = new Thread() {
            public void run() {
                if (routeGraphicBuffered != null) {
                    // Only a point outside the corridor triggers a callback; a point inside posts
                    // nothing.
                    if (!GeometryEngine.within(p, routeGraphicBuffered, TasksCfg.SR_WKID_3346)) {
                        // Stored before posting because updateResultsInUi takes the position from
                        // this field, not from a parameter.
                        currentPoint = p;
                        System.out.println("Not within route !!!");
                        mHandler.post(mUpdateResults);
                    }
                } else {
                    System.out.println("No buffered graphic");
                }
            }
        };

        t.start();
    }

    private void updateResultsInUi() {
        // Builds the new start Place from the current-place string resource and the stray point in
        // SR_WKID_3346, leaving the other three fields null.
        Place place = new Place(activity.getResources().getString(R.string.my_curr_place), null, null, null, new MapGeometry(currentPoint, TasksCfg.SR_WKID_3346));
        listener.onRouteRegenerate(place);
    }


}

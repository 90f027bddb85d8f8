/*
 * Records a place in the history table the first time it is opened. addToHistory reduces the
 * geometry to a single point the same way the favorites handler does, builds an x_y key from the
 * truncated coordinates, and stores the search word that led to the place. It inserts a row only
 * when no row with the same source id and key exists, so a repeat visit keeps the first entry and
 * its search word unchanged. Each call opens and closes its own DBAdapter.
 */
package lt.norvedex.hnitbaltic.mapslt.handlers;

import android.content.Context;
import android.database.Cursor;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lt.norvedex.hnitbaltic.mapslt.constants.CategoryTypes;
import lt.norvedex.hnitbaltic.mapslt.constants.DbFields;
import lt.norvedex.hnitbaltic.mapslt.models.Place;
import lt.norvedex.hnitbaltic.mapslt.storage.DBAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for db history handling
 */
public class HistoryStorageHandler {

    private Context context;

    public HistoryStorageHandler(Context context)
    {
        this.context = context;
    }

    public void addToHistory(Place place, String searchWord)
    {
        DBAdapter db = new DBAdapter(context);
        db.open();
        // A point is used as is, a polygon becomes its LKS94 label point, and a polyline becomes
        // its vertex at index pointCount / 2.
        Point p = null;
        if(place.getLocation().getGeometry().getType() == Geometry.Type.Point)
        {
            p = (Point)place.getLocation().getGeometry();
        }
        else if(place.getLocation().getGeometry().getType() == Geometry.Type.Polygon)
        {
            Polygon pol = (Polygon)place.getLocation().getGeometry();
            p = GeometryEngine.getLabelPointForPolygon(pol, SpatialReference.create(3346));
        }
        else if(place.getLocation().getGeometry().getType() == Geometry.Type.Polyline)
        {
            Polyline pol = (Polyline)place.getLocation().getGeometry();
            p = pol.getPoint(pol.getPointCount() / 2);
        }

        String x = Integer.toString((int)p.getX());
        String y = Integer.toString((int)p.getY());

        // For example, 582345.7 and 6061234.2 give "582345_6061234", the same key the favorites
        // handler builds for the same geometry.
        String custom_id = x+"_"+y;

        // The source id comes from the "sourceId" attribute entry, and title and source below are
        // also read from the attribute map instead of through getters.
        Cursor record = db.getHistoryRecord(place.getAttribute("sourceId").toString(), custom_id);

        // If a row already exists, the place was recorded before and nothing is updated.
        if(place != null && record.getCount() <= 0)
        {
            String extraInfo = null;
            JSONObject extra = getExtraInfo(place.getAttribute(DbFields.CATEGORY).toString(), place.getAttributes());
            if(extra != null)
                extraInfo = extra.toString();

            String g = GeometryEngine.geometryToJson(
                    place.getLocation().getSpatialReference(),
                    place.getLocation().getGeometry());

            // The search word goes in after the coordinates. extraInfo is "{}" for places that are
            // not BUSINESS.
            db.insertHistoryRecord(
                    place.getAttribute("sourceId").toString(),
                    custom_id,
                    place.getAttribute("source").toString(),
                    x,
                    y,
                    searchWord,
                    place.getAttribute(DbFields.TITLE).toString(),
                    place.getAttribute(DbFields.INFO).toString(),
                    extraInfo,
                    place.getAttribute(DbFields.CATEGORY).toString(), g,
                    place.getAttribute(DbFields.ADDRESS).toString());
        }
        record.close();

        db.close();
    }

    public boolean deleteFromHistory(int id)
    {
        return true;
    }

    public Place getFromHistory(int id)
    {
        return null;
    }

    public List<Place> getAll()
    {
        return new ArrayList<>();
    }

    /**
     * Same rule as in FavoriteStorageHandler: url and phone only for BUSINESS, an empty object
     * otherwise, never null.
     */
    public JSONObject getExtraInfo(String category, Map<String, Object> attrs)
    {
        JSONObject extra = new JSONObject();
        if(category.equals(CategoryTypes.BUSINESS)) {
            try {
                extra.put("url", attrs.get("url").toString());
                extra.put("phone", attrs.get("phone").toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return extra;
    }
}

/*
 * Toggles a place in the favorites table. addToFavorite reduces the place's geometry to one point,
 * builds a key from that point's whole-number coordinates, and looks up a row by source id and
 * that key. With no match it inserts the place with its extra info and its geometry as JSON, then
 * reports through onAddComplete. With a match it deletes a row and reports through
 * onRemoveComplete. Each call opens its own DBAdapter and closes it before returning.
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
 * Class for adding/removing to favorite
 */
public class FavoriteStorageHandler {
    private onAddToFavoriteListener listener;
    private Context context;

    public FavoriteStorageHandler(Context context, onAddToFavoriteListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    public void addToFavorite(Place place)
    {
        DBAdapter db = new DBAdapter(context);
        db.open();

        // A point is used as is, a polygon gives its label point in LKS94 (3346), and a polyline
        // gives its middle vertex. For example, 5 vertices give index 2, and 4 vertices also give
        // index 2. Only these three geometry types are handled.
        Point p = null;
        if(place.getLocation().getGeometry().getType() == Geometry.Type.Point)
            p = (Point)place.getLocation().getGeometry();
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

        // The cast truncates toward zero, so x 582345.7 and y 6061234.2 become "582345" and
        // "6061234", and custom_id becomes "582345_6061234". Places inside the same whole unit
        // share a key.
        String x = Integer.toString((int)p.getX());
        String y = Integer.toString((int) p.getY());

        String custom_id = x + "_" + y;

        // A row counts as present only when both the source id and the key match. A match switches
        // this call from adding to removing.
        Cursor record = db.getFavoriteRecord(place.getSourceId(), custom_id);

        long id = 0;
        if(place != null) {
            if (record.getCount() <= 0) {
                try {
                    String extraInfo = null;
                    // getExtraInfo never returns null, so extraInfo is always a JSON string, "{}"
                    // for places that are not BUSINESS.
                    JSONObject extra = getExtraInfo(place.getAttribute(DbFields.CATEGORY).toString(), place.getAttributes());
                    if (extra != null)
                        extraInfo = extra.toString();

                    String g = GeometryEngine.geometryToJson(
                            place.getLocation().getSpatialReference(),
                            place.getLocation().getGeometry());

                    // x and y are stored as the same truncated strings used in custom_id, so the
                    // key can be rebuilt from the stored coordinates.
                    id = db.insertFavoriteRecord(
                            place.getSourceId(),
                            custom_id,
                            place.getSource(),
                            x,
                            y,
                            place.getTitle(),
                            place.getAttribute(DbFields.INFO).toString(),
                            extraInfo,
                            place.getAttribute(DbFields.CATEGORY).toString(), g,
                            place.getAttribute(DbFields.ADDRESS).toString());

                    listener.onAddComplete(true, id);
                } catch (Exception e) {
                    // Any exception while building or inserting the record is reported as a failed
                    // add. id is still 0 unless the insert had already returned.
                    listener.onAddComplete(false, id);
                }
            } else {
                // Remove from favorites
                if (place.getAttribute("storageID") != null && !"history".equals(place.getAttribute("storageType"))) {
                    // remove specific record (a place opened from history carries its history row's id)
                    boolean success = db.deleteFavoriteRecord(Integer.parseInt(place.getAttribute("storageID").toString()));
                    listener.onRemoveComplete(success);
                } else {
                    // remove record by custom id (make sure it's the same custom id, which is used for adding item to the storage - placex_placey)
                    boolean success = db.deleteFavoriteRecordByCustomId(custom_id);
                    listener.onRemoveComplete(success);
                }
            }
        }
        // The cursor and the database are closed on both the add path and the remove path, after
        // the listener has been called.
        record.close();

        db.close();
    }

    public List<Place> getAll()
    {
        DBAdapter db = new DBAdapter(context);
        db.open();

        List<Place> list = new ArrayList<>();

        // The database is opened and closed around this single read, and the list DBAdapter builds
        // is returned as is.
        list = db.getAllFavorite();

        db.close();
        return list;
    }

    /**
     * Returns an object for every category. For BUSINESS it holds the url and phone attributes as
     * strings; for any other category it stays empty. A JSONException is printed, and the partly
     * filled object is still returned.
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

    /**
     * Receives addToFavorite's results: onAddComplete with the new row id (0 on failure), or
     * onRemoveComplete with the delete result.
     */
    public interface onAddToFavoriteListener
    {
        void onAddComplete(boolean success, long id);
        void onRemoveComplete(boolean success);
    }
}

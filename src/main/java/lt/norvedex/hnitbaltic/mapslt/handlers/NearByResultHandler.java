/*
 * Runs a nearby-places search around one chosen place and lists what it finds. doNearBySearch
 * builds IdentifyParameters from a 1500 m buffer around the place, the size, extent and spatial
 * reference of the app's map, and per-layer filters chosen by the app's nearby type. It then
 * cancels any live NearBySearchTask and starts a new one with this object as its callback.
 * onResult stores the places in the app and fills the ListView through a CandidatesAdapter, or
 * clears both when nothing came back, and always hides the progress bar. Tapping a row passes that
 * row's Place to OnPlaceSelected, and clear() resets the list, the stored places and any running
 * task.
 */
package lt.norvedex.hnitbaltic.mapslt.handlers;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.LinearUnit;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Unit;
import com.esri.core.tasks.identify.IdentifyParameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lt.norvedex.hnitbaltic.mapslt.R;
import lt.norvedex.hnitbaltic.mapslt.adapters.CandidatesAdapter;
import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import lt.norvedex.hnitbaltic.mapslt.constants.TasksCfg;
import lt.norvedex.hnitbaltic.mapslt.models.Place;
import lt.norvedex.hnitbaltic.mapslt.tasks.NearBySearchTask;

public class NearByResultHandler implements NearBySearchTask.OnResult {


    public interface OnPlaceSelected {
        public void onPlaceSelected(Place place);
    }

    Activity activity;
    View root_view;
    MapsltApp app;
    /**
     * Rebuilt from scratch on every search, so filters from an earlier type never carry over.
     */
    IdentifyParameters params = null;
    NearBySearchTask nearBySearchTask;
    Place mainPlace;
    Unit meter = Unit.create(LinearUnit.Code.METER);
    OnPlaceSelected listener;
    ListView nearByListView;
    CandidatesAdapter candidatesAdapter;
    ProgressBar progressBar;

    public NearByResultHandler(Activity activity, View root_view, MapsltApp app, final OnPlaceSelected listener) {
        this.activity = activity;
        this.root_view = root_view;
        this.app = app;
        this.listener = listener;
        nearByListView = (ListView) root_view.findViewById(R.id.result_list_view);
        nearByListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the adapter most recently set by loadCandidates, which
                // is the adapter the list is showing.
                Place selected = candidatesAdapter.getItem(position);
                listener.onPlaceSelected(selected);
            }
        });
        progressBar = (ProgressBar) root_view.findViewById(R.id.search_progress);

    }


    /**
     * Shows the spinner first; onResult or clear is what hides it again.
     */
    public void doNearBySearch(Place place) {
        mainPlace = place;
        showProgressBar();
        // Asks any earlier task that is not yet cancelled to stop before a new search replaces it.
        if (nearBySearchTask != null && !nearBySearchTask.isCancelled()) {
            nearBySearchTask.cancel(true);
        }
        params = new IdentifyParameters();
        params.setTolerance(1);
        params.setDPI(98);
        params.setLayers(TasksCfg.NEAR_BY_LAYERS);
        params.setLayerMode(1);


        // The search area is a 1500 m buffer around the place's point, expressed in SR_WKID_3346.
        Polygon identifyPolygon = GeometryEngine.buffer(place.getLocation().getGeometry(), TasksCfg.SR_WKID_3346, 1500.0, meter);

        params.setGeometry(identifyPolygon);
        // Spatial reference, map height, width and extent all come from the live map at call time,
        // so the map must already be laid out.
        params.setSpatialReference(app.getMapFragment().getMap().getSpatialReference());
        params.setMapHeight(app.getMapFragment().getMap().getHeight());
        params.setMapWidth(app.getMapFragment().getMap().getWidth());
        params.setReturnGeometry(true);
        String searchType = app.getNearByType();

        // Keys are layer ids as strings and values are SQL where clauses: "1<>1" matches no rows
        // and so hides a layer, while "1=1" returns every row of it. Each recognised type sets all
        // three layers; a type that matches none of the six titles leaves the map empty, and no
        // layer filter is applied.
        Map<String, String> def = new HashMap<String, String>();

        if (searchType != null) {
            // The type is matched by its displayed title, so it must equal one of these string
            // resources exactly.
            if (searchType.equals(activity.getResources().getString(R.string.pharmacy_title))) {
                def.put("1", "classID=11"); //POI
                def.put("0", "1<>1"); //POL
                def.put("3", "1<>1"); //Bus
            } else if (searchType.equals(activity.getResources().getString(R.string.bus_stops_title))) {
                def.put("3", "1=1"); //Bus
                def.put("1", "1<>1"); //POI
                def.put("0", "1<>1"); //POL
            } else if (searchType.equals(activity.getResources().getString(R.string.gasstation_title))) {
                def.put("1", "classID=4");
                def.put("3", "1<>1"); //Bus
                def.put("0", "1<>1"); //POL
            } else if (searchType.equals(activity.getResources().getString(R.string.shops_title))) {
                def.put("1", "classID=21");
                def.put("3", "1<>1"); //Bus
                def.put("0", "1<>1"); //POL
            } else if (searchType.equals(activity.getResources().getString(R.string.place_to_eat_title))) {
                def.put("1", "classID=12");
                def.put("3", "1<>1"); //Bus
                def.put("0", "1<>1"); //POL
            } else if (searchType.equals(activity.getResources().getString(R.string.atm_title))) {
                def.put("1", "1<>1");
                def.put("3", "1<>1"); //Bus
                def.put("0", "1=1"); //POL
            }
        } else {
            // With no type chosen, layer 1 is limited to the four class ids the per-type branches
            // use, and layers 3 and 0 are returned unfiltered.
            def.put("1", "classID in (4,11,21,12)");
            def.put("3", "1=1"); //Search for bus stops
            def.put("0", "1=1"); //Search for atm stops
        }


        params.setLayerDefs(def);
        Envelope env = new Envelope();
        // Copies the map's current visible extent into env.
        app.getMapFragment().getMap().getExtent().queryEnvelope(env);
        params.setMapExtent(env);
        if (nearBySearchTask != null && !nearBySearchTask.isCancelled()) {
            nearBySearchTask.cancel(true);
        }
        // The task receives the type and the centre place together with this handler, and reports
        // back through onResult.
        nearBySearchTask = new NearBySearchTask(this, app.getNearByType(), mainPlace);
        nearBySearchTask.execute(params);
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResult(List<Place> placeList) {
        // A null list and an empty list are treated alike: stored places are cleared and the list
        // is emptied.
        if (placeList != null && placeList.size() > 0) {
            app.setNearByPlaces(placeList);
            loadCandidates(placeList);
        } else {
            app.setNearByPlaces(null);
            nearByListView.setAdapter(null);
        }
        hideProgressBar();
    }

    /**
     * Resets the same state that an empty result would, and also stops any search still in flight.
     */
    public void clear() {
        app.setNearByPlaces(null);
        nearByListView.setAdapter(null);
        if (nearBySearchTask != null && !nearBySearchTask.isCancelled()) {
            nearBySearchTask.cancel(true);
        }
        hideProgressBar();
    }


    /**
     * A new adapter is built for each result list, and row clicks resolve against it.
     */
    public void loadCandidates(List<Place> placeList) {
        candidatesAdapter = new CandidatesAdapter(placeList);
        nearByListView.setAdapter(candidatesAdapter);
    }


}

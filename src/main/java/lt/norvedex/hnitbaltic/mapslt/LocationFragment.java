/*
 * Builds the location-mode bar shown over the map: a spinner whose position decides how a
 * LocationHandler pans the map, plus a menu button. onCreateView wires the spinner, creates the
 * LocationHandler around the map of the activity's map_fragment, hands it to the application
 * object and hooks the map's pan and pinch events. Those gestures call resetLocation, which moves
 * an active auto-pan choice back to spinner position 1 unless the application's location type is
 * 3. The handler reports fixes to onLocationChanged, which zooms in once each time the zoom flag
 * is armed. The lifecycle callbacks pause, resume and stop the same handler.
 */
package lt.norvedex.hnitbaltic.mapslt;

import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.core.geometry.Point;

import lt.norvedex.hnitbaltic.mapslt.adapters.LocationAdapter;
import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import lt.norvedex.hnitbaltic.mapslt.handlers.LocationHandler;

public class LocationFragment extends Fragment implements AdapterView.OnItemSelectedListener, LocationHandler.LocationChanged {

    Spinner spinner;
    View root_view;
    LocationDisplayManager ls;
    LocationHandler locationHandler;
    MapsltApp app;
    MainActivity activity;
    MapFragment mapFragment;
    /**
     * Arms a single zoom to the next location fix; it starts true, onLocationChanged clears it
     * after zooming, and spinner position 0 arms it again.
     */
    boolean zoom =true;
    /**
     * Spinner position that resetLocation selects after a user gesture; position 1 keeps the
     * location search running with auto-pan OFF.
     */
    int get_place_id = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_location, container, false);

        spinner = ((Spinner) root_view.findViewById(R.id.location_spinner));
        spinner.setVisibility(View.VISIBLE);

        LocationAdapter adapter = new LocationAdapter(getActivity(), R.layout.location_spinner_item, R.id.location_text, getResources().getStringArray(R.array.location_list));
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        app = (MapsltApp) getActivity().getApplication();
        activity = (MainActivity) getActivity();
        // The activity layout must already hold a fragment with id map_fragment; if it does not,
        // findFragmentById returns null and the next line throws.
        mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map_fragment);
        // The handler gets this fragment as its listener, so fixes come back through
        // onLocationChanged.
        locationHandler = new LocationHandler(mapFragment.getMap(), this, activity);
        app.setLocationHandler(locationHandler);

        root_view.findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openMenu();
            }
        });

        // Only the post-move and post-up callbacks act, and pans and pinches both go through
        // resetLocation, so any user gesture ends an active auto-pan choice.
        mapFragment.getMap().setOnPanListener(new OnPanListener() {
            @Override
            public void prePointerMove(float v, float v2, float v3, float v4) {

            }

            @Override
            public void postPointerMove(float v, float v2, float v3, float v4) {
                resetLocation();
            }

            @Override
            public void prePointerUp(float v, float v2, float v3, float v4) {

            }

            @Override
            public void postPointerUp(float v, float v2, float v3, float v4) {
                resetLocation();
            }
        });

        mapFragment.getMap().setOnPinchListener(new OnPinchListener() {
            @Override
            public void prePointersMove(float v, float v2, float v3, float v4, double v5) {

            }

            @Override
            public void postPointersMove(float v, float v2, float v3, float v4, double v5) {
                resetLocation();
            }

            @Override
            public void prePointersDown(float v, float v2, float v3, float v4, double v5) {

            }

            @Override
            public void postPointersDown(float v, float v2, float v3, float v4, double v5) {
                resetLocation();
            }

            @Override
            public void prePointersUp(float v, float v2, float v3, float v4, double v5) {

            }

            @Override
            public void postPointersUp(float v, float v2, float v3, float v4, double v5) {
                resetLocation();
            }
        });

        return root_view;

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position goes to the application and the activity before the switch;
        // MainActivity.locationTypeChanged hides the segments layer for position 3.
        app.setLocationType(position);
        activity.locationTypeChanged(position);
        switch (position) {
            // Position 0 turns location off: auto-pan is set OFF, the listener is stopped and the
            // one-time zoom is armed for the next start.
            case 0:
                if(locationHandler != null){
                    locationHandler.setMode(LocationDisplayManager.AutoPanMode.OFF);
                    locationHandler.stopLocationListener();
                    zoom = true;
                }
                break;
            // Positions 1 to 3 differ only in auto-pan mode (OFF, LOCATION, NAVIGATION); each
            // starts the search only if it is not already started.
            case 1:
                if(locationHandler != null){
                    locationHandler.setMode(LocationDisplayManager.AutoPanMode.OFF);
                }
                if(!locationHandler.isStarted()) locationHandler.searchLocation();
                break;
            case 2:
                if(locationHandler != null){
                    locationHandler.setMode(LocationDisplayManager.AutoPanMode.LOCATION);
                }
                if(!locationHandler.isStarted()) locationHandler.searchLocation();
                break;
            case 3:
                if(locationHandler != null){
                    locationHandler.setMode(LocationDisplayManager.AutoPanMode.NAVIGATION);
                }
                if(!locationHandler.isStarted()) locationHandler.searchLocation();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.i("a", "a");
    }

    @Override
    public void onPause() {
        // The handler is paused only if it was started.
        if(locationHandler != null){
            if(locationHandler.isStarted()) locationHandler.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(locationHandler != null){
            locationHandler.stopLocationListener();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if(locationHandler != null){
            locationHandler.resume();
        }
        super.onResume();
    }

    /**
     * Example: with position 2 chosen (LOCATION mode) and the handler started, a pan calls
     * setSelection(1), and onItemSelected(1) sets auto-pan OFF while the search keeps running.
     * Positions 0 and 1 already have mode OFF, so nothing changes for them, and location type 3 is
     * excluded explicitly.
     */
    public void resetLocation() {
        if((app.getLocationType() != 3)&&(locationHandler != null)&&(locationHandler.isStarted())&&(locationHandler.getCurrMode() != LocationDisplayManager.AutoPanMode.OFF)){
            spinner.setSelection(get_place_id);
        }
    }

    @Override
    public void onLocationChanged(Point p) {
        // Zooms only with auto-pan OFF and the flag armed, to scale 3000 around the fix, then
        // disarms the flag so later fixes do not move the map.
        if((locationHandler != null)&&(locationHandler.getCurrMode() == LocationDisplayManager.AutoPanMode.OFF)&&zoom){
            mapFragment.getMap().zoomToScale(p, 3000);
            zoom = false;
        }
    }

    @Override
    public void onLocationChangedLoc(Location loc) {
    }

    @Override
    public void onLocationModeChanged(LocationDisplayManager.AutoPanMode mode) {
    }

    /**
     * Called through MainActivity.clearSpinner; with location type 3 it falls back to position 1,
     * and onItemSelected then handles that selection.
     */
    public void clearSpinner(){
        if(app.getLocationType() == 3) spinner.setSelection(1);
    }
}

/*
 * Drives the floating search bar over the map. Tapping the text field or the list button opens
 * SearchActivity with request code 1, and onActivityResult passes any returned Place to
 * doPlaceSelect. A long press on the map instead reverse-geocodes the pressed point in the
 * background, builds a Place from the JSON attributes, and sends it through the same doPlaceSelect
 * path. doPlaceSelect stores the place in the shared MapsltApp, puts its title in the text field,
 * switches MainActivity to place-info mode and hands the place to the map fragment. The clear and
 * list buttons are visible only while the text field holds text.
 */
package lt.norvedex.hnitbaltic.mapslt;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.esri.android.map.MapView;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Point;

import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import lt.norvedex.hnitbaltic.mapslt.constants.TasksCfg;
import lt.norvedex.hnitbaltic.mapslt.handlers.SearchTypeHandler;
import lt.norvedex.hnitbaltic.mapslt.models.Place;
import lt.norvedex.hnitbaltic.mapslt.tasks.ReverseGeocodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceSearchFragment extends Fragment {
    
    /**
     * Set in onAttach, where the cast makes attaching fail with a ClassCastException unless the
     * activity implements Host.
     */
    private Host host;
    MapsltApp app;
    View root_view; // main view
    EditText search_edit_text;
    MainActivity mainActivity;
    ImageView floating_bar_clear_button, place_info_list_btn;
    MapFragment mapFragment;
    MapView mapView;

    public PlaceSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Marker interface with no methods; within this class its only use is the type check in
     * onAttach.
     */
    public interface Host {
        
    }

    // ------- //
    // METHODS //
    // ------- //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root_view = inflater.inflate(R.layout.fragment_place_search, container, false);

        // Both casts assume the fragment is hosted by MainActivity under the MapsltApp
        // application; any other host throws ClassCastException here.
        app = (MapsltApp)getActivity().getApplication();
        mainActivity = (MainActivity)getActivity();

        // Resets the search type to 0 every time this view is created.
        app.setSearchType(0); // assign default search type

        // Assign button for search types
        SearchTypeHandler stHandler = new SearchTypeHandler(mainActivity, (ImageButton)root_view.findViewById(R.id.module_switch_btn), mainActivity.findViewById(R.id.top_frame), app);

        floating_bar_clear_button = (ImageView)root_view.findViewById(R.id.floating_bar_clear_button);
        place_info_list_btn = (ImageView)root_view.findViewById(R.id.place_info_list_btn);
        search_edit_text = (EditText)root_view.findViewById(R.id.search_edit_text);

        // Both buttons start hidden; the TextWatcher below shows them once the field has text.
        hideButtons();

        floating_bar_clear_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear app data
                app.setPlaces(null);
                // Drops the stored places and query before the field is cleared; the setText below
                // then fires onTextChanged with empty text, which hides both buttons again.
                app.setSearchWord(null);
                // Clear EditText
                search_edit_text.setText("");
                // Remove selected place layer
                MapFragment fragment = (MapFragment)mainActivity.getFragmentManager().findFragmentById(R.id.map_fragment);
                // Looked up from the activity's fragment manager rather than the mapFragment
                // field; the cast assumes R.id.map_fragment holds a MapFragment.
                fragment.clearPlace();
                // Remove place info container if exists
                mainActivity.removePlaceInfo();
            }
        });

        search_edit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to search activity
                Intent searchIntent = new Intent(mainActivity, SearchActivity.class);
                searchIntent.putExtra("type", "search"); // pass search type
                // Request code 1 is the only code onActivityResult acts on, and the result comes
                // back to this fragment because the fragment itself starts the activity.
                startActivityForResult(searchIntent, 1);
            }
        });

        place_info_list_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to search activity
                Intent searchIntent = new Intent(mainActivity, SearchActivity.class);
                // Same request as tapping the text field, except that the search screen opens
                // without a transition animation.
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                searchIntent.putExtra("type", "search"); // pass search type
                startActivityForResult(searchIntent, 1);
            }
        });

        search_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text shows the buttons, including a title set by doPlaceSelect;
                // clearing the text to empty hides them.
                if(s.length() > 0){
                    showButtons();
                }else{
                    hideButtons();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // set long press listener
        mapFragment = (MapFragment)mainActivity.getFragmentManager().findFragmentById(R.id.map_fragment);
        mapView = mapFragment.getMap();
        mapView.setOnLongPressListener(new OnLongPressListener() {
            @Override
            public boolean onLongPress(float x, float y) {
                // This indeterminate dialog stays up until the geocode task finishes or is
                // cancelled; both callbacks below dismiss it.
                final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading_string), true);

                // Screen pixels are converted to map coordinates, and the point is kept final so
                // the callback can reuse it for the title and the geometry.
                final Point mapPoint = mapView.toMapPoint(x, y);

                ReverseGeocodeTask geocodeTask = new ReverseGeocodeTask() {
                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        // dismiss dialog
                        dialog.dismiss();
                        // handle response
                        try {
                            // Put response to place model
                            String title = (int)mapPoint.getX() + ", " + (int)mapPoint.getY() + " (" + jsonObject.getJSONObject("attributes").getString("title") + ")";
                            // The title puts the truncated map coordinates first, so x 582345.7
                            // and y 6061234.2 become "582345, 6061234 (title)". The geometry pairs
                            // the pressed point with the TasksCfg.SR_WKID_3346 spatial reference.
                            Place place = new Place(title, jsonObject.getJSONObject("attributes").getString("info"), jsonObject.getJSONObject("attributes").getString("source"), jsonObject.getJSONObject("attributes").getString("sourceId"), new MapGeometry(mapPoint, TasksCfg.SR_WKID_3346));
                            place.setAttributes(jsonObject.getJSONObject("attributes"));

                            // Select Place
                            doPlaceSelect(place);
                        } catch (JSONException e) {
                            // A missing attribute key only prints the stack trace, so no place
                            // gets selected.
                            e.printStackTrace();
                        }
                    }
                    @Override
                    protected void onCancelled() {
                        // dismiss dialog
                        dialog.dismiss();
                    }
                };
                // The point is sent as JSON tagged with the same spatial reference. Returning true
                // marks the long press as handled.
                geocodeTask.execute(GeometryEngine.geometryToJson(TasksCfg.SR_WKID_3346, mapPoint).toString());
                return true;
            }
        });
        return root_view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.host = (Host) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the interface the activity has to implement.
            throw new ClassCastException("Activity must implement PlaceSearchFragment.Host.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // A cancelled search also comes back as RESULT_OK from SearchActivity.exitActivity,
            // carrying a null place; the null check below is what filters it out.
            if (resultCode == mainActivity.RESULT_OK) {
                // Temporary use only place
                Place searchePlace = (Place)data.getSerializableExtra("place");

                if(searchePlace != null){
                    doPlaceSelect(searchePlace); // zoom to place
                }
            }
        }
    }

    public void hideButtons(){
        floating_bar_clear_button.setVisibility(View.GONE);
        place_info_list_btn.setVisibility(View.GONE);
    }

    public void showButtons(){
        floating_bar_clear_button.setVisibility(View.VISIBLE);
        place_info_list_btn.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by search results and long-press results. It relies on the fields set in
     * onCreateView, so it must not be called before that has run.
     */
    public void doPlaceSelect(Place place){
        app.setSelectedPlace(place);
        // Setting the title fires the TextWatcher, which makes the clear and list buttons visible.
        search_edit_text.setText(place.getTitle());
        mainActivity.setMode(MainActivity.Mode.PLACE_INFO);
        // add place to map and zoom to it
        mapFragment.addPlaceToMap(place);
    }
}

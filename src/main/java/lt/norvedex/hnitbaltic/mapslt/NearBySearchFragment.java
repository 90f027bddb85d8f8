/*
 * Runs the near-by search screen. It keeps nearly all state in the shared MapsltApp object: search
 * type 3, the near-by type, the main near-by place and the selected place. Its widgets mirror that
 * state. Taps open NearBySearchActivity for a result under request code 1. A long press on the map
 * reverse-geocodes the pressed point and offers to make it the main near-by place. A returned
 * place is framed together with the main place, drawn on the map and selected. doClear runs on
 * destroy, so leaving the fragment wipes the whole near-by search state.
 */
package lt.norvedex.hnitbaltic.mapslt;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.LinearUnit;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Unit;

import java.util.ArrayList;
import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import lt.norvedex.hnitbaltic.mapslt.constants.TasksCfg;
import lt.norvedex.hnitbaltic.mapslt.handlers.NearByTypeHandler;
import lt.norvedex.hnitbaltic.mapslt.handlers.SearchTypeHandler;
import lt.norvedex.hnitbaltic.mapslt.models.Place;
import lt.norvedex.hnitbaltic.mapslt.tasks.ReverseGeocodeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NearBySearchFragment extends Fragment implements NearByTypeHandler.TypeSelected {

    private static String TAG = "NearBySearchFragment";
    MainActivity activity;
    MapFragment mapFragment;
    MapsltApp app;
    View root_view;
    EditText main_place;
    TextView near_by_type;
    ImageButton nearby_clear, nearby_places_list;
    ProgressDialog dialog;
    /**
     * Raised only when the user picks a different near-by type. It is copied into the app just
     * before the activity opens and reset to false in onResume, so a type change counts only for
     * the next open.
     */
    boolean doSearch = false;
    Unit meter = Unit.create(LinearUnit.Code.METER);


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        root_view = inflater.inflate(R.layout.fragment_near_by_search, container, false);
        activity = (MainActivity) getActivity();
        app = (MapsltApp) activity.getApplication();
        // Records 3 as the active search type in the shared app state before any handler reads it.
        app.setSearchType(3);

        near_by_type = (TextView) root_view.findViewById(R.id.near_by_type);

        if (app.getNearByType() != null) {
            near_by_type.setText(app.getNearByType());

        }

        mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map_fragment);

        new SearchTypeHandler(activity, (ImageButton) root_view.findViewById(R.id.module_switch_btn), activity.findViewById(R.id.top_frame), app);
        // Passing this fragment as the listener is what routes the user's type choice into
        // onTypeSelected; neither handler is kept in a field.
        new NearByTypeHandler(activity, near_by_type, activity.findViewById(R.id.top_frame), app, this, activity.getResources().getInteger(R.integer.search_type_padding_left));

        nearby_clear = (ImageButton) root_view.findViewById(R.id.nearby_clear);
        nearby_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doClear();
            }
        });
        nearby_places_list = (ImageButton) root_view.findViewById(R.id.nearby_places_list);
        nearby_places_list.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                app.setDoNearBySearch(doSearch);
                startNearByActivity();
            }
        });
        // The clear and list buttons start hidden and are shown only once a place is known: here
        // from the selected place, later from onResume or onActivityResult.
        hideNavButtons();

        main_place = (EditText) root_view.findViewById(R.id.main_place);

        if (app.getSelectedPlace() != null) {
            main_place.setText(app.getSelectedPlace().getTitle());
            showNavButtons();
        }

        main_place.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                app.setDoNearBySearch(doSearch);
                startNearByActivity();
            }
        });

        // A pending request, such as from the place info screen's near-by button or the long-press
        // dialog, opens the search activity as soon as the view is built.
        if (app.isDoNearBySearch()) {
            startNearByActivity();
        }

        mapFragment.getMap().setOnLongPressListener(new OnLongPressListener() {
            private static final long serialVersionUID = 1L;

            public boolean onLongPress(float x, float y) {
                // The indeterminate dialog stays up until the reverse geocode finishes or is
                // cancelled; both callbacks dismiss it.
                dialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.loading_string), true);

                // Screen pixels are converted to map coordinates, which are sent as JSON in
                // spatial reference SR_WKID_3346 and stored in the new place's geometry.
                final Point mapPoint = mapFragment.getMap().toMapPoint(x, y);

                new ReverseGeocodeTask() {

                    protected void onPostExecute(JSONObject body) {
                        dialog.dismiss();

                        try {

                            // The cast truncates the coordinates, so a point at (582345.7,
                            // 6061234.2) gives the title "582345, 6061234 (" + geocoded title +
                            // ")".
                            String title = (int) mapPoint.getX() + ", " + (int) mapPoint.getY() + " (" + body.getJSONObject("attributes").getString("title") + ")";
                            Place place = new Place(title, body.getJSONObject("attributes").getString("info"), body.getJSONObject("attributes").getString("source"), body.getJSONObject("attributes").getString("sourceId"), new MapGeometry(mapPoint, TasksCfg.SR_WKID_3346));
                            place.setAttributes(body.getJSONObject("attributes"));
                            if (place != null) {
                                generateAlertDialog(place);
                            }


                        } catch (JSONException e) {
                            // A missing "attributes" object or field throws here, so no dialog
                            // appears and only the stack trace is printed.
                            e.printStackTrace();
                        }
                    }

                    protected void onCancelled() {
                        dialog.dismiss();
                    }

                }.execute(GeometryEngine.geometryToJson(TasksCfg.SR_WKID_3346, mapPoint).toString());


                // Returning true consumes the long press.
                return true;
            }
        });

        return root_view;
    }

    /**
     * Offers a one-item list. Choosing item 0 makes the place the main near-by place, raises the
     * search flag and opens the search activity, which then performs the search around it.
     */
    public void generateAlertDialog(final Place place) {


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        List<String> listItems = new ArrayList<String>();
        listItems.add(activity.getResources().getString(R.string.search_near_by_this));
        final CharSequence[] items = listItems.toArray(new CharSequence[listItems.size()]);

        builder.setTitle(place.getTitle())
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                app.setMainNearByPlace(place);
                                app.setDoNearBySearch(true);
                                startNearByActivity();
                                break;
                        }
                    }
                });
        builder.create().show();
    }


    public void onTypeSelected(String type) {
        // Choosing the same type again leaves doSearch as it was; the type is stored and shown
        // either way.
        if (!type.equals(app.getNearByType())) {
            doSearch = true;
        }

        app.setNearByType(type);
        near_by_type.setText(type);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 1 matches startNearByActivity. The union's extent covers both the returned
            // place and the main near-by place, which must already be set, and zoomout widens it
            // one step.
            case 1:
                if (activity.RESULT_OK == resultCode) {
                    Place place = (Place) data.getSerializableExtra("place");
                    if (place != null) {

                        Geometry[] geomArr = {place.getLocation().getGeometry(), app.getMainNearByPlace().getLocation().getGeometry()};
                        Geometry union = GeometryEngine.union(geomArr, TasksCfg.SR_WKID_3346);

                        mapFragment.getMap().setExtent(union);
                        mapFragment.getMap().zoomout();

                        selectPlace(place);
                        showNavButtons();
                    }
                }
        }
    }

    public void hideNavButtons() {
        nearby_clear.setVisibility(View.GONE);
        nearby_places_list.setVisibility(View.GONE);
    }

    public void showNavButtons() {
        nearby_clear.setVisibility(View.VISIBLE);
        nearby_places_list.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the main place without zooming and adds the near-by place on top. It switches the
     * activity to place info mode, then installs a zoom listener that runs once.
     */
    public void selectPlace(final Place place) {
        main_place.setText(place.getTitle());
        app.setSelectedPlace(place);
        mapFragment.addPlaceToMapNoZoom(app.getMainNearByPlace());
        mapFragment.addNearByPlaceToMap(place);
        activity.setMode(MainActivity.Mode.PLACE_INFO);

        // The current listener is saved so the one-shot listener can put it back after its single
        // run.
        final OnZoomListener onZoomListener = mapFragment.getMap().getOnZoomListener();

        // One-shot listener: widens the scale after the next zoom, then restores the previous listener
        mapFragment.getMap().setOnZoomListener(new OnZoomListener() {

            public void preAction(float arg0, float arg1, double arg2) {

            }

            public void postAction(float arg0, float arg1, double arg2) {
                mapFragment.onScaleChanged();


                // The extra scale depends on the place's distance: 800 adds 12000 to the scale,
                // 300 adds 2000. Both branches restore the saved listener, so this runs after one
                // zoom only.
                if (place.getDistance() > 600) {
                    mapFragment.getMap().setScale(mapFragment.getMap().getScale() + 12000);
                    mapFragment.getMap().setOnZoomListener(onZoomListener);
                } else {
                    mapFragment.getMap().setScale(mapFragment.getMap().getScale() + 2000);
                    mapFragment.getMap().setOnZoomListener(onZoomListener);
                }

            }
        });

    }

    /**
     * Empties both inputs and nulls every near-by related field in the app, including the plain
     * search word and places list. It also removes the place from the map and hides the buttons,
     * leaving the app with no selection.
     */
    public void doClear() {
        activity.removePlaceInfo();

        near_by_type.setText("");
        main_place.getText().clear();

        app.setPlaces(null);
        app.setSelectedPlace(null);
        app.setSearchWord(null);
        app.setNearByType(null);
        app.setNearByPlaces(null);
        app.setMainNearByPlace(null);

        mapFragment.clearPlace();

        hideNavButtons();
    }

    public void onDestroy() {

        // Clearing before destruction means near-by results and the main place never outlive this
        // fragment.
        doClear();
        super.onDestroy();
    }

    public void onResume() {

        doSearch = false;

        // app is assigned in onCreateView; the refresh is skipped if it is still null.
        if (app != null) {

            // The main near-by place, not the selected place, decides the field text and button
            // visibility on return.
            if (app.getMainNearByPlace() != null) {

                main_place.setText(app.getMainNearByPlace().getTitle());
                showNavButtons();

            } else {
                main_place.setText("");
                hideNavButtons();
            }

            if (app.getNearByType() != null) {
                near_by_type.setText(app.getNearByType());
            } else {
                near_by_type.setText(null);
            }
        }
        super.onResume();
    }

    /**
     * The request code 1 is what onActivityResult matches to read back the chosen place.
     */
    public void startNearByActivity() {
        Intent intent = new Intent(activity, NearBySearchActivity.class);
        intent.putExtra("type", "near_by");
        startActivityForResult(intent, 1);
    }

}

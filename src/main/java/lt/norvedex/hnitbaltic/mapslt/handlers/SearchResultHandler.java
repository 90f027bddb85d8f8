/*
 * Drives a place-search screen: once the text has at least three characters, a PlaceSearchTask
 * runs, and onResult turns its "candidates" array into Place rows that are listed and cached on
 * the app. Tapping a row runs an ObjectInfoTask that adds geometry, attributes and address, writes
 * the place to history and passes it to the OnPlaceSelected listener. The app object keeps the
 * search word and the last result list, so a handler built again on the same app restores both. A
 * "use current place" button, hidden for the "search" type, supplies the device location instead.
 * Saved places chosen through SavedPlacesHandler go straight to the listener.
 */
package lt.norvedex.hnitbaltic.mapslt.handlers;

import android.app.Activity;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.esri.android.map.LocationDisplayManager;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Point;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.R;
import lt.norvedex.hnitbaltic.mapslt.adapters.CandidatesAdapter;
import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import lt.norvedex.hnitbaltic.mapslt.constants.TasksCfg;
import lt.norvedex.hnitbaltic.mapslt.models.Place;
import lt.norvedex.hnitbaltic.mapslt.tasks.ObjectInfoTask;
import lt.norvedex.hnitbaltic.mapslt.tasks.PlaceSearchTask;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultHandler implements PlaceSearchTask.OnResult, SavedPlacesHandler.OnSavedPlaceSelected {

    EditText search_view_edit_text;
    ProgressBar search_progress;
    ImageButton search_view_clear_button;
    ListView candidateList;
    CandidatesAdapter candidatesAdapter;
    /**
     * Latest search task, kept so a newer query, a too-short text or an emptied field can cancel
     * it.
     */
    PlaceSearchTask placeSearchTask;
    /**
     * Latest detail lookup, kept so a new tap can cancel one still running.
     */
    ObjectInfoTask objectInfoTask;
    SavedPlacesHandler savedPlacesHandler;
    View root_view;
    Activity activity;
    Button use_current_place;
    LocationHandler locationHandler;
    /**
     * Only the value "search" is checked: it keeps the current-place button hidden.
     */
    String search_type;
    MapsltApp app;
    /**
     * Receives every place the user ends up choosing, whether from search, saved places or the
     * device location.
     */
    OnPlaceSelected listener;
    private HistoryStorageHandler historyHandler;


    public SearchResultHandler(View view, Activity activity, String search_type, OnPlaceSelected onPlaceSelected) {
        final InputMethodManager imm;


        // Held in a final local so the delayed focus runnable at the end of the constructor can
        // open the keyboard.
        imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        this.root_view = view;
        this.activity = activity;
        this.listener = onPlaceSelected;
        this.search_type = search_type;
        savedPlacesHandler = new SavedPlacesHandler(view, activity, this);
        this.app = (MapsltApp) activity.getApplication();

        search_view_clear_button = (ImageButton) view.findViewById(R.id.search_view_clear_button);
        search_view_edit_text = (EditText) view.findViewById(R.id.search_view_edit_text);
        search_progress = (ProgressBar) view.findViewById(R.id.search_progress);
        candidateList = (ListView) view.findViewById(R.id.result_list_view);
        use_current_place = (Button) view.findViewById(R.id.use_current_place);
        historyHandler = new HistoryStorageHandler(activity);


        // With no known point on the location display, a LocationHandler is started and the first
        // reported location becomes the place; otherwise the known point is used at once through
        // setCurrentPlace.
        use_current_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LocationDisplayManager ldm = app.getMapFragment().getMap().getLocationDisplayManager();
                if (ldm.getPoint() == null) {
                    locationHandler = new LocationHandler(app.getMapFragment().getMap(), new LocationHandler.LocationChanged() {
                        @Override
                        public void onLocationChanged(Point location) {
                            // Detaching the location listener and stopping the display manager
                            // right after the first fix keeps later updates from reaching this
                            // callback.
                            ldm.setLocationListener(null);
                            ldm.stop();
                            // Built the same way as in setCurrentPlace, using the spatial
                            // reference TasksCfg.SR_WKID_3346.
                            Place place = new Place(activity.getResources().getString(R.string.my_curr_place), null, null, null, new MapGeometry(location, TasksCfg.SR_WKID_3346));
                            listener.onPlaceSelected(place);
                        }

                        @Override
                        public void onLocationChangedLoc(Location location) {

                        }

                        @Override
                        public void onLocationModeChanged(LocationDisplayManager.AutoPanMode autoPanMode) {

                        }
                    }, activity);
                    locationHandler.setLocationHandlerType("route");
                    locationHandler.getCurrentPlace();
                } else {
                    setCurrentPlace(ldm.getPoint());
                }
            }
        });

        if (search_type.equals("search")) {
            hideCurrentPlaceBtn();
        }
        // Everything starts hidden; the two blocks below show the clear button and list again when
        // the app still holds a word or results.
        hideSearchList();
        hideClear();
        hideProgressBar();

        // setText runs before the TextWatcher is attached below, so restoring the word starts no
        // new search; the cached places from the next block fill the list instead.
        if (app.getSearchWord() != null && app.getSearchWord().length() > 0) {
            showClear();
            hideCurrentPlaceBtn();
            showSearchList();
            search_view_edit_text.setText(app.getSearchWord());
        }

        if (app.getPlaces() != null && app.getPlaces().size() > 0) {
            loadSavedSuggest(app.getPlaces());
        }

        candidateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions index straight into the adapter that currently backs the list.
                getPlaceInfo(candidatesAdapter.getItem(position));
            }
        });

        search_view_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "Vi" stores the word and empties the list, while "Vil" starts a
                // search; in both cases the clear button shows and the current-place button hides.
                if (s.length() > 0) {
                    app.setSearchWord(s.toString());
                    // searching starts only from three characters
                    if (s.length() >= 3) {
                        doSearch(s.toString());
                    } else {
                        // A running search is cancelled so its late result cannot refill the list.
                        if (placeSearchTask != null) {
                            placeSearchTask.cancel(true);
                        }
                        candidateList.setAdapter(null);
                        app.setPlaces(null);
                        hideProgressBar();
                    }
                    showClear();
                    hideCurrentPlaceBtn();
                } else {
                    // The field was emptied, so any running search is cancelled and clear()
                    // restores the initial state.
                    if (placeSearchTask != null) {
                        placeSearchTask.cancel(true);
                    }
                    hideProgressBar();
                    hideClear();
                    clear();
                }
                Log.i("onTextChanged", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        search_view_clear_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        // After a 100 ms delay the field takes focus, the soft keyboard is requested and the
        // cursor moves to the end of any restored text.
        search_view_edit_text.postDelayed(new Runnable() {
            @Override
            public void run() {
                search_view_edit_text.requestFocus();
                imm.showSoftInput(search_view_edit_text, InputMethodManager.SHOW_IMPLICIT);
                search_view_edit_text.setSelection(search_view_edit_text.getText().length());
            }
        }, 100);
    }


    private void hideSearchList() {
        root_view.findViewById(R.id.search_places_block).setVisibility(View.GONE);
    }

    private void showSearchList() {
        root_view.findViewById(R.id.search_places_block).setVisibility(View.VISIBLE);
    }

    private void hideClear() {
        search_view_clear_button.setVisibility(View.GONE);
    }

    private void showClear() {
        search_view_clear_button.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        search_progress.setVisibility(View.GONE);
    }

    private void showProgressBar() {
        search_progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(JSONObject res) {
        hideProgressBar();
        try {
            List<Place> placeList = new ArrayList<>();
            JSONArray candidates = res.getJSONArray("candidates");
            if (candidates.length() > 0) {
                showSearchList();
                for (int i = 0; i < candidates.length(); i++) {
                    Place p = new Place(
                            candidates.getJSONObject(i).getJSONObject("attributes").getString("title"),
                            candidates.getJSONObject(i).getJSONObject("attributes").getString("info"),
                            candidates.getJSONObject(i).getJSONObject("attributes").getString("source"),
                            candidates.getJSONObject(i).getJSONObject("attributes").getString("sourceId")
                    );
                    placeList.add(p);
                }
            }
            // Cached on the app so a rebuilt handler can show the same rows through
            // loadSavedSuggest without searching again.
            app.setPlaces(placeList);
            candidatesAdapter = new CandidatesAdapter(placeList);
            candidateList.setAdapter(candidatesAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("onResult", res.toString());
    }


    /**
     * Resets both the screen and the app-level cache, so a new handler after this starts with an
     * empty field and no suggestions.
     */
    private void clear() {
        candidateList.setAdapter(null);
        hideSearchList();
        search_view_edit_text.getText().clear();
        showCurrentPlaceBtn();
        app.setSearchWord("");
        app.setPlaces(null);

    }

    private void hideCurrentPlaceBtn() {
        use_current_place.setVisibility(View.GONE);
    }

    /**
     * Showing the current-place button also brings the saved places back. For the "search" type
     * only the saved places return.
     */
    private void showCurrentPlaceBtn() {
        savedPlacesHandler.showSavedPlaces();
        if (!search_type.equals("search")) {
            use_current_place.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onSavedPlaceSelected(Place place) {
        listener.onPlaceSelected(place);
    }

    /**
     * Any unfinished earlier lookup is cancelled, so only the most recent tap selects a place. Two
     * response shapes are read: a "feature" object holding geometry and attributes, or a top-level
     * "location" with "attributes".
     */
    private void getPlaceInfo(final Place place) {
        if (objectInfoTask != null && !objectInfoTask.isCancelled()) {
            objectInfoTask.cancel(true);
        }
        objectInfoTask = new ObjectInfoTask() {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                MapGeometry g = null;
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    JsonFactory f = objectMapper.getJsonFactory();
                    if (jsonObject.has("feature") && jsonObject.getJSONObject("feature") != null) {
                        // The geometry JSON string is fed to a Jackson parser so GeometryEngine
                        // can build the MapGeometry from it.
                        JsonParser jp = f.createJsonParser(jsonObject.getJSONObject("feature").getString("geometry"));
                        g = GeometryEngine.jsonToGeometry(jp);
                        place.setAttributes(jsonObject.getJSONObject("feature").getJSONObject("attributes"));
                        place.setAddress(jsonObject.getJSONObject("feature").getJSONObject("attributes").getString("info"));
                        place.setLocation(g);
                    } else {
                        JsonParser jp = f.createJsonParser(jsonObject.getString("location"));
                        g = GeometryEngine.jsonToGeometry(jp);
                        JSONObject attr = jsonObject.getJSONObject("attributes");
                        // The "shape" entry is removed from the attributes before they are stored
                        // on the place.
                        if (attr.has("shape")) {
                            attr.remove("shape");
                        }
                        place.setAttributes(jsonObject.getJSONObject("attributes"));
                        place.setAddress(jsonObject.getJSONObject("attributes").getString("info"));
                        place.setLocation(g);
                    }

                    // places that already come from storage are not added to history again
                    if (place.getAttribute("storageID") == null) {
                        historyHandler.addToHistory(place, app.getSearchWord());
                    }
                    // Reached only when parsing succeeds. On any caught exception the tap ends
                    // with a stack trace and no selection.
                    listener.onPlaceSelected(place);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        };
        objectInfoTask.execute(place.getSource(), place.getSourceId());

    }


    /**
     * Also callable from outside. It hides the saved places, cancels a search still running, and
     * starts a new one whose result arrives in onResult.
     */
    public void doSearch(String word) {
        showProgressBar();
        savedPlacesHandler.hideSavedPlaces();
        if (placeSearchTask != null && !placeSearchTask.isCancelled()) {
            placeSearchTask.cancel(true);
        }
        placeSearchTask = new PlaceSearchTask(this);
        placeSearchTask.execute(word);
    }

    /**
     * Shows cached places as if they were fresh results, with the clear button visible and the
     * saved places hidden.
     */
    private void loadSavedSuggest(List<Place> places) {
        showClear();
        hideCurrentPlaceBtn();
        savedPlacesHandler.hideSavedPlaces();
        candidatesAdapter = new CandidatesAdapter(places);
        candidateList.setAdapter(candidatesAdapter);
    }


    public interface OnPlaceSelected {
        public void onPlaceSelected(Place p);
    }

    /**
     * The place carries only the localized "my current place" title and the point wrapped in
     * spatial reference TasksCfg.SR_WKID_3346; source and ids stay null.
     */
    public void setCurrentPlace(Point location) {
        Place place = new Place(activity.getResources().getString(R.string.my_curr_place), null, null, null, new MapGeometry(location, TasksCfg.SR_WKID_3346));
        listener.onPlaceSelected(place);
    }
}

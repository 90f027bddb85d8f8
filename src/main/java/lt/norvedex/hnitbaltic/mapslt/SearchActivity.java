/*
 * Search screen opened by PlaceSearchFragment. It reads the "type" extra to choose the search
 * icon, then hands the search frame, the type and itself as the selection callback to
 * SearchResultHandler. Both ways out go through exitActivity, which returns RESULT_OK with the
 * search type and either the chosen Place or, on cancel, a null place.
 */
package lt.norvedex.hnitbaltic.mapslt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import lt.norvedex.hnitbaltic.mapslt.constants.SearchTypes;
import lt.norvedex.hnitbaltic.mapslt.handlers.SearchResultHandler;
import lt.norvedex.hnitbaltic.mapslt.models.Place;

public class SearchActivity extends Activity implements SearchResultHandler.OnPlaceSelected {
    SearchTypes searchTypes;
    MapsltApp app;
    View root_view;
    ImageView search_simbol;
    String search_type;
    SearchResultHandler searchResultHandler;
    boolean isTablet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Orientation is locked by device class: landscape on tablets and portrait on everything
        // else.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        if(isTablet){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Bundle bundle = getIntent().getExtras();
        root_view = findViewById(R.id.search_frame);
        search_simbol = (ImageView)root_view.findViewById(R.id.search_type_symbol);

        searchTypes = new SearchTypes(this);
        app = (MapsltApp)getApplication();

        // Without extras, search_type stays null; it is still passed to SearchResultHandler and
        // returned by exitActivity.
        if( bundle != null ){
            search_type = bundle.getString("type");
            search_simbol.setBackgroundResource(searchTypes.getDrawableResource(search_type));
        }

        findViewById(R.id.cancel_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit activity and return result
                exitActivity(null);
            }
        });

        /* Init search result handler */
        searchResultHandler = new SearchResultHandler(findViewById(R.id.search_frame), this, search_type, this);
    }

    public void exitActivity(Place place) {
        Intent returnIntent = new Intent();
        // A null place still produces RESULT_OK, so a caller tells a cancel apart by checking the
        // place extra for null.
        returnIntent.putExtra("place", place);
        returnIntent.putExtra("search_type", search_type);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onPlaceSelected(Place place) {
        // A null selection keeps the screen open and shows a short error toast instead of
        // returning.
        if(place != null){
            // Exit activity and return result
            exitActivity(place);
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_no_place_info), Toast.LENGTH_SHORT).show();
        }
    }

    /* Hide virtual keyboard */
    public void hideKeyboard(){
        // Does nothing when no view has focus; otherwise it hides the keyboard using the window
        // token of the focused view.
        View view = SearchActivity.this.getCurrentFocus();
        if(view != null){
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), 0);
        }
    }
}

/*
 * Lets the user pick a main place in SearchActivity and a place type through NearByTypeHandler,
 * then lists nearby results through NearByResultHandler. Search state is kept on the application
 * object, so reopening the screen restores the main place, the type and the earlier candidates.
 * Choosing a result passes it back to the caller in the result intent and finishes the activity.
 */
package lt.norvedex.hnitbaltic.mapslt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import lt.norvedex.hnitbaltic.mapslt.constants.SearchTypes;
import lt.norvedex.hnitbaltic.mapslt.handlers.NearByResultHandler;
import lt.norvedex.hnitbaltic.mapslt.handlers.NearByTypeHandler;
import lt.norvedex.hnitbaltic.mapslt.models.Place;

public class NearBySearchActivity extends Activity implements NearByResultHandler.OnPlaceSelected, NearByTypeHandler.TypeSelected{
	
	EditText main_place;
	TextView near_by_type;
	ImageButton nearby_clear;
	View root_view;
	ImageView search_simbol;
	SearchTypes searchTypes;
	/**
	 * Read from the "type" extra and echoed back unchanged in the result intent.
	 */
	String search_type;
	boolean isTablet =false;
	MapsltApp app;
	NearByResultHandler nearByResultHandler;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by_search);
        isTablet  = getResources().getBoolean(R.bool.isTablet);
        // Phones are locked to portrait and tablets to landscape.
        if (!isTablet){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        }
        else{
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        Bundle bundle = getIntent().getExtras();
        root_view = findViewById(R.id.search_frame);
        search_simbol = (ImageView)root_view.findViewById(R.id.search_type_symbol);
        searchTypes = new SearchTypes(this);
        main_place = (EditText)root_view.findViewById(R.id.main_place);
        app = (MapsltApp)getApplication();
        near_by_type = (TextView)root_view.findViewById(R.id.near_by_type);
        nearby_clear = (ImageButton)root_view.findViewById(R.id.nearby_clear);
        // The clear button stays hidden until a main place or a type has been set.
        nearby_clear.setVisibility(View.GONE);
        nearby_clear.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				clear();
				
			}
        	
        });
        
        // Without extras, search_type stays null and the type symbol keeps its layout background.
        if(bundle != null){
        	search_type = bundle.getString("type");
        	search_simbol.setBackgroundResource(searchTypes.getDrawableResource(search_type));
        }
        findViewById(R.id.cancel_search).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				exitActivity(null);
				
			}
        	
        });
        main_place.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				startPlaceSearch();
				
			}
        	
        });
        // The handler is not stored; it is created so this activity receives onTypeSelected
        // callbacks.
        new NearByTypeHandler(this,near_by_type,root_view.findViewById(R.id.search_header),app,this,0);
		// With no stored main place, the place search opens right away.
		if(app.getMainNearByPlace()==null){
        	
        	startPlaceSearch();
		} else {
			main_place.setText(app.getMainNearByPlace().getTitle());
			nearby_clear.setVisibility(View.VISIBLE);
		}
		
		if(app.getNearByType()!=null){
			near_by_type.setText(app.getNearByType());
        	
        } 
		
		// The result handler must exist before candidates are loaded or a search runs, and before
		// onActivityResult uses it.
		nearByResultHandler = new NearByResultHandler(this,root_view,app,this);
		
		if(app.getNearByPlaces()!=null){
			nearByResultHandler.loadCandidates(app.getNearByPlaces());
		}
		
		// The one-shot flag is cleared after use, so a recreated activity does not repeat the
		// search.
		if(app.isDoNearBySearch() && app.getMainNearByPlace()!=null){
			nearByResultHandler.doNearBySearch(app.getMainNearByPlace());
			app.setDoNearBySearch(false);
		}
		
		
    }
    
    /**
     * A null place means cancel: the result is still RESULT_OK with a null "place" extra, and the
     * app's selected place is left as it was.
     */
    public void exitActivity(Place place){
    	if (place != null)
    		app.setSelectedPlace(place);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("place",place);
		returnIntent.putExtra("search_type",search_type);
		setResult(RESULT_OK,returnIntent);     
		finish();
	}
	
    
    public void startPlaceSearch(){
		Intent intent = new Intent(this, SearchActivity.class); 
		intent.putExtra("type", "near_by");
		// Request code 1 is the only code onActivityResult handles.
		startActivityForResult(intent,1);
	}

	@Override
	public void onPlaceSelected(Place place) {
		if (place != null)
			exitActivity(place);
		
	}
	
	/**
	 * A null place hides the clear button even if a type is still set.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {    
        if (requestCode==1 && resultCode == RESULT_OK) {
        	Place place = (Place) data.getSerializableExtra("place");
            if(place!=null){
            	Log.i("place", place.toString());
            	app.setMainNearByPlace(place);
	        	main_place.setText(place.getTitle().toString());
	        	nearby_clear.setVisibility(View.VISIBLE);
	        	nearByResultHandler.doNearBySearch(place);
            }
            else
            	nearby_clear.setVisibility(View.GONE);
        }
    }
	

	/**
	 * Picking a type reruns the search only when a main place is already stored.
	 */
	public void onTypeSelected(String type) {
		near_by_type.setText(type);
		nearby_clear.setVisibility(View.VISIBLE);
		app.setNearByType(type);
		if (app.getMainNearByPlace()!=null) nearByResultHandler.doNearBySearch(app.getMainNearByPlace());
		
	}

	
	
	/**
	 * Resets both the screen and every search-related field on the application object.
	 */
	public void clear(){
		main_place.setText("");
		app.setSelectedPlace(null);
		near_by_type.setText(null);
		app.setNearByType(null);
		app.setPlaces(null);
		app.setSearchWord(null);
		nearby_clear.setVisibility(View.GONE);
		nearByResultHandler.clear();
		app.setMainNearByPlace(null);
		app.setNearByPlace(null);
	}
	
	protected void onResume() {
        super.onResume();
	}
	
	

}

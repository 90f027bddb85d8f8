/*
 * Builds an ArcGIS map with five stacked layers: a basemap group, a hidden 2.5D dynamic layer, and
 * graphics layers for places, routes and hidden segments. It draws places and routes onto those
 * layers and switches layer visibility as the scale changes. Zoom, pan and pinch listeners all
 * funnel into onScaleChanged. A connectivity receiver uses the app-wide no-connection flag to
 * rebuild the basemap once the network returns; it is registered only between onResume and
 * onPause. onCreateView must run before any drawing method, because it creates every layer and
 * hands the fragment to the application object.
 */
package lt.norvedex.hnitbaltic.mapslt;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.GroupLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;

import java.beans.PropertyChangeSupport;

import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import lt.norvedex.hnitbaltic.mapslt.models.Place;

public class MapFragment extends Fragment {
	View root_view;
	MapView mMapView;
	GraphicsLayer  routeLayer;
	GraphicsLayer placeLayer;
	GraphicsLayer  hiddenSegmentsLayer;
	GroupLayer basemapGroupLayer;
	ArcGISTiledMapServiceLayer baseMapLayer;
	ArcGISDynamicMapServiceLayer map25dLayer;
	/**
	 * String resource id of the current tiled basemap URL; refreshBg and setBaseMapLayer rebuild
	 * the basemap from it.
	 */
	int baseMapResource;
	PropertyChangeSupport extentChangeListener = new PropertyChangeSupport(this);
	/**
	 * Map extent captured just before the last place, or the last zoomed route, was drawn.
	 */
	Polygon currentExtent;
	BroadcastReceiver mNetworkStateIntentReceiver;
	MapsltApp app;
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		root_view = inflater.inflate(R.layout.fragment_map, container, false);
		
		app = (MapsltApp)getActivity().getApplication();
		mMapView = (MapView) root_view.findViewById(R.id.map);
		// The 2.5D layer starts hidden; show25D turns it on and onScaleChanged then decides
		// whether the basemap stays visible under it.
		map25dLayer = new ArcGISDynamicMapServiceLayer(getResources().getString(R.string.map25d_url));
		map25dLayer.setVisible(false);
		baseMapResource = R.string.topo_url;
		basemapGroupLayer = new GroupLayer(); 
		baseMapLayer = new ArcGISTiledMapServiceLayer(getResources().getString(baseMapResource)); 
		
		basemapGroupLayer.addLayer(baseMapLayer);
		placeLayer = new GraphicsLayer();
		routeLayer = new GraphicsLayer();
		hiddenSegmentsLayer = new GraphicsLayer();
		hiddenSegmentsLayer.setVisible(false);
		// Explicit indexes fix the draw order, with the basemap at the bottom and segments on top.
		// Keeping the basemap inside a group lets refreshBg swap tiles without disturbing this
		// order.
		mMapView.addLayer(basemapGroupLayer,0);
		mMapView.addLayer(map25dLayer,1);
		mMapView.addLayer(placeLayer,2);
		mMapView.addLayer(routeLayer,3);
		mMapView.addLayer(hiddenSegmentsLayer,4);
		
		mMapView.setOnStatusChangedListener(new OnStatusChangedListener() {

			private static final long serialVersionUID = 1L;

			public void onStatusChanged(Object source, STATUS status) {
			      // Reacts only to the MapView's own initialization, not to status events from
			      // individual layers.
			      if (STATUS.INITIALIZED == status
			          && source == mMapView) {

			    	  // once the map is initialized, center it and zoom to the default extent
			    	  mMapView.centerAt(mMapView.getCenter(), false);
			    	  Envelope ext = new Envelope(300614, 6053233, 701482, 6278627);
			    	  mMapView.setExtent(ext);
			      }
			 }
		});
		
		// The flag makes the refresh happen once per outage. An offline event sets it to true, the
		// next online event sees true, clears it and calls refreshBg, and later online events do
		// nothing.
		mNetworkStateIntentReceiver = new BroadcastReceiver() {

		        public void onReceive(Context context, Intent intent) {
		        	Log.i("isConnected()", Boolean.toString(isConnected()));
		        	if(!isConnected()){
		        		app.setNoConnection(true);
		        	}
		        	// This string equals ConnectivityManager.CONNECTIVITY_ACTION, the action the
		        	// receiver is registered for in onResume.
		        	if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")
		                    && MapFragment.this.isConnected()
		                    && app.isNoConnection()) {
		        		app.setNoConnection(false);
		        		refreshBg();
		            }
		        }
		    };
		    
		    mMapView.setOnZoomListener(new OnZoomListener(){

				@Override
				public void preAction(float v, float v1, double v2) {
					
				}

				@Override
				public void postAction(float v, float v1, double v2) {
					Log.i("setOnZoomListener", Double.toString(mMapView.getScale()));
					onScaleChanged();
					
				}
		    	
		    });
		    
		    // Every pointer phase of a pan re-runs onScaleChanged, so layer visibility updates
		    // while the user is still dragging.
		    mMapView.setOnPanListener(new OnPanListener(){
				

				@Override
				public void prePointerMove(float v, float v1, float v2, float v3) {
					onScaleChanged();
					
				}

				@Override
				public void postPointerMove(float v, float v1, float v2,
						float v3) {
					onScaleChanged();
					
				}

				@Override
				public void prePointerUp(float v, float v1, float v2, float v3) {
					onScaleChanged();
					
				}

				@Override
				public void postPointerUp(float v, float v1, float v2, float v3) {
					onScaleChanged();
					
				}
		    	
		    });
		    
		    // Only the post phases of a pinch re-evaluate visibility; the pre phases are left
		    // empty.
		    mMapView.setOnPinchListener(new OnPinchListener(){

				@Override
				public void prePointersDown(float x, float y, float x1,
						float y1, double factor) {
					
				}

				@Override
				public void postPointersDown(float x, float y, float x1,
						float y1, double factor) {
					onScaleChanged();
					
				}

				@Override
				public void prePointersMove(float x, float y, float x1,
						float y1, double factor) {
					
				}

				@Override
				public void postPointersMove(float x, float y, float x1,
						float y1, double factor) {
					onScaleChanged();
					
				}

				@Override
				public void prePointersUp(float x, float y, float x1, float y1,
						double factor) {
					
				}

				@Override
				public void postPointersUp(float x, float y, float x1,
						float y1, double factor) {
					onScaleChanged();
					
				}
		    	
		    });
		    
		    
			// Registered last, after every layer exists, so other components that reach the
			// fragment through the app can draw at once.
			app.setMapFragment(this);
			return root_view;
	}
	
	/**
	 * Replaces the current place graphic and moves the view to it. Points get a marker at scale
	 * 1:10000 and an animated centering. Polygons and polylines are drawn in rgb(200,55,113) and
	 * the extent is fitted to their shape.
	 */
	public void addPlaceToMap(Place place){
		clearPlace();
		double scale = 10000;
		currentExtent = mMapView.getExtent();
    	MapGeometry placeLocation = place.getLocation();
    	Graphic resultLocation;
    	if (placeLocation.getGeometry().getType() == Geometry.Type.Point){

	        Point p = (Point) placeLocation.getGeometry();

	        PictureMarkerSymbol resultSymbol = new PictureMarkerSymbol(
	        		mMapView.getContext(), getResources().getDrawable(R.drawable.place_marker_symbol));
	        resultLocation = new Graphic(placeLocation.getGeometry(), resultSymbol);
	        placeLayer.addGraphic(resultLocation);
	        mMapView.setScale(scale);
	        mMapView.centerAt(p, true);
    	}else if (placeLocation.getGeometry().getType() == Geometry.Type.Polygon){
    		SimpleLineSymbol polygonOutline = new SimpleLineSymbol(Color.rgb(200, 55,
                    113), 4, SimpleLineSymbol.STYLE.SOLID);
    		// An alpha of 150 out of 255 makes the fill about 59% opaque, so the map shows through
    		// the polygon.
    		SimpleFillSymbol fillSymbol = new SimpleFillSymbol(Color.argb(150, 200, 55,
                    113), SimpleFillSymbol.STYLE.SOLID);
    		fillSymbol.setOutline(polygonOutline);
    		
    		resultLocation = new Graphic(placeLocation.getGeometry(), fillSymbol);
    		placeLayer.addGraphic(resultLocation);
			mMapView.setExtent(placeLocation.getGeometry());
			
    	}else if (placeLocation.getGeometry().getType() == Geometry.Type.Polyline){
    		
    		SimpleLineSymbol line = new SimpleLineSymbol(Color.rgb(200, 55,
                    113), 4, SimpleLineSymbol.STYLE.SOLID);
    		
    		resultLocation = new Graphic(placeLocation.getGeometry(), line);
    		placeLayer.addGraphic(resultLocation);
			mMapView.setExtent(placeLocation.getGeometry());
    	}
    	// This runs after every branch, giving one step of margin around the fitted shape or the
    	// 1:10000 point view. For other geometry types nothing is drawn, but the map still zooms
    	// out.
    	mMapView.zoomout();
	}
	
	/**
	 * Uses the same symbols as addPlaceToMap but leaves the viewport unchanged, apart from saving
	 * currentExtent.
	 */
	public void addPlaceToMapNoZoom(Place place){
		clearPlace();
		currentExtent = mMapView.getExtent();
    	MapGeometry placeLocation = place.getLocation();
    	Graphic resultLocation;
    	if (placeLocation.getGeometry().getType() == Geometry.Type.Point){

	        PictureMarkerSymbol resultSymbol = new PictureMarkerSymbol(
	        		mMapView.getContext(), getResources().getDrawable(R.drawable.place_marker_symbol));
	        resultLocation = new Graphic(placeLocation.getGeometry(), resultSymbol);
	        placeLayer.addGraphic(resultLocation);
    	}else if (placeLocation.getGeometry().getType() == Geometry.Type.Polygon){
    		SimpleLineSymbol polygonOutline = new SimpleLineSymbol(Color.rgb(200, 55,
                    113), 4, SimpleLineSymbol.STYLE.SOLID);
    		SimpleFillSymbol fillSymbol = new SimpleFillSymbol(Color.argb(150, 200, 55,
                    113), SimpleFillSymbol.STYLE.SOLID);
    		fillSymbol.setOutline(polygonOutline);
    		
    		resultLocation = new Graphic(placeLocation.getGeometry(), fillSymbol);
    		placeLayer.addGraphic(resultLocation);
    		
    	}else if (placeLocation.getGeometry().getType() == Geometry.Type.Polyline){
    		
    		SimpleLineSymbol line = new SimpleLineSymbol(Color.rgb(200, 55,
                    113), 4, SimpleLineSymbol.STYLE.SOLID);
    		
    		resultLocation = new Graphic(placeLocation.getGeometry(), line);
    		placeLayer.addGraphic(resultLocation);
    	}
	}
	
	/**
	 * Does not clear placeLayer, so each nearby result accumulates beside the main place until
	 * clearPlace or clearMap runs. Points use the separate nearby marker drawable.
	 */
	public void addNearByPlaceToMap(Place place){
		currentExtent = mMapView.getExtent();
    	MapGeometry placeLocation = place.getLocation();
    	Graphic resultLocation;
    	if (placeLocation.getGeometry().getType() == Geometry.Type.Point){

	        PictureMarkerSymbol resultSymbol = new PictureMarkerSymbol(
	        		mMapView.getContext(), getResources().getDrawable(R.drawable.place_marker_symbol_nearby));
	        resultLocation = new Graphic(placeLocation.getGeometry(), resultSymbol);
	        placeLayer.addGraphic(resultLocation);
    	}else if (placeLocation.getGeometry().getType() == Geometry.Type.Polygon){
    		SimpleLineSymbol polygonOutline = new SimpleLineSymbol(Color.rgb(200, 55,113), 4, SimpleLineSymbol.STYLE.SOLID);
    		SimpleFillSymbol fillSymbol = new SimpleFillSymbol(Color.argb(150, 200, 55,113), SimpleFillSymbol.STYLE.SOLID);
    		fillSymbol.setOutline(polygonOutline);
    		
    		resultLocation = new Graphic(placeLocation.getGeometry(), fillSymbol);
    		placeLayer.addGraphic(resultLocation);
    		
    	}else if (placeLocation.getGeometry().getType() == Geometry.Type.Polyline){
    		
    		SimpleLineSymbol line = new SimpleLineSymbol(Color.rgb(200, 55,113), 4, SimpleLineSymbol.STYLE.SOLID);
    		
    		resultLocation = new Graphic(placeLocation.getGeometry(), line);
    		placeLayer.addGraphic(resultLocation);
    	}
	}

	public MapView getMap(){
		return this.mMapView;
	}
	
	/**
	 * Recreates the tiled layers so they fetch tiles again after a connection loss. For the orto
	 * overlay, the plain orto layer is added first so that it draws beneath the overlay.
	 * Reassigning baseMapLayer keeps onScaleChanged and hide25D acting on the new layer.
	 */
	public void refreshBg(){
		basemapGroupLayer.removeAll();
		if(baseMapResource==R.string.orto_overlay_url)
			basemapGroupLayer.addLayer(new ArcGISTiledMapServiceLayer(getResources().getString(R.string.orto_url)));
		baseMapLayer = new ArcGISTiledMapServiceLayer(getResources().getString(baseMapResource)); 
		basemapGroupLayer.addLayer(baseMapLayer);
	}
	
	
	/**
	 * mapid must be a string resource holding a tiled service URL. It is stored first so that
	 * later refreshBg calls rebuild the same basemap.
	 */
	public void setBaseMapLayer(int mapid){
		baseMapResource = mapid;
		basemapGroupLayer.removeAll();
		if(baseMapResource==R.string.orto_overlay_url)
			basemapGroupLayer.addLayer(new ArcGISTiledMapServiceLayer(getResources().getString(R.string.orto_url)));
		baseMapLayer = new ArcGISTiledMapServiceLayer(getResources().getString(baseMapResource)); 
		basemapGroupLayer.addLayer(baseMapLayer);
	}
	
	public void clearPlace(){
		placeLayer.removeAll();
	}
	
	/**
	 * Also hides the segments layer, so an emptied layer does not come back visible before new
	 * segments are added.
	 */
	public void clearMap(){
		placeLayer.removeAll();
		routeLayer.removeAll();
		hiddenSegmentsLayer.removeAll();
		hiddenSegmentsLayer.setVisible(false);
	}
	
	/**
	 * Registration lasts only from resume to pause, matching the unregister in onPause so the
	 * receiver is never unregistered twice.
	 */
	public void onResume() {
 	   super.onResume();
 	  if (mNetworkStateIntentReceiver != null) {
	        	getActivity().registerReceiver(mNetworkStateIntentReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	        }
 	}

    public void onPause() {
 	   super.onPause();
 	  if (mNetworkStateIntentReceiver != null) {
	        	getActivity().unregisterReceiver(mNetworkStateIntentReceiver);
	        } 
 	}
    
    /**
     * Segments pile up on the hidden layer until clearMap runs; their visibility is set by
     * onScaleChanged, showSegmentsLayer and hideSegmentsLayer.
     */
    public void addSegmentGraphic(Graphic g) {
    	hiddenSegmentsLayer.addGraphic(g);
 	}
 	
    /**
     * Replaces all route graphics. When zoom is true, graphics must have at least one element,
     * because the view is fitted to graphics[0] with a padding of 250 and then zoomed out one
     * step.
     */
    public void addRouteToMap(Graphic[] graphics, boolean zoom){
    	routeLayer.removeAll();
    	routeLayer.addGraphics(graphics);
    	if(zoom){
    		currentExtent = mMapView.getExtent();
    		mMapView.setExtent(graphics[0].getGeometry(), 250);
    		mMapView.zoomout();
    	}
    }
    
    /**
     * Applies two independent scale thresholds. With 2.5D visible, the basemap is hidden at a
     * scale of 4000 (at most 5000) and shown at 8000. When a route exists and the location type
     * isn't 3, segments are shown at 12000 (inclusive) and hidden at 15000.
     */
    public void onScaleChanged(){
    	double scale = mMapView.getScale();
    	if( map25dLayer.isVisible()){
    		if( scale <= 5000){
        		baseMapLayer.setVisible(false);
        	}else{
        		baseMapLayer.setVisible(true);
        	}
    	}
    	if(app.getLocationType()!=3 && app.getRoute()!=null){
    		if(scale>12000)
    			hiddenSegmentsLayer.setVisible(false);
    		else
    			hiddenSegmentsLayer.setVisible(true);
    	}
    	
    }
    
    public void hideSegmentsLayer(){
    	hiddenSegmentsLayer.setVisible(false);
    }
    
    public void showSegmentsLayer(){
    	hiddenSegmentsLayer.setVisible(true);
    }
    
    /**
     * Returns false when there is no active network; a connection that is still being set up
     * already counts as connected.
     */
    public boolean isConnected(){
        ConnectivityManager cm =
            (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                              activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }
    
    /**
     * The basemap is not hidden here; that waits for the next onScaleChanged call.
     */
    public void show25D(){
    	map25dLayer.setVisible(true);
    }
    
    public void hide25D(){
		// Forces the basemap back on, because onScaleChanged may have hidden it while 2.5D was
		// shown.
		baseMapLayer.setVisible(true);
		map25dLayer.setVisible(false);
    }
    

	
}

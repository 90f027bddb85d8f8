/*
 * Drives route planning on the map. A long press reverse-geocodes the pressed point into a Place,
 * and a dialog assigns it as start A or destination B. Once both are set, a RouteSearchTask
 * fetches a Route that displayRoute draws and hands to the directions list. Start, destination and
 * current route live on the shared app object, so swapRoutes and clearRoute change app state as
 * well as the two text fields. While the app's location type is 3 (navigation), location fixes go
 * to a NavigationHandler, which calls back on segment changes and with a new start place when the
 * route must be regenerated. The routeTaskRunning flag keeps at most one search in flight.
 */
package lt.norvedex.hnitbaltic.mapslt.handlers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.CompositeSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.MainActivity;
import lt.norvedex.hnitbaltic.mapslt.MapFragment;
import lt.norvedex.hnitbaltic.mapslt.R;
import lt.norvedex.hnitbaltic.mapslt.RouteDirectionsFragment;
import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import lt.norvedex.hnitbaltic.mapslt.constants.TasksCfg;
import lt.norvedex.hnitbaltic.mapslt.misc.DirectionSymbol;
import lt.norvedex.hnitbaltic.mapslt.models.CustomRouteDirection;
import lt.norvedex.hnitbaltic.mapslt.models.Place;
import lt.norvedex.hnitbaltic.mapslt.models.Route;
import lt.norvedex.hnitbaltic.mapslt.tasks.ReverseGeocodeTask;
import lt.norvedex.hnitbaltic.mapslt.tasks.RouteSearchTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteHandler implements
/* listeners */
LocationHandler.LocationChanged, NavigationHandler.NavigationListener
{
	MainActivity activity;
	View root_view, route_actions;
	EditText route_start_point, route_destination;
	MapView map;
	MapFragment mapFragment;
	ImageView clear_route, swap_route;
	MapsltApp app;
	/**
	 * Handler() binds to the constructing thread's looper, so displayRoute's worker thread can
	 * post addRoute back to that thread.
	 */
	final Handler mHandler = new Handler();
	DirectionSymbol directionSymbol;
	/**
	 * Directions of the most recently displayed route; they are shared with NavigationHandler and
	 * published to app when the list loads.
	 */
	List<CustomRouteDirection> directions;
	RouteDirectionsFragment routeDirectionsFragment;
	ProgressDialog dialog;
	String TAG = "RouteHandler";
	NavigationHandler navigationHandler;
	/**
	 * Last projected location handled during navigation; it is used to skip fixes that barely
	 * move.
	 */
	Point curPoint;
	/**
	 * Styled line of the displayed route, built in displayRoute and reset by clearRoute; it is
	 * handed to NavigationHandler.
	 */
	Graphic routeGraphic;

	/**
	 * Guards against overlapping route searches. Every path that ends a search must reset it: a
	 * null result, cancellation, a regenerated route left undrawn, or the addRoute runnable after
	 * display.
	 */
	boolean routeTaskRunning = false;
	/**
	 * Time in whole seconds of the last off-route check in doNavigationTasks; the initial 0 lets
	 * the first check run.
	 */
	long lastRegenerate = 0;

	/**
	 * Wires the route fields and buttons from root_view, registers this object for location
	 * updates, starts with the route actions hidden and installs the long-press listener on the
	 * fragment's map.
	 */
	public RouteHandler(MainActivity activity, View root_view,
			MapFragment mapFragment, MapsltApp app) {
		this.activity = activity;
		this.root_view = root_view;
		this.mapFragment = mapFragment;
		this.app = app;

		map = mapFragment.getMap();

		route_start_point = (EditText) root_view
				.findViewById(R.id.route_start_point);
		route_destination = (EditText) root_view
				.findViewById(R.id.route_destination);
		clear_route = (ImageView) root_view.findViewById(R.id.clear_route);
		swap_route = (ImageView) root_view.findViewById(R.id.swap_route);

		route_actions = root_view.findViewById(R.id.route_actions);

		/* listen to location changes for navigation */
		this.app.getLocationHandler().setListener(this);

		hideRouteActions();
		setMapListener();

		clear_route.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearRoute();
			}
		});

		swap_route.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				swapRoutes();
			}
		});

	}

	/**
	 * Resets all route state: both text fields, the A and B places and route on app, map graphics,
	 * the spinner, the directions list and map rotation. It then returns to the location frame.
	 */
	public void clearRoute() {
		route_start_point.getText().clear();
		route_destination.getText().clear();
		app.setRouteA(null);
		app.setRouteB(null);
		app.setRoute(null);
		hideRouteActions();
		mapFragment.clearMap();
		activity.clearSpinner();
		routeGraphic = null;
		activity.removeDirectionsList();
		/* unrotate and restore location mode */
		map.setRotationAngle(0);
		activity.showLocationFrame();
	}

	/**
	 * Swaps the field texts and the app's A and B places together so they stay matched, then
	 * requests a fresh route; with either place missing, checkIfGenerateRoute does nothing.
	 */
	public void swapRoutes() {
		/* swap route A and B locations */
		String startText = route_start_point.getText().toString();
		String destText = route_destination.getText().toString();

		Place placeA = app.getRouteA();
		Place placeB = app.getRouteB();

		route_start_point.setText(destText);
		route_destination.setText(startText);

		app.setRouteA(placeB);
		app.setRouteB(placeA);
		checkIfGenerateRoute(false);
	}

	public void hideRouteActions() {
		route_actions.setVisibility(View.GONE);
	}

	public void showRouteActions() {
		route_actions.setVisibility(View.VISIBLE);
	}

	/* set map listeners */
	public void setMapListener() {

		map = mapFragment.getMap();

		// A long press shows a blocking progress dialog, converts screen x,y to a map point and
		// reverse-geocodes it. The Place title starts with the truncated map coordinates: a point
		// at 582340.7, 6061234.2 with title T becomes "582340, 6061234 (T)". Returning true
		// consumes the press.
		map.setOnLongPressListener(new OnLongPressListener() {

			private static final long serialVersionUID = 1L;

			public boolean onLongPress(float x, float y) {
				dialog = ProgressDialog.show(activity, "", activity
						.getResources().getString(R.string.loading_string),
						true);
				final Point mapPoint = map.toMapPoint(x, y);

				ReverseGeocodeTask task = new ReverseGeocodeTask() {
					@Override
					protected void onPostExecute(JSONObject result) {
						// The dialog is dismissed before parsing, so it clears even when the
						// result cannot be parsed; a JSONException only prints the trace and no
						// choice dialog appears.
						dialog.dismiss();
						Place place;
						try {
							/*
							 * Generate place with type of reverse geocode
							 */
							place = new Place((int) mapPoint.getX() + ", "
									+ (int) mapPoint.getY() + " ("
									+ result.getJSONObject("attributes")
											.getString("title") + ")",
									result.getJSONObject("attributes")
											.getString("info"), result
											.getJSONObject("attributes")
											.getString("source"), result
											.getJSONObject("attributes")
											.getString("sourceId"),
									new MapGeometry(mapPoint, TasksCfg.SR_WKID_3346));
							place.setAttributes(result
									.getJSONObject("attributes"));
							if (place != null) {
								generateAlertDialog(place);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void onCancelled() {
						dialog.dismiss();
					}
				};
				// The point is sent as geometry JSON in SR_WKID_3346, the same spatial reference
				// given to the Place's MapGeometry.
				task.execute(new String[] { GeometryEngine
						.geometryToJson(TasksCfg.SR_WKID_3346, mapPoint).toString() });

				return true;
			}
		});
	}

	/*
	 * generates alert popup when long pressed location is selected via
	 * geocoding task
	 */
	public void generateAlertDialog(final Place place) {
		// Choices map by position: 0 sets the place as start A, 1 as destination B, and 2 (cancel)
		// changes nothing. Either assignment fills the matching field, shows the route actions and
		// tries to build a route.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		List<String> listItems = new ArrayList<String>();

		listItems.add(activity.getResources().getString(R.string.route_a));
		listItems.add(activity.getResources().getString(R.string.route_b));
		listItems.add(activity.getResources().getString(R.string.cancel_string));
		CharSequence[] items = listItems.toArray(new CharSequence[listItems
				.size()]);
		builder.setTitle(
				activity.getResources().getString(
						R.string.add_point_toroute_title)).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							app.setRouteA(place);
							route_start_point.setText(place.getTitle());
							showRouteActions();
							checkIfGenerateRoute(false);
							break;
						case 1:
							app.setRouteB(place);
							route_destination.setText(place.getTitle());
							showRouteActions();
							checkIfGenerateRoute(false);
							break;
						default:
							break;
						}
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/* generates route and displays */
	public void checkIfGenerateRoute(final boolean regenerating) {

		// Runs only when both places are set and no search is in flight; otherwise the call is
		// dropped silently. The flag is set before the async task starts, so repeated calls are
		// ignored until a completion path clears it.
		if (app.getRouteA() != null && app.getRouteB() != null
				&& routeTaskRunning == false) {

			routeTaskRunning = true;

			String message = activity.getResources().getString(
					R.string.route_calc_dialog);

			/* regenerating only in NAVIGATION mode unsuppressed */
			boolean zoomin = true;
			// Regeneration uses the recalculation message and passes zoomIn false to displayRoute.
			if (regenerating) {
				message = activity.getResources().getString(
						R.string.route_recalc_dialog);
				zoomin = false;
			}

			dialog = ProgressDialog.show(activity, "", message, true);

			final boolean finalZoomin = zoomin;

			RouteSearchTask routeTask = new RouteSearchTask() {

				@Override
				protected void onPostExecute(Route route) {

					// A failed search frees the guard and the dialog and returns before setRoute,
					// so the app keeps its previous route.
					if (route == null) {
						routeTaskRunning = false;
						dialog.dismiss();
						Toast.makeText(activity, R.string.error_on_route_calc,
								Toast.LENGTH_SHORT).show();
						return;
					}

					// The route is stored before the drawing decision, so app holds the newest
					// route even when it is not drawn.
					app.setRoute(route);
					Log.i("routeTask", route.toString());

					if (regenerating) {
						// A regenerated route is stored but drawn only while the location type is
						// 3, navigation. Otherwise the search ends here.
						if (app.getLocationType() == 3) {
							displayRoute(route, finalZoomin);
						} else {
							routeTaskRunning = false;
							dialog.dismiss();
						}
					} else
						displayRoute(route, finalZoomin);
				}

				@Override
				protected void onCancelled() {
					// Cancellation frees the guard so a later call can start a new search.
					routeTaskRunning = false;
				}

			};

			// Search type 1 picks the car routing service and 2 the bike routing service; any
			// other value sets no URL here.
			if (app.getSearchType() == 1) {
				routeTask
						.setUrl("http://gis-host.example/maps_services/CLIENT_ID/car_routing/NAServer/Route");
			} else if (app.getSearchType() == 2) {
				routeTask
						.setUrl(
								"http://gis-host.example/maps_services/CLIENT_ID/bike_routing/NAServer/Route");
			}
			routeTask.execute(app.getRouteA(), app.getRouteB());
		}

	}

	/*
	 * display route on map along with starting point and finishing point
	 * markers
	 */

	public void displayRoute(final Route route, final boolean zoomIn) {
		// Builds all graphics on a background thread, then dismisses the dialog and posts addRoute
		// to mHandler, which frees routeTaskRunning and opens the directions list.
		Thread t = new Thread() {
			public void run() {
				mapFragment.clearMap();
				PictureMarkerSymbol startSymbol = new PictureMarkerSymbol(
						activity, activity.getResources().getDrawable(
								R.drawable.route_a));

				SimpleLineSymbol routeSymbol = new SimpleLineSymbol(Color.rgb(
						5, 235, 103), 7.0f);

				PictureMarkerSymbol destinationSymbol = new PictureMarkerSymbol(
						activity, activity.getResources().getDrawable(
								R.drawable.route_b));

				// Assumes at least one stop: marker A goes on the first stop and marker B on the
				// last, which is the same stop when only one exists.
				Graphic[] stops = route.stopsPoints.getGraphics();
				routeGraphic = new Graphic(
						route.routeGraphic.getGeometry(), routeSymbol);

				Graphic endGraphic = new Graphic(stops[stops.length - 1]
						.getGeometry(), destinationSymbol);
				Graphic startPoint = new Graphic(stops[0].getGeometry(),
						startSymbol);
				
				
				/* display directions */
				if (route.directions != null) {	
					directions = route.directions;
					directionSymbol = new DirectionSymbol(activity, directions);
					// i is the direction count, and every direction except the last gets a marker
					// at its polyline's first vertex. With 4 directions, symbols 0, 1 and 2 are
					// placed. A null symbol skips its marker but j still advances, so indices stay
					// aligned.
					int i = directions.size();
					int j = 0;

					for (CustomRouteDirection rd : route.directions) {
						HashMap<String, Object> attribs = new HashMap<String, Object>();
						attribs.put("text", rd.text);
						attribs.put("time", rd.minutes);
						attribs.put("length", rd.distance);

						if (j != i - 1) {
							CompositeSymbol symbol = directionSymbol
									.getDirectionSymbol(j);
							if (symbol != null) {								
								Graphic routeDirGraphic = new Graphic(
										((Polyline) rd.geometry).getPoint(0),
										symbol, attribs);
																
								mapFragment.addSegmentGraphic(routeDirGraphic);								
							}
							j++;
						}
					}
				}

				/*
				 * if we have navigation handler then call update route display
				 * information on map
				 */
				if (navigationHandler != null) {
					// An existing navigation session is switched to the new line and directions
					// before the graphics are added to the map.
					navigationHandler.setNewRoute(routeGraphic, directions);
				}
				

				// The route line comes first in the array, followed by the A and B markers.
				mapFragment.addRouteToMap(new Graphic[] { routeGraphic,
						startPoint, endGraphic }, zoomIn);
				
				dialog.dismiss();
				mHandler.post(addRoute);
			}
		};
		t.start();
	}

	/**
	 * Final step of a displayed search: it frees the guard, then publishes the directions and
	 * switches the activity to ROUTE_DIRECTIONS mode.
	 */
	final Runnable addRoute = new Runnable() {
		public void run() {
			routeTaskRunning = false;
			loadDirectionsList();
		}
	};

	/**
	 * The fragment is fetched after the mode switch, so onSegmentChanged gets the fragment of the
	 * newly shown list.
	 */
	private void loadDirectionsList() {
		app.setDirections(directions);
		activity.setMode(MainActivity.Mode.ROUTE_DIRECTIONS);
		routeDirectionsFragment = activity.getRouteDirectionsFragment();
	}

	/* handle location changes for navigation */

	@Override
	public void onLocationChanged(Point p) {

	}

	@Override
	public void onLocationChangedLoc(Location loc) {
		/*
		 * if current location is kept in navigation mode
		 */
		if (app.getLocationType() == 3) {

			// Fixes arrive as longitude/latitude in SR_WKID_4326 and are projected to the map's
			// SR_WKID_3346 before any comparison.
			Point mLocation = new Point(loc.getLongitude(), loc.getLatitude());
			Point p = (Point) GeometryEngine.project(mLocation, TasksCfg.SR_WKID_4326,
					TasksCfg.SR_WKID_3346);

			/* if navigation is enabled */
			if (navigationHandler != null) {
				/*
				 * if we have a recorded location then check if points matches
				 * then do nothing. only do something if points are different
				 */
				if (curPoint != null) {
					// Ignores moves under 5 map units on both axes, to damp GPS jitter. curPoint
					// moves only with a handled fix, so slow moves add up.
					if (Math.abs(p.getX() - curPoint.getX()) >= 5
							|| Math.abs(p.getY() - curPoint.getY()) >= 5) {
						doNavigationTasks(loc, p);
						curPoint = p;
					}
				} else {
					// The first fix is always handled and recorded, since there is no earlier
					// point to compare with.
					doNavigationTasks(loc, p);
					curPoint = p;
				}
			}

		}
	}

	/**
	 * Entering location type 3 creates the NavigationHandler once, with the directions and route
	 * line current at that moment; later routes reach it through setNewRoute in displayRoute. A
	 * known curPoint immediately positions the segment symbol.
	 */
	@Override
	public void onLocationModeChanged(LocationDisplayManager.AutoPanMode mode) {

		/* navigation only allowed when current location is navigation */
		if (app.getLocationType() == 3) {

			/* get directions fragment */
			if (routeDirectionsFragment == null) {
				routeDirectionsFragment = activity.getRouteDirectionsFragment();
			}
			/* instantiate navigation handler */
			if (navigationHandler == null) {
				navigationHandler = new NavigationHandler(activity,
						directions, this, routeGraphic);
			}

			/* right after changing to navigation display correct symbol for it */
			if (curPoint != null) {
				navigationHandler.segmentPositionByPoint(curPoint);
			}
		}
	}

	/**
	 * NavigationHandler supplies a new start place while destination B stays. regenerating=true
	 * keeps the zoom and draws the route only in navigation.
	 */
	@Override
	public void onRouteRegenerate(Place p) {
		app.setRouteA(p);
		checkIfGenerateRoute(true);
	}

	@Override
	public void onSegmentChanged(int segment) {
		// Updates the directions list only when the segment differs from the one it already shows.
		if (segment != routeDirectionsFragment.getCurentSegment()) {
			Log.i(TAG + " new segment", Integer.toString(segment));
			routeDirectionsFragment.updateDirectionPosition(segment);
		}
	}

	/**
	 * Always updates the current segment. The off-route check runs only when the fix accuracy is
	 * within NAV_PLACE_ACCURACY and at least 5 whole seconds have passed since the last check; a
	 * check at second 100 blocks the next one until second 105. A poorer fix shows a toast
	 * instead.
	 */
	public void doNavigationTasks(Location loc, Point p) {
		navigationHandler.segmentPositionByPoint(p);
		/* check if within polyline */
		if (loc.getAccuracy() <= TasksCfg.NAV_PLACE_ACCURACY) {
			/* only need to check every 5 secs */
			long time = System.currentTimeMillis() / 1000;

			if (time - lastRegenerate >= 5) {
				lastRegenerate = time;
				/*
				 * if not on a road regenerate route
				 */
				navigationHandler.checkIfWithinRoute(p);
			}

		} else {
			Toast.makeText(
					activity,
					activity.getResources()
							.getString(R.string.bad_accuracy), Toast.LENGTH_SHORT)
					.show();
		}
	}

}

/*
 * Drives the car route-planning panel: the start and destination fields open SearchActivity, each
 * result is saved as route point A or B on the shared MapsltApp, and RouteHandler is then asked to
 * build the route. Route points outlive the fragment because they are held by the application
 * object, and checkRoutePoints restores them into the fields whenever the view is rebuilt.
 * RouteHandler clears the route on destroy.
 */
package lt.norvedex.hnitbaltic.mapslt;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import lt.norvedex.hnitbaltic.mapslt.handlers.RouteHandler;
import lt.norvedex.hnitbaltic.mapslt.handlers.SearchTypeHandler;
import lt.norvedex.hnitbaltic.mapslt.models.Place;

public class CarRouteFragment extends Fragment {

	EditText route_start_point, route_destination;

	MapFragment mapFragment;
	MapsltApp app;
	MainActivity activity;
	RouteHandler routeHandler;

	View root_view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		root_view = inflater.inflate(R.layout.fragment_car_route, container, false);

		app = (MapsltApp) getActivity().getApplication();

		activity = (MainActivity) getActivity();

		route_start_point = (EditText) root_view.findViewById(R.id.route_start_point);
		route_destination = (EditText) root_view.findViewById(R.id.route_destination);

		// The map fragment is part of the activity's layout, so it is found through the activity's
		// fragment manager.
		mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map_fragment);

		routeHandler = new RouteHandler(activity, root_view, mapFragment, app);

		// The SearchTypeHandler is created only for what its constructor does and is not stored.
		new SearchTypeHandler(activity, (ImageButton) root_view.findViewById(R.id.module_switch_btn), activity.findViewById(R.id.top_frame), app);

		// Sets car routing (value 1) on the shared app state; unlike the bike panel, this happens
		// after both handlers are constructed.
		app.setSearchType(1);// Car

		route_start_point.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SearchActivity.class);
				// Request code 1 is shared by both fields; the "type" extra marks which route
				// point the search is for.
				intent.putExtra("type", "route_a");
				startActivityForResult(intent, 1);
			}
		});

		route_destination.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SearchActivity.class);
				intent.putExtra("type", "route_b");
				startActivityForResult(intent, 1);
			}
		});

		//here check if are points selected
		checkRoutePoints();
		
		return root_view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful search with request code 1 changes anything; on cancel both points
		// stay as they were.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// Cleared if no place came back or if the new place has the same title as the one
			// already stored. Example: B is "Kaunas", the user picks "Kaunas" again, B is replaced
			// but the route is not rebuilt.
			boolean generate_route = true;
			Place place = (Place) data.getSerializableExtra("place");
			if (place != null) {
				routeHandler.showRouteActions();
				// Must be "route_a" or "route_b"; any other value updates neither point but can
				// still request a route.
				String searchType = data.getStringExtra("search_type");
				if (searchType.equals("route_a")) {
					if (app.getRouteA() != null) {
						if (app.getRouteA().getTitle().equals(place.getTitle())) {
							generate_route = false;
						}
					}
					app.setRouteA(place);
					route_start_point.setText(place.getTitle());
				}

				else if (searchType.equals("route_b")) {
					if (app.getRouteB() != null) {
						if (app.getRouteB().getTitle().equals(place.getTitle())) {
							generate_route = false;
						}
					}
					app.setRouteB(place);
					route_destination.setText(place.getTitle());
				}
			} else {
				generate_route = false;
			}
			if (generate_route) {
				routeHandler.checkIfGenerateRoute(false);
			}
		}
	}

	@Override
	public void onDestroy() {

		// Clears the drawn route before super.onDestroy so it does not stay on the map after the
		// panel closes.
		routeHandler.clearRoute();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Copies the stored point titles into the fields, shows the route actions when at least one
	 * point exists, and always lets RouteHandler decide whether a route can be built.
	 */
	public void checkRoutePoints() {
		
		if (app.getRouteA() != null || app.getRouteB() != null) {
			routeHandler.showRouteActions();
		}
		if (app.getRouteA() != null) {
			route_start_point.setText(app.getRouteA().getTitle());
		}
		if (app.getRouteB() != null) {
			route_destination.setText(app.getRouteB().getTitle());
		}

		routeHandler.checkIfGenerateRoute(false);
	}
}

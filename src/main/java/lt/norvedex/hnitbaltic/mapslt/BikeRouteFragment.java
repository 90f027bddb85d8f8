/*
 * Drives the bicycle route-planning panel: tapping the start or destination field opens
 * SearchActivity, and the chosen place is stored as route point A or B in the shared MapsltApp
 * object, after which RouteHandler is asked to build the route. Because the points live in the
 * application object rather than in the fragment, checkRoutePoints can put them back into the
 * fields each time the view is created. The route drawn by RouteHandler is cleared when the
 * fragment is destroyed.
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

public class BikeRouteFragment extends Fragment {

	/**
	 * Read-only entry points: tapping either field opens a search screen instead of letting the
	 * user type.
	 */
	EditText route_start_point, route_destination;

	MapFragment mapFragment;
	MapsltApp app;
	RouteHandler routeHandler;

	View root_view;
	MainActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		root_view = inflater.inflate(R.layout.fragment_bike_route, container, false);

		app = (MapsltApp) getActivity().getApplication();
		// Marks the shared app state as bike routing with the value 2; the car panel uses 1. Here
		// it is set before the handlers below are built.
		app.setSearchType(2);// Bike

		activity = (MainActivity) getActivity();

		route_start_point = (EditText) root_view.findViewById(R.id.route_start_point);
		route_destination = (EditText) root_view.findViewById(R.id.route_destination);

		// The map fragment belongs to the activity layout, so it is looked up through the
		// activity's fragment manager, not this fragment's view.
		mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map_fragment);

		routeHandler = new RouteHandler(activity, root_view, mapFragment, app);

		// Built only for what its constructor does; no reference is kept.
		new SearchTypeHandler(activity, (ImageButton) root_view.findViewById(R.id.module_switch_btn), activity.findViewById(R.id.top_frame), app);

		route_start_point.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SearchActivity.class);
				// Both fields use request code 1; this extra is what lets the result tell the
				// start point apart from the destination.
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

		checkRoutePoints();

		return root_view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled search, or any other request code, leaves both route points unchanged.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

			// Stays true unless the returned place is null or has the same title as the point it
			// replaces. Example: A is "Vilnius" and the user picks "Vilnius" again, so A is
			// overwritten but no new route is requested.
			boolean generate_route = true;
			Place place = (Place) data.getSerializableExtra("place");
			if (place != null) {
				routeHandler.showRouteActions();
				// The result must carry a "search_type" extra of "route_a" or "route_b"; any other
				// value updates neither point.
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

		// Removes the drawn route before the fragment goes away, so the map does not keep showing
		// it.
		routeHandler.clearRoute();
		super.onDestroy();
	}

	/**
	 * Refills the fields from the app-wide points, shows the route actions if at least one point
	 * is set, and then always hands the decision to build a route to RouteHandler, even when
	 * neither point is set.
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

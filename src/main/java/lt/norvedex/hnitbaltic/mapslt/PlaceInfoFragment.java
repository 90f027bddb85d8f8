/*
 * Shows the place currently selected in the shared app state and offers actions on it. The view
 * shows its title, with a distance label for near-by results, its address, an optional web link
 * and a dialable phone number. The favorite icon is set from a database check when the view is
 * created and updated afterwards by FavoriteStorageHandler's callbacks. Routing stores the
 * selected place as the route end. It then takes the start from the map's location display, or
 * from a one-shot LocationHandler fix, and switches MainActivity to car route mode; when neither
 * GPS nor network location is on, it switches without a start. The near-by button hands the place
 * to the near-by search.
 */
package lt.norvedex.hnitbaltic.mapslt;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.android.map.LocationDisplayManager;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;

import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import lt.norvedex.hnitbaltic.mapslt.constants.TasksCfg;
import lt.norvedex.hnitbaltic.mapslt.handlers.FavoriteStorageHandler;
import lt.norvedex.hnitbaltic.mapslt.handlers.LocationHandler;
import lt.norvedex.hnitbaltic.mapslt.models.Place;
import lt.norvedex.hnitbaltic.mapslt.storage.DBAdapter;

public class PlaceInfoFragment extends Fragment implements FavoriteStorageHandler.onAddToFavoriteListener {

    MainActivity activity;
    TextView route_to_place, place_title, place_address, place_phone, report_about_place;
    View root_view, place_info, extra_info;
    ImageView expand_place_info, add_to_favorite;
    Button info_link, search_near_by;
    /**
     * Shared by the arrow and the whole info panel. Each tap flips the extra details between GONE
     * and VISIBLE and swaps the arrow image to match.
     */
    View.OnClickListener expandInfoClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (extra_info.getVisibility() == View.VISIBLE) {
                extra_info.setVisibility(View.GONE);
                expand_place_info.setImageResource(R.drawable.down_arrow);
            } else {
                extra_info.setVisibility(View.VISIBLE);
                expand_place_info.setImageResource(R.drawable.up_arrow);
            }
        }
    };
    FavoriteStorageHandler favoriteStorageHandler;
    LocationHandler locationHandler;
    Place place;
    MapsltApp app;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        root_view = inflater.inflate(R.layout.fragment_place_info, container, false);

        extra_info = root_view.findViewById(R.id.extra_info);
        place_info = root_view.findViewById(R.id.place_info);

        app = (MapsltApp) getActivity().getApplication();
        activity = (MainActivity) getActivity();

        place_title = (TextView) root_view.findViewById(R.id.place_title);
        place_address = (TextView) root_view.findViewById(R.id.place_address);
        place_phone = (TextView) root_view.findViewById(R.id.place_phone);
        report_about_place = (TextView) root_view.findViewById(R.id.report_about_place);
        expand_place_info = (ImageView) root_view.findViewById(R.id.expand_place_info);
        info_link = (Button) root_view.findViewById(R.id.info_link);
        search_near_by = (Button) root_view.findViewById(R.id.search_near_by);
        // Extra details start collapsed, so the first tap on the arrow or panel expands them.
        extra_info.setVisibility(View.GONE);
        add_to_favorite = (ImageView) root_view.findViewById(R.id.add_to_favorite);
        route_to_place = (TextView) root_view.findViewById(R.id.route_to_place);

        expand_place_info.setOnClickListener(expandInfoClickListener);
        place_info.setOnClickListener(expandInfoClickListener);

        route_to_place.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                getRoutePoints();
            }
        });

        search_near_by.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Making the selected place the main near-by place and raising the flag makes the
                // near-by fragment open its search activity as soon as it is created.
                app.setMainNearByPlace(app.getSelectedPlace());
                app.setDoNearBySearch(true);

                loadNearByFragment();
            }
        });

        favoriteStorageHandler = new FavoriteStorageHandler(getActivity(), this);

        // Without a selected place, the views keep their layout defaults and no place-specific
        // listeners are attached.
        if (app.getSelectedPlace() != null) {

            place = app.getSelectedPlace();

            // For a near-by result with a distance label "350 m", the title reads "<title> (350
            // m)"; other sources show the bare title.
            if (place.getSource().equals("near_by") && place.getAttribute("distanceTitle") != null) {
                place_title.setText(place.getTitle() + " (" + place.getAttribute("distanceTitle") +")");
            } else {
                place_title.setText(place.getTitle());
            }

            place_address.setText(place.getAddress());

            // The link button appears only for places from that source that carry a "url"
            // attribute, and it opens the URL with a VIEW intent.
            if (place.getSource().equals("www.info.lt") && place.getAttribute("url") != null) {
                info_link.setVisibility(View.VISIBLE);
                info_link.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(place.getAttribute("url").toString()));
                        startActivity(viewIntent);
                    }
                });
            } else {
                info_link.setVisibility(View.GONE);
            }

            if (place.getAttribute("phone") != null) {
                // The phone line is a label resource followed directly by the number; with no
                // phone attribute the view is hidden.
                place_phone.setText(getResources().getString(R.string.company_phone_string) + place.getAttribute("phone").toString());
                place_phone.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent dial = new Intent();
                        // DIAL opens the dialer with the number filled in and does not place the
                        // call itself.
                        dial.setAction("android.intent.action.DIAL");
                        dial.setData(Uri.parse("tel:" + place.getAttribute("phone").toString()));
                        startActivity(dial);
                    }
                });
                place_phone.setVisibility(View.VISIBLE);
            } else {
                place_phone.setVisibility(View.GONE);
            }


            report_about_place.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    activity.placeReport(place.getTitle());
                }
            });

            add_to_favorite.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    favoriteStorageHandler.addToFavorite(place);
                }
            });

            // The icon reflects the stored favorite state when the view is built; the add and
            // remove callbacks change it afterwards.
            if (checkIfInFav(place)) {
                add_to_favorite.setImageResource(R.drawable.favorite_active);
            } else {
                add_to_favorite.setImageResource(R.drawable.favorite);
            }
        }
        return root_view;
    }

    /**
     * On success the place takes the new storage id and is kept as the selected place.
     */
    public void onAddComplete(boolean success, long id) {
        if (success) {
            add_to_favorite.setImageResource(R.drawable.favorite_active);
            // The selected place is replaced by a copy carrying the new id, so later screens see
            // the stored version.
            Place changedPlace = Place.changeStorageId(place, id);
            app.setSelectedPlace(changedPlace);
            Toast.makeText(getActivity(), getResources().getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.task_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void onRemoveComplete(boolean success) {
        // On success only the icon and a toast change; the place and app state are left untouched.
        if (success) {
            add_to_favorite.setImageResource(R.drawable.favorite);
            Toast.makeText(getActivity(), getResources().getString(R.string.removed_to_fav), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.task_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reduces the geometry to one point: a point stays itself, a polygon gives its label point in
     * spatial reference 3346, and a polyline gives its middle vertex (five or four points both
     * give index 2). The truncated coordinates form a key, such as (582345.7, 6061234.2) giving
     * "582345_6061234". The database is then queried with the source id and that key.
     */
    public boolean checkIfInFav(Place place) {
        DBAdapter db = new DBAdapter(activity);
        db.open();

        Point p = null;

        if(place.getLocation().getGeometry().getType() == Geometry.Type.Point) {
            p = (Point) place.getLocation().getGeometry();

        } else if(place.getLocation().getGeometry().getType() == Geometry.Type.Polygon) {
            Polygon pol = (Polygon) place.getLocation().getGeometry();
            p = GeometryEngine.getLabelPointForPolygon(pol, SpatialReference.create(3346));
        } else if(place.getLocation().getGeometry().getType() == Geometry.Type.Polyline) {
            Polyline pol = (Polyline) place.getLocation().getGeometry();
            p = pol.getPoint(pol.getPointCount()/2);
        }

        String x = Integer.toString((int) p.getX());
        String y = Integer.toString((int) p.getY());
        String custom_id = x+"_"+y;

        Cursor record = db.getFavoriteRecord(place.getSourceId(), custom_id);

        db.close();

        boolean inFav = false;

        // A place counts as a favorite if it already carries a favorite storage id or the database
        // has a record for it.
        if (place != null && (place.getAttribute("storageID") != null && place.getAttribute("storageType").equals("favorite") || record.getCount() > 0)) {
            inFav = true;
        }
        record.close();

        return inFav;
    }


    public void getRoutePoints() {

        // The selected place always becomes the route end, even if no start can be found.
        app.setRouteB(app.getSelectedPlace());

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        LocationDisplayManager ldm = app.getMapFragment().getMap().getLocationDisplayManager();

        // With both providers off, route mode opens with no start point set here.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            loadRouteFragment();
        } else {
            // With no current fix on the map's location display, a LocationHandler is started and
            // its first point becomes the start.
            if (ldm.getPoint() == null) {
                locationHandler = new LocationHandler(app.getMapFragment().getMap(), new LocationHandler.LocationChanged() {
                    public void onLocationChanged(Point p) {
                        // Clearing the listener and stopping the display makes this a one-shot fix
                        // before route mode opens.
                        app.getMapFragment().getMap().getLocationDisplayManager().setLocationListener(null);
                        app.getMapFragment().getMap().getLocationDisplayManager().stop();
                        Place place = new Place(activity.getResources().getString(R.string.my_curr_place), null, null, null, new MapGeometry(p, TasksCfg.SR_WKID_3346));
                        app.setRouteA(place);
                        loadRouteFragment();
                    }

                    public void onLocationChangedLoc(Location loc) {
                    }

                    public void onLocationModeChanged(LocationDisplayManager.AutoPanMode locationDisplayManagerAutoPanMode) {
                    }
                }, activity);
                locationHandler.setLocationHandlerType("route_from_info");
                locationHandler.getCurrentPlace();
            } else {
                // An existing fix from the location display becomes the start at once, with no
                // wait for a new location.
                Place place = new Place(activity.getResources().getString(R.string.my_curr_place), null, null, null, new MapGeometry(ldm.getPoint(), TasksCfg.SR_WKID_3346));
                app.setRouteA(place);
                loadRouteFragment();
            }
        }
    }


    public void loadRouteFragment() {
        // Route search is reached only through MainActivity's mode switch, which is also how the
        // near-by fragment shows place info.
        activity.setMode(MainActivity.Mode.CAR_ROUTE_SEARCH);
    }

    public void loadNearByFragment() {
        activity.startNearBySearch();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

}

/*
 * Keeps app-wide state in the Application object so any activity can read what another one chose:
 * the map fragment, the location handler, the latest location, the route endpoints with the
 * computed route and its directions, the selected place, search results and near-by search
 * settings. Every member is a plain field with a getter and setter. Nothing validates, copies or
 * synchronizes values, so a list stored here is the caller's own instance and later edits to it
 * show through. Values last only as long as the process, and LocationHandler overwrites the
 * current location on each fix.
 */
package lt.norvedex.hnitbaltic.mapslt.app;

import android.app.Application;

import com.esri.core.geometry.Point;

import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.MapFragment;
import lt.norvedex.hnitbaltic.mapslt.handlers.LocationHandler;
import lt.norvedex.hnitbaltic.mapslt.models.CustomRouteDirection;
import lt.norvedex.hnitbaltic.mapslt.models.Place;
import lt.norvedex.hnitbaltic.mapslt.models.Route;

/**
 * Custom Application class
 *
 * Stores selected objects in memory and can be used from any activity.
 */
public class MapsltApp extends Application {

    MapFragment mapFragment;
    LocationHandler locationHandler;

    /**
     * Last known position. LocationHandler.onLocationChanged stores a point projected from WGS84
     * to LKS94 (3346) here, while getCurrentPlace stores the point the display manager returns
     * without projecting it.
     */
    Point currentLocation;

    List<CustomRouteDirection> directions;
    /**
     * Numeric fields start at 0, and objects and strings start as null until a setter runs. No
     * setter checks the value it stores.
     */
    int locationType = 0;
    Route route;
    Place routeA;
    Place routeB;

    Place selectedPlace;

    List<Place> places;
    String searchWord;
    int searchType = 0;
    String nearByType = null;

    /**
     * Defaults to false; any reaction to it lives in the classes that read it.
     */
    boolean noConnection = false;
    /**
     * Near-by search state: a main place, the currently chosen near-by place, and a flag asking
     * for a search to run. They start as null, null and false.
     */
    Place mainNearByPlace = null;
    Place nearByPlace = null;
    boolean doNearBySearch = false;

    public boolean isDoNearBySearch() {
        return doNearBySearch;
    }

    public void setDoNearBySearch(boolean doNearBySearch) {
        this.doNearBySearch = doNearBySearch;
    }

    public Place getNearByPlace() {
        return nearByPlace;
    }

    public void setNearByPlace(Place nearByPlace) {
        this.nearByPlace = nearByPlace;
    }

    public Place getMainNearByPlace() {
        return mainNearByPlace;
    }

    public void setMainNearByPlace(Place mainNearByPlace) {
        this.mainNearByPlace = mainNearByPlace;
    }

    public boolean isNoConnection() {
        return noConnection;
    }

    public void setNoConnection(boolean noConnection) {
        this.noConnection = noConnection;
    }

    public LocationHandler getLocationHandler() {
        return locationHandler;
    }

    public void setLocationHandler(LocationHandler locationHandler) {
        this.locationHandler = locationHandler;
    }

    public MapFragment getMapFragment() {
        return mapFragment;
    }

    public void setMapFragment(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    public Point getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(Point currentLocation) {
        this.currentLocation = currentLocation;
    }

    public List<CustomRouteDirection> getDirections() {
        return directions;
    }

    public void setDirections(List<CustomRouteDirection> directions) {
        this.directions = directions;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public Place getRouteA() {
        return routeA;
    }

    public void setRouteA(Place routeA) {
        this.routeA = routeA;
    }

    public Place getRouteB() {
        return routeB;
    }

    public void setRouteB(Place routeB) {
        this.routeB = routeB;
    }

    public Place getSelectedPlace() {
        return selectedPlace;
    }

    public void setSelectedPlace(Place selectedPlace) {
        this.selectedPlace = selectedPlace;
    }

    public List<Place> getPlaces() {
        return places;
    }

    public void setPlaces(List<Place> places) {
        this.places = places;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public String getNearByType() {
        return nearByType;
    }

    public void setNearByType(String nearByType) {
        this.nearByType = nearByType;
    }

    public List<Place> getNearByPlaces() {
        return nearByPlaces;
    }

    public void setNearByPlaces(List<Place> nearByPlaces) {
        this.nearByPlaces = nearByPlaces;
    }

    /**
     * Results of the last near-by search. It is declared after its accessors, but like every
     * object field here it is null until setNearByPlaces is called.
     */
    List<Place> nearByPlaces;
}

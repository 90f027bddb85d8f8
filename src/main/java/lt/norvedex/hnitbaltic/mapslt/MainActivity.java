/*
 * Hosts the map and the panels swapped around it, and acts as the host for the drawer menu, place
 * search, about and mail form fragments. setMode maps each Mode to a fresh fragment in one of four
 * frames: location_frame, top_frame, info_frame or main_frame. Only main_frame panels join the
 * back stack, so back navigation and onMailSendFinish close them. onCreate fixes orientation from
 * the isTablet resource, sets the ArcGIS client id, loads the layout and opens LOCATION, then
 * PLACE_SEARCH. The static active flag tracks onStart and onStop and gates removal of info_frame
 * panels. Analytics trackers are created lazily and cached per name.
 */
package lt.norvedex.hnitbaltic.mapslt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.esri.android.runtime.ArcGISRuntime;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;

public class MainActivity extends Activity implements DrawerMenuFragment.Host,
        PlaceSearchFragment.Host, AboutAppFragment.Host, MailFormFragment.Host {


    public static enum Mode {LOCATION, PLACE_SEARCH, CAR_ROUTE_SEARCH, BIKE_ROUTE_SEARCH, PLACE_INFO, ABOUT_APP, FEEDBACK, FEEDBACK_PLACE, ROUTE_DIRECTIONS, NEAR_BY_SEARCH}
    private static final String CLIENT_ID = "YOUR_ARCGIS_CLIENT_ID";
    /**
     * True between onStart and onStop; removePlaceInfo and removeDirectionsList commit only while
     * it is set.
     */
    static boolean active = false;

    private FragmentManager fm;

    private LocationFragment locationFragment;
    private DrawerMenuFragment drawerMenuFragment;
    private PlaceSearchFragment placeSearchFragment;
    private CarRouteFragment carRouteFragment;
    private BikeRouteFragment bikeRouteFragment;
    private PlaceInfoFragment placeInfoFragment;
    private AboutAppFragment aboutAppFragment;
    private MailFormFragment mailFormFragment;
    private RouteDirectionsFragment routeDirectionsFragment;
    private NearBySearchFragment nearBySearch;

    boolean isTablet = false;

    BroadcastReceiver mNetworkStateIntentReceiver;

    MapsltApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate and before any layout is loaded.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if(isTablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        // Set before setContentView, so it comes before the map fragment in the layout is
        // inflated.
        ArcGISRuntime.setClientId(CLIENT_ID);

        setContentView(R.layout.activity_main);
        sendScreenView("Main activity");
        app = (MapsltApp) getApplication();
        fm = getFragmentManager();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.i("onBackStackChanged", Integer.toString(fm.getBackStackEntryCount()));
            }
        });
        drawerMenuFragment = (DrawerMenuFragment) fm.findFragmentById(R.id.drawer_menu_fragment);

        if(!isNetworkConnected()){
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }


        // The order matters: LOCATION fills location_frame, then PLACE_SEARCH fills top_frame and
        // calls clearBottomFragment, which needs the map fragment that setContentView created.
        // Neither step joins the back stack.
        setMode(Mode.LOCATION);
        setMode(Mode.PLACE_SEARCH);
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    /**
     * Builds one Tracker per name on first use and returns the cached one afterwards; both
     * branches load the global_tracker config. The method is synchronized because it reads and
     * fills a plain HashMap.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Each call builds a new fragment and replaces whatever occupies its frame; the matching field
     * then points at the newest instance. ABOUT_APP, FEEDBACK and FEEDBACK_PLACE go to main_frame
     * and join the back stack. PLACE_INFO and ROUTE_DIRECTIONS fill info_frame, and the rest use
     * top_frame. ROUTE_DIRECTIONS and NEAR_BY_SEARCH use commitAllowingStateLoss, so they do not
     * throw after the state is saved. Their change can be lost, though, if the activity is
     * recreated.
     */
    public void setMode(Mode action) {

        FragmentTransaction transaction = fm.beginTransaction();

        if (action == Mode.LOCATION) {
            locationFragment = new LocationFragment();
            transaction.replace(R.id.location_frame, locationFragment);
            transaction.commit();
        }
        else if (action == Mode.PLACE_SEARCH) {
            placeSearchFragment = new PlaceSearchFragment();
            transaction.replace(R.id.top_frame, placeSearchFragment);
            transaction.commit();
            // Switching the top panel also removes the info_frame panels and clears the place
            // shown on the map.
            clearBottomFragment();
        }
        else if (action == Mode.CAR_ROUTE_SEARCH) {
            Log.i("setMode", action.toString());
            carRouteFragment = new CarRouteFragment();
            transaction.replace(R.id.top_frame, carRouteFragment);
            transaction.commit();
            clearBottomFragment();
        }
        else if (action == Mode.BIKE_ROUTE_SEARCH) {
            Log.i("setMode", action.toString());
            bikeRouteFragment = new BikeRouteFragment();
            transaction.replace(R.id.top_frame, bikeRouteFragment);
            transaction.commit();
            clearBottomFragment();
        }
        else if (action == Mode.PLACE_INFO) {
            Log.i("setMode", action.toString());
            placeInfoFragment = new PlaceInfoFragment();
            transaction.replace(R.id.info_frame, placeInfoFragment);
            transaction.commit();
        }
        else if (action == Mode.ABOUT_APP) {
            Log.i("setMode", action.toString());
            aboutAppFragment = new AboutAppFragment();
            transaction.replace(R.id.main_frame, aboutAppFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        else if (action == Mode.FEEDBACK) {
            Log.i("setMode", action.toString());
            mailFormFragment = new MailFormFragment();
            transaction.replace(R.id.main_frame, mailFormFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        else if (action == Mode.FEEDBACK_PLACE) {
            // FEEDBACK_PLACE builds exactly the same form as FEEDBACK, with no arguments, so the
            // default subject is used.
            Log.i("setMode", action.toString());
            mailFormFragment = new MailFormFragment();
            transaction.replace(R.id.main_frame, mailFormFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        else if (action == Mode.ROUTE_DIRECTIONS) {
            Log.i("setMode", action.toString());
            routeDirectionsFragment = new RouteDirectionsFragment();
            transaction.replace(R.id.info_frame, routeDirectionsFragment);
            transaction.commitAllowingStateLoss();
        }
        else if (action == Mode.NEAR_BY_SEARCH) {
            Log.i("setMode", action.toString());
            nearBySearch = new NearBySearchFragment();
            transaction.replace(R.id.top_frame, nearBySearch);
            transaction.commitAllowingStateLoss();
            clearBottomFragment();
        }
    }

    public void openMenu() {
        drawerMenuFragment.open(false);
    }

    @Override
    public void MakeScreenOnPressed() {
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onAboutAppPressed() {
        setMode(Mode.ABOUT_APP);
    }

    @Override
    public void MakeScreenOffPressed() {
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onReportButtonPressed() {
        // Opens the mail form pre-filled for an error report; the text ends with a space, so
        // typing continues after the prompt.
        Bundle args = new Bundle();
        args.putString("EXTRA_SUBJECT", getResources().getString(R.string.error_report));
        args.putString("EXTRA_TEXT", getResources().getString(R.string.found_error) + " ");
        FragmentTransaction transaction = fm.beginTransaction();
        mailFormFragment = new MailFormFragment();
        //pass extra arguments
        mailFormFragment.setArguments(args);
        //replace fragment
        transaction.replace(R.id.main_frame, mailFormFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void placeReport(String selectedPlaceAddress) {
        Bundle args = new Bundle();
        args.putString("EXTRA_SUBJECT", getResources().getString(R.string.bad_place_info));
        // Example: for the address "Main St 1", the text is the bad_place_info string followed by
        // " 'Main St 1'", and the same string serves as the subject.
        args.putString("EXTRA_TEXT", getResources().getString(R.string.bad_place_info) + " '" + selectedPlaceAddress + "'");
        FragmentTransaction transaction = fm.beginTransaction();
        mailFormFragment = new MailFormFragment();
        mailFormFragment.setArguments(args);
        transaction.replace(R.id.main_frame, mailFormFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    @Override
    public void onBasemapSelected(int basemap) {
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map_fragment)).setBaseMapLayer(basemap);
    }
    @Override
    public MapFragment getMapFragment() {
        return (MapFragment) getFragmentManager().findFragmentById(R.id.map_fragment);
    }

    @Override
    public void onBackPressed() {
        // With no panel on the back stack, back asks to confirm before finishing the activity;
        // otherwise the default handling pops the newest main_frame panel.
        if(fm.getBackStackEntryCount() == 0){
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.really_exit))
                    .setMessage(getResources().getString(R.string.sure_exit))
                    .setNegativeButton(getResources().getString(R.string.no), null)
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    }).create();
            alert.show();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void removePlaceInfo(){
        // Skipped after onStop, because commit() throws IllegalStateException once the state is
        // saved. It also does nothing until a PLACE_INFO panel has been created.
        if((placeInfoFragment != null)&&(active)){
            fm.beginTransaction().remove(placeInfoFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so the receiver is
        // registered only while the activity is resumed.
        if(mNetworkStateIntentReceiver != null){
            registerReceiver(mNetworkStateIntentReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mNetworkStateIntentReceiver != null){
            unregisterReceiver(mNetworkStateIntentReceiver);
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Any non-null active network info counts as connected; its connection state is not
        // checked.
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onBackButtonPressed() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry at once, closing
        // all main_frame panels.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onMailSendFinish() {
        // The keyboard is hidden first, while the form's focused view still has a window token.
        hideKeyboard();
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void hideKeyboard(){
        if(getCurrentFocus()!= null){
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void locationTypeChanged(int type){
        // Only type 3 hides the segments layer; other types leave the layer as it is.
        if(type == 3){
            ((MapFragment) getFragmentManager().findFragmentById(R.id.map_fragment)).hideSegmentsLayer();
        }
    }

    public void clearSpinner(){
        // Relies on setMode(Mode.LOCATION) from onCreate having set locationFragment.
        locationFragment.clearSpinner();
    }

    public void clearBottomFragment(){
        // Called by the top_frame modes; the two removals are skipped while the activity is
        // stopped, but the map's place is cleared either way.
        removePlaceInfo();
        removeDirectionsList();
        getMapFragment().clearPlace();
    }
    public void removeDirectionsList(){
        if((routeDirectionsFragment != null)&&(active)){
            fm.beginTransaction().remove(routeDirectionsFragment).commit();
        }
    }

    public void hideLocationFrame() {
        findViewById(R.id.location_frame).setVisibility(View.GONE);
    }

    public void showLocationFrame() {
        findViewById(R.id.location_frame).setVisibility(View.VISIBLE);
    }

    public RouteDirectionsFragment getRouteDirectionsFragment(){
        return routeDirectionsFragment;
    }

    public void sendScreenView(String name){
        // Every screen view goes through APP_TRACKER, which getTracker builds from the
        // global_tracker config.
        Tracker t = getTracker(TrackerName.APP_TRACKER);
        t.setScreenName(name);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onStart() {
        // The flag is set before super.onStart, so removals requested during the fragments' own
        // start callbacks already see it.
        active = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        active = false;
        super.onStop();
    }

    public void startNearBySearch(){
        // A visible near-by panel is reused and asked to start its search; otherwise a new one
        // replaces the top panel.
        if((nearBySearch != null) && (nearBySearch.isVisible())){
            nearBySearch.startNearByActivity();
        }else{
            setMode(Mode.NEAR_BY_SEARCH);
        }
    }
}

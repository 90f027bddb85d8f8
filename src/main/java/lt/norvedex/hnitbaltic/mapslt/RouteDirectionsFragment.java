/*
 * Shows the turn-by-turn directions of the current route in two linked views, a scrolling list and
 * a one-direction-per-page ViewPager slider, plus a summary of total length and time. onCreateView
 * reads the directions and the route from the shared MapsltApp, and loadList turns each direction
 * into a RouteDirectionsList row with a formatted length. Tapping a row, pressing the
 * first-direction button or swiping the slider all update the selected index and the list
 * highlight, and zoom the map to the start of that direction unless the location type is 3. The
 * field selected is the shared cursor and holds -1 until a choice is made; the list and the slider
 * are shown one at a time.
 */
package lt.norvedex.hnitbaltic.mapslt;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.adapters.RouteDirectionsAdapter;
import lt.norvedex.hnitbaltic.mapslt.adapters.SlideAdapter;
import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;
import lt.norvedex.hnitbaltic.mapslt.models.CustomRouteDirection;
import lt.norvedex.hnitbaltic.mapslt.models.Route;
import lt.norvedex.hnitbaltic.mapslt.models.RouteDirectionsList;

public class RouteDirectionsFragment extends Fragment {

    MainActivity activity;

    // List adapter and view
    RouteDirectionsAdapter adapter;
    ListView listView;
    View listViewContainer;
    ImageView show_directions_list, firstDirection;
    View routeInfo, routeInfoTitle, sliderContainer;

    // slider adapters
    SlideAdapter slideAdapter;

    MapsltApp app;

    // Route directions
    List<CustomRouteDirection> directions;
    /**
     * Display rows built by loadList, at the same indexes as directions, so one position addresses
     * both.
     */
    ArrayList<RouteDirectionsList> listOfDirections;
    View root_view;

    /**
     * Set by onPageSelected and cleared once the pager comes to rest, so the map zoom runs once
     * per swipe rather than during scrolling.
     */
    boolean isPageChanged = false;
    /**
     * Index of the current direction, -1 until one is chosen; getCurentSegment returns it.
     */
    int selected = -1;

    boolean moveToSegment = true;

    // map parameters
    MapFragment mapFragment;

    // slider
    ViewPager pager;
    View leftArrow, rightArrow;

    public RouteDirectionsFragment() {
        // Required empty public constructor
    }

    // ------- //
    // METHODS //
    // ------- //

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root_view = inflater.inflate(R.layout.fragment_route_directions, container, false);

        app = (MapsltApp)getActivity().getApplication();
        activity = (MainActivity)getActivity();

        // init map fragment
        mapFragment = (MapFragment)activity.getFragmentManager().findFragmentById(R.id.map_fragment);

        // listOfDirections is still null at this point; loadList later hands the real rows to both
        // adapters through setDirectionsList.
        adapter = new RouteDirectionsAdapter(activity, listOfDirections);

        // Listener
        listViewContainer = root_view.findViewById(R.id.direction_container);
        listView = (ListView) root_view.findViewById(R.id.directions_list_view);

        listView.setClickable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                selectDirection(position);
            }
        });

        listView.setAdapter(adapter);
        sliderContainer = root_view.findViewById(R.id.direction_slider);

        // Buttons
        firstDirection = (ImageView)root_view.findViewById(R.id.first_direction);
        show_directions_list = (ImageView)root_view.findViewById(R.id.show_directions_list);

        show_directions_list.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // When the list is open, this button closes it. With a selection, it goes through
                // selectDirection so the slider reopens on that direction; otherwise it only hides
                // the list.
                if(listViewContainer.getVisibility() == View.VISIBLE){
                    if(selected > -1){
                        selectDirection(selected);
                    }else{
                        hideDirectionsListView();
                    }
                }else{
                    showDirectionsListView();
                }
            }
        });

        firstDirection.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Jumps to the first direction; hideDirectionsListView shows this button only
                // while nothing is selected.
                selectDirection(0);
            }
        });

        // Titles
        routeInfoTitle = root_view.findViewById(R.id.route_info_titles);

        routeInfo = root_view.findViewById(R.id.route_info);

        // The empty listener makes the route-info panel clickable, so taps on it are consumed by
        // the panel.
        routeInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // Init slider
        sliderContainer = root_view.findViewById(R.id.direction_slider);
        leftArrow = root_view.findViewById(R.id.left_arrow);
        rightArrow = root_view.findViewById(R.id.right_arrow);

        // Create slide adapter
        slideAdapter = new SlideAdapter(activity, listOfDirections);
        pager = (ViewPager) root_view.findViewById(R.id.pager);
        pager.setAdapter(slideAdapter);
        pager.addOnPageChangeListener(pageListener);

        // Raw directions kept for checkIfSelectDirection and updateDirectionPosition, which index
        // them by the same position as the list rows.
        directions = app.getDirections();

        // Load directions list
        loadList(app.getDirections());

        // Show route info
        displayRouteInfo(app.getRoute());

        return root_view;
    }

    /**
     * A null list returns without touching the adapters or the rows.
     */
    public void loadList(List<CustomRouteDirection> dirList){
        if(dirList != null){
            listOfDirections = new ArrayList<RouteDirectionsList>();

            for (CustomRouteDirection rd : dirList) {
                HashMap<String, Object> attribs = new HashMap<String, Object>();
                attribs.put("text", rd.text);
                attribs.put("time", rd.minutes);
                attribs.put("length", rd.distance);

                // Lengths are cut to whole metres before formatting. For example, 1234.9 becomes
                // 1234 m, which is 1.234 km, shown as 1.23 km after rounding to two decimals;
                // 850.6 becomes 850 and stays in metres because 0.85 is below 1.
                int lengthM = Double.valueOf(rd.distance).intValue();
                double lengthK = lengthM * 0.001;
                String lengthS;

                if(lengthK >= 1){
                    lengthS = Math.round(lengthK * 100.0)/100.0 + " " + getResources().getString(R.string.route_km_unit);
                }else{
                    lengthS = lengthM +" "+getResources().getString(R.string.route_m_unit);
                }
                listOfDirections.add(new RouteDirectionsList(rd.text, lengthS, rd.maneuverType.toString()));
            }

            adapter.setDirectionsList(listOfDirections);
            slideAdapter.setDirectionsList(listOfDirections);

            // Removes any highlight for the new rows; the selected field keeps its old value.
            adapter.setSelectedPosition(-1);
        }
    }

    /* Load data to slider */
    private void selectDirection(int position) {
        // Hide currentDirectionList
        hideDirectionsListView();

        // The row is read before selected or the adapter change, so a position out of range throws
        // before either is updated.
        String text = listOfDirections.get(position).getText();

        selected = position;
        // Hide title
        routeInfoTitle.setVisibility(View.GONE);

        // Set adapter position
        adapter.setSelectedPosition(position);

        // The slider opens at this position only when a matching direction was found and zoomed
        // to.
        boolean validDir = checkIfSelectDirection(text, selected);

        if (validDir) {
            changeDirData(position);
        }


        firstDirection.setVisibility(View.GONE);

        // check arrows
        checkIfHideArrows(selected);
    }

    /**
     * Walks directions up to the entry at position. For that entry, unless the location type is 3,
     * it shows the segments layer and zooms to scale 2000 around the first vertex of the geometry.
     * It returns false for null text or a position outside the list, and true otherwise.
     */
    public boolean checkIfSelectDirection(String direction, int position){
        boolean validDir = false;

        if (direction == null) {
            return validDir;
        }
        int index = 0;
        Log.i("mode ", mapFragment.getMap().getLocationDisplayManager().getAutoPanMode().toString());

        for (CustomRouteDirection rd : directions) {
            if (position == index) {
                if(app.getLocationType() != 3){
                    // show selected segment
                    mapFragment.showSegmentsLayer();

                    // Assumes every direction geometry is a Polyline; the zoom uses its first
                    // vertex.
                    Point firstPoint = ((Polyline)rd.geometry).getPoint(0);

                    mapFragment.getMap().zoomToScale(firstPoint, 2000);
                }

                validDir = true;
            }
            index++;
        }

        // clearSpinner runs whether or not a match was found, and, like the zoom, is skipped when
        // the location type is 3.
        if(app.getLocationType() != 3){
            activity.clearSpinner();
        }

        return validDir;
    }

    /**
     * Position 0 hides the right arrow, the last position hides the left arrow, and positions in
     * between show both. A one-item list takes the first branch, so its left arrow stays visible,
     * and negative positions change nothing.
     */
    private void checkIfHideArrows(int position){
        if (listOfDirections != null) {
            if( position == 0 ){
                rightArrow.setVisibility(View.GONE);
                leftArrow.setVisibility(View.VISIBLE);
            }else if( position == listOfDirections.size() - 1 ){
                rightArrow.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.GONE);
            }else if( position > 0 ){
                rightArrow.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the slider and moves the pager. If the page differs from the current one,
     * setCurrentItem fires onPageSelected, which updates selected and the arrows.
     */
    public void changeDirData(int pos){
        checkIfVisibleConrainer();

        sliderContainer.setVisibility(View.VISIBLE);
        // switch slide to position

        pager.setCurrentItem(pos);
    }

    public void displayRouteInfo(Route route){
        routeInfo.setVisibility(View.VISIBLE);

        // set route length
        TextView length = (TextView)routeInfo.findViewById(R.id.route_length);
        // route.distance is shown as stored, without the metre and kilometre formatting that
        // loadList applies to rows.
        length.setText(getResources().getString(R.string.route_length_title)+" "+String.valueOf(route.distance)+" "+getResources().getString(R.string.route_length_unit));

        // set route estimate time
        TextView time = (TextView)routeInfo.findViewById(R.id.route_time);
        // Minutes are cut to a whole number, then split into hours and minutes. For example, 135.7
        // becomes 135, giving 2 hours and 15 minutes in the two-part form. A value of 45.2 gives
        // 45 with no hour part, and there the unit follows the number with no space.
        int min = Double.valueOf(route.minutes).intValue();
        int hours = min / 60;
        min = min % 60;
        String minStr;

        if(hours > 0){
            minStr = String.format("%d "+getResources().getString(R.string.route_hour_unit)+" %d "+getResources().getString(R.string.route_min_unit), hours, min);
        }else{
            minStr = String.valueOf(min)+getResources().getString(R.string.route_min_unit);
        }

        time.setText(getResources().getString(R.string.route_time_title)+" "+minStr);
    }

    /**
     * Selects a direction from outside this fragment and opens the slider without changing the
     * list's visibility or the map zoom. A null directions list or a negative position is ignored,
     * and a position past the end throws in directions.get.
     */
    public void updateDirectionPosition(int position){
        if(directions != null){
            if(position > -1){
                selected = position;
                adapter.setSelectedPosition(position);

                CustomRouteDirection selectedDir = directions.get(position);

                if(selectedDir != null){
                    changeDirData(position);
                }

                firstDirection.setVisibility(View.GONE);

                // check arrows
                checkIfHideArrows(selected);
            }
        }
    }

    /**
     * Shows the slider if it is hidden, then hides the title row while the slider is visible.
     */
    public void checkIfVisibleConrainer(){
        if(sliderContainer != null) {
            if (sliderContainer.getVisibility() == View.GONE) {
                sliderContainer.setVisibility(View.VISIBLE);
            }
        }

        if (routeInfoTitle != null) {
            if (sliderContainer.getVisibility() == View.VISIBLE) {
                routeInfoTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts on the ListView's checked state, which is separate from the highlight set through
     * adapter.setSelectedPosition.
     */
    public void resetSelected(){
        listView.setItemChecked(-1, true);
    }


    /**
     * On phones the toggle shows its hide icon while the list is open; tablets use the opposite
     * pairing, and hideDirectionsListView mirrors this.
     */
    public void showDirectionsListView(){
        if(!activity.isTablet){
            show_directions_list.setBackgroundResource(R.drawable.route_list_hide_selector);
        }else{
            show_directions_list.setBackgroundResource(R.drawable.route_list_show_selector);
        }

        // While the list is visible the slider is hidden and the title row shown, so the two views
        // never appear together through this path.
        listViewContainer.setVisibility(View.VISIBLE);

        // check if slider container visible
        if(sliderContainer != null) {
            if (sliderContainer.getVisibility() == View.VISIBLE) {
                sliderContainer.setVisibility(View.GONE);
            }
        }
        if(routeInfoTitle.getVisibility() == View.GONE){
            routeInfoTitle.setVisibility(View.VISIBLE);
        }

        if(selected > -1){
            // Scrolls the list so the current direction is in view.
            listView.setSelection(selected);
        }
        firstDirection.setVisibility(View.GONE);

        // The location frame stays hidden while the list is open, and hideDirectionsListView
        // restores it.
        activity.hideLocationFrame();
    }

    public void hideDirectionsListView(){
        if(!activity.isTablet){
            show_directions_list.setBackgroundResource(R.drawable.route_list_show_selector);
        }else{
            show_directions_list.setBackgroundResource(R.drawable.route_list_hide_selector);
        }

        listViewContainer.setVisibility(View.GONE);

        activity.showLocationFrame();

        // With nothing selected yet, the first-direction button is offered as the way to start.
        if(selected == -1){
            firstDirection.setVisibility(View.VISIBLE);
        }
    }

    public int getCurentSegment(){
        return selected;
    }
    /**
     * A swipe updates selected and the arrows at once, but the list highlight and the map zoom
     * wait for SCROLL_STATE_IDLE, so they run once per settled page.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            isPageChanged = true;
            selected = position;
            checkIfHideArrows(selected);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    if (isPageChanged) {
                        // selected was set by onPageSelected, so it is a pager index that also
                        // addresses listOfDirections.
                        String text = listOfDirections.get(selected).getText();
                        adapter.setSelectedPosition(selected);
                        // Set selected segment
                        checkIfSelectDirection(text, selected);
                        isPageChanged = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}

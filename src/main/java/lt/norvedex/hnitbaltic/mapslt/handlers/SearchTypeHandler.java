/*
 * Lets the user switch the search module from a popup list. Clicking the switcher button inflates
 * the module names from R.array.module_list into a focusable full-screen popup shown below the
 * anchor view, with the current search type passed to the adapter. Picking a row stores its index
 * as the app's search type, switches MainActivity to the matching mode and closes the popup.
 */
package lt.norvedex.hnitbaltic.mapslt.handlers;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import lt.norvedex.hnitbaltic.mapslt.MainActivity;
import lt.norvedex.hnitbaltic.mapslt.R;
import lt.norvedex.hnitbaltic.mapslt.adapters.ModuleSwitchAdapter;
import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;

public class SearchTypeHandler implements AdapterView.OnItemClickListener {
    View anchor;
    ImageButton switcherBtn;
    MainActivity activity;
    /**
     * A new popup is created on each button click; onItemClick dismisses whichever one was shown
     * last.
     */
    PopupWindow popUp;
    MapsltApp app;




    public SearchTypeHandler(final MainActivity activity, final ImageButton switcherBtn, final View anchor, final MapsltApp app){
        this.activity = activity;
        this.switcherBtn = switcherBtn;
        this.anchor = anchor;
        this.app = app;

        switcherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflater
                        = (LayoutInflater) activity.getBaseContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.view_module_switcher, null);
                // The left padding comes from an integer resource, so the list's horizontal offset
                // is set in resources.
                popupView.setPadding(activity.getResources().getInteger(R.integer.search_type_padding_left), 0, 0, 0);
                ListView list = (ListView) popupView.findViewById(R.id.list_menu);
                ModuleSwitchAdapter adapter = new ModuleSwitchAdapter(activity, R.layout.module_switch_spinner_item, R.id.module_title, activity.getResources().getStringArray(R.array.module_list), app.getSearchType());
                list.setAdapter(adapter);
                list.setOnItemClickListener(SearchTypeHandler.this);
                // Both dimensions are MATCH_PARENT and the last argument makes the popup
                // focusable; the transparent background keeps the area around the list
                // see-through.
                popUp = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
                popUp.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
                popUp.showAsDropDown(anchor);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Choosing the type already active only closes the popup. The row index must follow this
        // order: for example, position 2 gives BIKE_ROUTE_SEARCH, and any index past 3 falls back
        // to PLACE_SEARCH.
        if (position != app.getSearchType()){
            app.setSearchType(position);
            switch (position) {
                case 0:
                    activity.setMode(MainActivity.Mode.PLACE_SEARCH);
                    break;
                case 1:
                    activity.setMode(MainActivity.Mode.CAR_ROUTE_SEARCH);
                    break;
                case 2:
                    activity.setMode(MainActivity.Mode.BIKE_ROUTE_SEARCH);
                    break;
                case 3:
                    activity.setMode(MainActivity.Mode.NEAR_BY_SEARCH);
                    break;
                default:
                    activity.setMode(MainActivity.Mode.PLACE_SEARCH);
                    break;
            }
        }
        popUp.dismiss();
    }
}

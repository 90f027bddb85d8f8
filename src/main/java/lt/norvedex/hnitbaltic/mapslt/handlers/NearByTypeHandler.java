/*
 * Shows a popup of nearby-place categories when clickItem is tapped and reports which category the
 * user picked. The popup layout is inflated once in the constructor and indented by paddingLeft,
 * and all six category views share one clickListener. Each tap on clickItem creates a fresh
 * full-size PopupWindow below anchor. Choosing a category sends the text of that view's label to
 * TypeSelected and dismisses the popup.
 */
package lt.norvedex.hnitbaltic.mapslt.handlers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import lt.norvedex.hnitbaltic.mapslt.R;
import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;

public class NearByTypeHandler {

    Activity activity;
    MapsltApp app;
    /**
     * Replaced on every tap of clickItem; clickListener dismisses whichever window was created
     * last.
     */
    PopupWindow popUp;
    View popupView;
    TypeSelected listener;
    View anchor;
    View clickItem;

    View pharmacy;
    View bus_stops;
    View place_to_eat;
    View gasstation;
    View atm;
    View shops;


    public interface TypeSelected{
        public void onTypeSelected(String type);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each category view must be a ViewGroup whose child at index 1 is a TextView, and
            // that label's text is the value the listener receives.
            TextView t = (TextView) ((ViewGroup) v).getChildAt(1);
            listener.onTypeSelected(t.getText().toString());
            popUp.dismiss();

        }
    };





    public NearByTypeHandler(final Activity activity, View clickItem, final View anchor, MapsltApp app, TypeSelected listener, int paddingLeft){
        this.activity = activity;
        this.clickItem = clickItem;
        this.anchor = anchor;
        this.app = app;
        this.listener = listener;

        LayoutInflater layoutInflater
                = (LayoutInflater)activity.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.view_near_by_type, null);
        // Only the left edge is padded; the other three are set to zero.
        popupView.setPadding(paddingLeft, 0,0,0);

        pharmacy = popupView.findViewById(R.id.pharmacy);
        pharmacy.setOnClickListener(clickListener);

        bus_stops = popupView.findViewById(R.id.bus_stops);
        bus_stops.setOnClickListener(clickListener);


        place_to_eat = popupView.findViewById(R.id.place_to_eat);
        place_to_eat.setOnClickListener(clickListener);


        gasstation = popupView.findViewById(R.id.gasstation);
        gasstation.setOnClickListener(clickListener);


        atm = popupView.findViewById(R.id.atm);
        atm.setOnClickListener(clickListener);


        shops = popupView.findViewById(R.id.shops);
        shops.setOnClickListener(clickListener);



        clickItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fourth argument makes the window focusable, and the popup reuses the one
                // popupView inflated in the constructor rather than inflating it again.
                popUp = new PopupWindow(
                        popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                // A transparent background lets the screen beneath show through the parts of the
                // full-size window that the layout does not cover.
                popUp.setBackgroundDrawable(new ColorDrawable(activity.getResources()
                        .getColor(android.R.color.transparent)));
                popUp.showAsDropDown(anchor);

            }
        });

    }








}

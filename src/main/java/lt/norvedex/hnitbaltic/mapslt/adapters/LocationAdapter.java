/*
 * Backs a spinner of four location modes, each position paired with a fixed icon by getDrawableId.
 * getView and getDropDownView both delegate to getCustomView, so the closed spinner and its
 * drop-down rows look the same. The constructor reaches the MapsltApp application through the
 * MainActivity context, and the app's current route decides whether position 3 takes any space.
 * Every call inflates a fresh location_spinner_item rather than reusing convertView.
 */
package lt.norvedex.hnitbaltic.mapslt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lt.norvedex.hnitbaltic.mapslt.MainActivity;
import lt.norvedex.hnitbaltic.mapslt.R;
import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;

public class LocationAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private String[] list;
    MainActivity activity;
    MapsltApp app;

    public LocationAdapter(Context context, int resource, int textViewResourceId, String[] items) {
        super(context, resource, textViewResourceId, items);
        list = items;
        // The context passed in has to be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity)context;
        app = (MapsltApp) activity.getApplication();
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }

        // Each row is freshly inflated, so hiding position 3 below never carries over to another
        // position.
        View layout = inflater.inflate(R.layout.location_spinner_item, null);
        String title = getItem(position);

        if(title != null) {
            TextView text = (TextView)layout.findViewById(R.id.location_text);
            ImageView img = (ImageView)layout.findViewById(R.id.location_img);
            img.setImageResource(getDrawableId(position));
            text.setText(title);
            // Position 3 is the route entry; with no route in the app the row, text and icon are
            // all set GONE and the text height is zeroed, so the entry collapses in the drop-down.
            if(position == 3 && app.getRoute() == null){
                layout.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                text.setHeight(0);
                img.setVisibility(View.GONE);
            }
        }

        return layout;
    }

    @Override
    public String getItem(int position) {
        // With a null array this returns null, and getCustomView then returns the inflated row
        // without filling it.
        return (list != null) ? list[position] : null;
    }

    /**
     * Positions 0 to 3 map to their drawables; any other position falls through and gives -1.
     */
    public int getDrawableId(int pos){
        int id = -1;
        switch(pos){
            case 0:
                id = R.drawable.location;
                break;
            case 1:
                id = R.drawable.location_active;
                break;
            case 2:
                id = R.drawable.location_active_locked;
                break;
            case 3:
                id = R.drawable.location_route;
                break;
        }
        return id;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }
    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

}

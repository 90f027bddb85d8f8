/*
 * Backs a spinner of nearby place types in the same way as the other spinner adapters. getView and
 * getDropDownView both build a fresh near_by_type_spinner_item through getCustomView, which sets
 * the title from the array and the icon from getDrawableId. The row at the selected index gets the
 * module_type_active background. The constructor requires a MainActivity context, since it casts
 * it to reach the application as MapsltApp.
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

public class NearByTypeAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private String[] list;
    /**
     * -1 matches no position; the constructor overwrites it, and a negative value passed in
     * likewise highlights no row.
     */
    int selected = -1;
    MainActivity activity;
    MapsltApp app;

    public NearByTypeAdapter(Context context, int resource, int textViewResourceId, String[] items, int selected) {
        super(context, resource, textViewResourceId, items);
        list = items;
        activity = (MainActivity)context;
        app = (MapsltApp) activity.getApplication();
        this.selected = selected;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }

        View layout = inflater.inflate(R.layout.near_by_type_spinner_item, null);
        // Rows other than the selected one keep the layout's background, as each call inflates a
        // new view.
        if(position == selected)
            layout.setBackgroundResource(R.drawable.module_type_active);

        String title = getItem(position);

        if(title != null) {
            TextView text = (TextView)layout.findViewById(R.id.near_by_type_text);
            ImageView img = (ImageView)layout.findViewById(R.id.near_by_type_img);
            img.setImageResource(getDrawableId(position));
            text.setText(title);
        }

        return layout;
    }

    @Override
    public String getItem(int position) {
        // Returns null only for a null array; an index past the end of a non-null array throws
        // ArrayIndexOutOfBoundsException.
        return (list != null) ? list[position] : null;
    }

    public int getDrawableId(int pos){
        // Starting from the location drawable gives positions outside 0 to 3 an icon too, e.g.
        // position 5 matches no case and keeps location.
        int id = R.drawable.location;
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

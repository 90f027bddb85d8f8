/*
 * Backs a spinner for switching between four modules, each row showing a title from the given
 * array and an icon from getDrawableId. The selected index passed at construction gets the
 * module_type_active background. getView and getDropDownView both go through getCustomView, which
 * inflates a new module_switch_spinner_item on every call.
 */
package lt.norvedex.hnitbaltic.mapslt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lt.norvedex.hnitbaltic.mapslt.R;

public class ModuleSwitchAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private String[] list;
    /**
     * Nothing here changes this after construction, so the highlight stays on the same position
     * for the adapter's life.
     */
    private int selected;

    public ModuleSwitchAdapter(Context context, int resource, int textViewResourceId, String[] items, int selected) {
        super(context, resource, textViewResourceId, items);
        list = items;
        this.selected = selected;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }

        View layout = inflater.inflate(R.layout.module_switch_spinner_item, null);
        // Only the matching position is highlighted; the other rows keep the layout's own
        // background because each is freshly inflated.
        if(position == selected)
            layout.setBackgroundResource(R.drawable.module_type_active);

        String title = getItem(position);

        if(title != null) {
            TextView text = (TextView)layout.findViewById(R.id.module_title);
            ImageView img = (ImageView)layout.findViewById(R.id.module_img);
            img.setImageResource(getDrawableId(position));
            text.setText(title);
        }

        return layout;
    }

    @Override
    public String getItem(int position) {
        // Returns null only for a null array, which leaves the row without text or icon.
        return (list != null) ? list[position] : null;
    }

    /**
     * Positions 0 to 3 map to the search, routing, bike routing and nearby icons; any other
     * position yields -1.
     */
    public int getDrawableId(int pos){
        int id = -1;
        switch(pos){
            case 0:
                id = R.drawable.search_big;
                break;
            case 1:
                id = R.drawable.routing;
                break;
            case 2:
                id = R.drawable.routing_bike;
                break;
            case 3:
                id = R.drawable.nearby;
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

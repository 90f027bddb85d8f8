/*
 * Lists saved places, filling a saved_place_row from each Place's title, info and storageType
 * attributes. The adapter starts with no list; setFavResults supplies one and clear drops it, each
 * followed by notifyDataSetChanged. getCount, getItem and getSelected all treat a null list as
 * empty. The icon is the history drawable for entries stored as history and the favourite star for
 * anything else.
 */
package lt.norvedex.hnitbaltic.mapslt.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.R;
import lt.norvedex.hnitbaltic.mapslt.models.Place;

public class SavedPlacesListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Place> results;

    public SavedPlacesListAdapter(){
    }

    public void setFavResults(List<Place> results){
        this.results = results;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.saved_place_row, viewGroup, false);
        }

        TextView addr = (TextView) convertView.findViewById(R.id.place_address);
        TextView info = (TextView) convertView.findViewById(R.id.place_info);
        ImageView icon = (ImageView) convertView.findViewById(R.id.data_icon);
        Place item = getItem(i);
        // item is null only when no list is set or the list holds null, and the row is then left
        // as it was.
        if(item != null) {
            // Both attributes are cast to String, so a value of another type throws
            // ClassCastException.
            addr.setText((String) item.getAttribute("title"));
            info.setText((String) item.getAttribute("info"));
            /* Saved place icon */
            if(item.getAttribute("storageType").toString().equals("history"))
                icon.setImageResource(R.drawable.history2);
            else
                icon.setImageResource(R.drawable.favorite_active);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return (results != null) ? results.size() : 0;
    }

    @Override
    public Place getItem(int i) {
        // Returns null when no list has been set; an index outside a set list still throws from
        // List.get.
        return (results != null) ? results.get(i) : null;
    }

    /**
     * Performs the same lookup as getItem under another name.
     */
    public Place getSelected(int i) {
        return (results != null) ? results.get(i) : null;
    }

    public void clear(){
        this.results = null;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, which shift whenever setFavResults or clear replaces the list.
        return i;
    }

    @Override
    public boolean hasStableIds () {
        return false;
    }
}

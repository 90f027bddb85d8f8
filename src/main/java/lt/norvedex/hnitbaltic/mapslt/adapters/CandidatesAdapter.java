/*
 * Lists place candidates in a ListView: getCount sizes the stored list, treating null as empty,
 * and getView fills a candidate_row with each place's title and address. The inflater comes from
 * the first parent view's context, so the constructor needs no Context.
 */
package lt.norvedex.hnitbaltic.mapslt.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.R;
import lt.norvedex.hnitbaltic.mapslt.models.Place;

public class CandidatesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Place> placeList;

    public CandidatesAdapter(List<Place> placeList){
        this.placeList = placeList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return placeList != null ? placeList.size() : 0;
    }

    @Override
    public Place getItem(int i) {
        return placeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }

        // A recycled row is reused as is, which works because both text fields are overwritten
        // below on every call.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.candidate_row, viewGroup, false);
        }

        TextView title = (TextView)convertView.findViewById(R.id.candidate_title);
        String titleString = getItem(i).getTitle();
        // Only near_by places get their distance in brackets, e.g. title Cafe with distanceTitle
        // 200 m shows Cafe (200 m).
        if(getItem(i).getSource().equals("near_by"))
            titleString += " ("+getItem(i).getAttribute("distanceTitle")+")";
        title.setText(titleString);

        TextView info = (TextView)convertView.findViewById(R.id.candidate_address);
        info.setText(getItem(i).getAddress());

        return convertView;
    }
}

/*
 * Shows route directions as a list, turning each RouteDirectionsList entry into a
 * route_direction_row with its length, instruction text and a maneuver icon. setDirectionsList
 * swaps the whole list and setSelectedPosition marks one step; each then calls
 * notifyDataSetChanged so the visible rows are redrawn. getView reuses convertView, so it sets the
 * texts, the background and the icon on every call to overwrite what a recycled row showed before.
 * getManeuverIcon turns the maneuver type string into a drawable id, with -1 meaning no icon.
 */
package lt.norvedex.hnitbaltic.mapslt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.R;
import lt.norvedex.hnitbaltic.mapslt.models.RouteDirectionsList;

public class RouteDirectionsAdapter extends BaseAdapter {
    private Context context;
    private List<RouteDirectionsList> listDirections;
    /**
     * selected and selectedPos together decide the highlight; both start unset and
     * setSelectedPosition sets them at once.
     */
    private boolean selected;
    private int selectedPos;

    public RouteDirectionsAdapter(Context context, List<RouteDirectionsList> listDirections) {
        this.context = context;
        this.listDirections = listDirections;
        this.selected = false;
        this.selectedPos = -1;
    }

    public void setDirectionsList(List<RouteDirectionsList> listDirections) {
        this.listDirections = listDirections;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never called with it.
        return (listDirections != null) ? listDirections.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listDirections.get(position);
    }

    /**
     * Passing a negative index removes the highlight, e.g. setSelectedPosition(-1) leaves selected
     * true but fails the selectedPos >= 0 test in getView.
     */
    public void setSelectedPosition(int pos){
        selectedPos = pos;
        selected = true;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids refer to different steps once the list is
        // replaced.
        return position;
    }

    // Gets direction manoeuvre icon id
    public int getManeuverIcon(String maneuver){
        // -1 is the no-icon result: it is returned for the unknown, highway exit and highway
        // change types and for any string no branch matches.
        int icon = -1;
        // maneuver must not be null, since equals is called on it here.
        if(maneuver.equals("esriDMTUnknown")){
            icon = -1;
        }
        else if(maneuver.equals("esriDMTStop")){
            icon = R.drawable.maneuver_end;
        }
        else if(maneuver.equals("esriDMTStraight") || maneuver.equals("esriDMTForkCenter") || maneuver.equals("esriDMTEndOfFerry")){
            icon = R.drawable.maneuver_straight;
        }
        else if(maneuver.equals("esriDMTBearLeft") || maneuver.equals("esriDMTForkLeft") || maneuver.equals("esriDMTRampLeft")) {
            icon = R.drawable.maneuver_bear_left;
        }
        else if(maneuver.equals("esriDMTBearRight") || maneuver.equals("esriDMTForkRight") || maneuver.equals("esriDMTRampRight")) {
            icon = R.drawable.maneuver_bear_right;
        }
        else if(maneuver.equals("esriDMTTurnLeft")){
            icon = R.drawable.maneuver_turn_left;
        }
        else if(maneuver.equals("esriDMTTurnRight")){
            icon = R.drawable.maneuver_turn_right;
        }
        else if(maneuver.equals("esriDMTSharpLeft")){
            icon = R.drawable.maneuver_sharp_left;
        }
        else if(maneuver.equals("esriDMTSharpRight")){
            icon = R.drawable.maneuver_sharp_right;
        }
        else if(maneuver.equals("esriDMTUTurn")){
            icon = R.drawable.maneuver_uturn;
        }
        else if(maneuver.equals("esriDMTFerry")){
            icon = R.drawable.maneuver_ferry;
        }
        else if(maneuver.equals("esriDMTRoundabout")){
            icon = R.drawable.maneuver_roundabout;
        }
        else if(maneuver.equals("esriDMTHighwayMerge")){
            icon = R.drawable.maneuver_highway_merge;
        }
        else if(maneuver.equals("esriDMTHighwayExit")){
            icon = -1;
        }
        else if(maneuver.equals("esriDMTHighwayChange")){
            icon = -1;
        }
        else if(maneuver.equals("esriDMTDepart")){
            icon = R.drawable.maneuver_start;
        }
        else if(maneuver.equals("esriDMTTurnLeftRight")){
            icon = R.drawable.maneuver_turn_left_right;
        }
        else if(maneuver.equals("esriDMTTurnRightLeft")){
            icon = R.drawable.maneuver_turn_right_left;
        }
        else if(maneuver.equals("esriDMTTurnRightRight")){
            icon = R.drawable.maneuver_turn_right_right;
        }
        else if(maneuver.equals("esriDMTTurnLeftLeft")){
            icon = R.drawable.maneuver_turn_left_left;
        }

        return icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        RouteDirectionsList entry = listDirections.get(position);
        if (convertView == null) {
            // A row is inflated only when there is no convertView to recycle; inflating with a
            // null root gives it no layout params from the list.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.route_direction_row, null);
        }

        TextView dirLength = (TextView)convertView.findViewById(R.id.dirLength);
        dirLength.setText(entry.getLength());

        TextView dirText = (TextView)convertView.findViewById(R.id.dirText);
        dirText.setText(entry.getText());

        // All three tests must hold, e.g. after setSelectedPosition(2) only position 2 gets
        // list_view_selected, and the else branch resets any recycled row to transparent.
        if(selected && selectedPos >= 0 && selectedPos == position) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.list_view_selected));
        }
        else{
            convertView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        ImageView maneuver = (ImageView)convertView.findViewById(R.id.dirManeuver);
        // The icon is looked up again on every bind, because a recycled row may belong to a
        // different step.
        int icon = getManeuverIcon(entry.getManeuver());
        // With no icon the image is cleared, so a recycled row does not keep the previous row's icon.
        if(icon > -1){
            maneuver.setImageDrawable(context.getResources().getDrawable(icon));
        }
        else{
            maneuver.setImageDrawable(null);
        }

        return convertView;
    }
}

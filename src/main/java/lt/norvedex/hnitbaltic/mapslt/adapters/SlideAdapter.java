/*
 * Pages through route directions in a ViewPager, with one route_direction_row page per
 * RouteDirectionsList entry showing length, text and maneuver icon. instantiateItem builds each
 * page and adds it to the pager, and destroyItem removes it again. The page view itself is the key
 * object, which isViewFromObject compares by identity. Because getItemPosition always returns
 * POSITION_NONE, every notifyDataSetChanged makes the pager drop and rebuild all pages it holds.
 * getManeuverIcon repeats the list adapter's mapping of maneuver type strings to drawables.
 */
package lt.norvedex.hnitbaltic.mapslt.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.R;
import lt.norvedex.hnitbaltic.mapslt.models.RouteDirectionsList;

public class SlideAdapter extends PagerAdapter {
    /**
     * Fetched again from the context on every instantiateItem call.
     */
    LayoutInflater inflater;
    private Context context;
    private List<RouteDirectionsList> listDirections;
    private boolean selected;

    public SlideAdapter(Context context, List<RouteDirectionsList> listDirections) {
        this.context = context;
        this.listDirections = listDirections;
        this.selected = false;
    }

    public void setDirectionsList(List<RouteDirectionsList> listDirections) {
        this.listDirections = listDirections;
        // getItemPosition lets the pager rebuild the pages it already holds from the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting no fixed place for any page makes the pager rebuild all of them, e.g.
        // replacing a five-step list with a three-step list destroys the held pages and
        // instantiates pages again from the new entries.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem is never asked for a position.
        return (listDirections != null) ? listDirections.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager asks only for positions from 0 to getCount minus one, so the index is within
        // the current list.
        RouteDirectionsList entry = listDirections.get(position);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Pages are not recycled, so each is inflated fresh with no root and gets its layout
        // params when the pager adds it.
        View itemView = inflater.inflate(R.layout.route_direction_row, null);
        TextView dirLength = (TextView)itemView.findViewById(R.id.dirLength);
        dirLength.setText(entry.getLength());

        TextView dirText = (TextView)itemView.findViewById(R.id.dirText);
        dirText.setText(entry.getText());

        ImageView maneuver = (ImageView)itemView.findViewById(R.id.dirManeuver);
        int icon = getManeuverIcon(entry.getManeuver());
        // A new page has no earlier icon to clear, so with -1 the ImageView just keeps whatever
        // the layout gives it.
        if(icon > -1){
            maneuver.setImageDrawable(context.getResources().getDrawable(icon));
        }

        ((ViewPager) container).addView(itemView);

        // The view doubles as the page key, which lets isViewFromObject compare by reference and
        // destroyItem cast it back to View.
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state of its own to restore.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    // Gets direction maneuver icon id
    public int getManeuverIcon(String maneuver){
        // Same mapping as in RouteDirectionsAdapter: -1 is returned for the unknown, highway exit
        // and highway change types and for unmatched strings, and maneuver must not be null
        // because equals is called on it.
        int icon = -1;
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
}

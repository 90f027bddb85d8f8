/*
 * A Robolectric test of the directions panel for a car route, built on RouteSteps's a, app and map
 * and its steps open, pick and panel. It sets two points, then checks route length and time, the
 * three direction rows, and the move from the list to the slider with the map following. It also
 * checks the swipe to the last direction, which row stays highlighted, and how both adapters show
 * a new directions list.
 */
package lt.norvedex.hnitbaltic.mapslt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.core.geometry.Point;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.adapters.RouteDirectionsAdapter;
import lt.norvedex.hnitbaltic.mapslt.adapters.SlideAdapter;
import lt.norvedex.hnitbaltic.mapslt.models.RouteDirectionsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The directions panel of a car route from Vilnius to Kaunas: list, slider, selection and map. */
@RunWith(RobolectricTestRunner.class)
public class RouteDirectionsTest extends RouteSteps {

    @Test
    public void directionsPanel() throws Exception {
        open(1);
        pick(582100, 6061250, 0);
        pick(497200, 6086100, 1);
        panel(null);
        assertEquals("Atstumas: 88.46 km", text(R.id.route_length));
        // 88462 / 750 = 117.95 minutes, shown as 1 h 58 min.
        assertEquals("Laikas: 1 val. 58 min.", text(R.id.route_time)); // 88462 m at 750 m a minute
        View list = a.findViewById(R.id.direction_container), slider = a.findViewById(R.id.direction_slider);
        ListView rows = (ListView) a.findViewById(R.id.directions_list_view);
        assertFalse(list.isShown());
        toggle();
        assertTrue(list.isShown());
        // The start and end directions have no length; the middle one carries the whole 88.46 km.
        String[] lengths = {"0 m", "88.46 km", "0 m"};
        int[] icons = {R.drawable.maneuver_start, R.drawable.maneuver_straight, R.drawable.maneuver_end};
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            assertEquals(app.getDirections().get(i).text, ((TextView) row.findViewById(R.id.dirText)).getText().toString());
            assertEquals(lengths[i], ((TextView) row.findViewById(R.id.dirLength)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.dirManeuver)).getDrawable()).getCreatedFromResId());
        }

        // Tapping a row hides the list, shows the slider on that page and centres the map on the
        // direction at scale 2000.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        idle();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertTrue(!list.isShown() && slider.isShown());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(new Point(582100, 6061250), map.getCenter()); // the direction's first point
        assertEquals(2000, map.getScale(), 0.01);
        assertTrue(map.getLayers()[4].isVisible()); // its markers

        swipe(pager); // on to the last direction, which starts in Kaunas
        assertEquals(2, a.getRouteDirectionsFragment().getCurentSegment());
        // The pager must rest exactly on page 2, not part way between pages.
        assertEquals(2 * pager.getWidth(), pager.getScrollX()); // settled on a whole page
        assertEquals(new Point(497200, 6086100), map.getCenter());

        toggle();
        assertTrue(list.isShown() && !slider.isShown());
        // After the swipe, row 1's background has color 0 and only the current direction, row 2,
        // is highlighted.
        assertEquals(0, ((ColorDrawable) rows.getChildAt(1).getBackground()).getColor());
        assertEquals(a.getColor(R.color.list_view_selected), ((ColorDrawable) rows.getChildAt(2).getBackground()).getColor());
        toggle(); // back to the selected direction
        assertTrue(!list.isShown() && slider.isShown());

        // A new list rebuilds the slider's pages; a recycled row whose manoeuvre has no icon shows none.
        List<RouteDirectionsList> exits = Collections.nCopies(3, new RouteDirectionsList("Išvažiuokite", "1 km", "esriDMTHighwayExit"));
        ((SlideAdapter) pager.getAdapter()).setDirectionsList(exits);
        for (int i = 0; i < pager.getChildCount(); i++)
            assertEquals("Išvažiuokite", ((TextView) pager.getChildAt(i).findViewById(R.id.dirText)).getText().toString());
        RouteDirectionsAdapter adapter = (RouteDirectionsAdapter) rows.getAdapter();
        // A row built for the old list has an icon; reusing it as the convertView after the list
        // changes must clear it.
        View row = adapter.getView(0, null, rows);
        adapter.setDirectionsList(exits);
        assertNull(((ImageView) adapter.getView(0, row, rows).findViewById(R.id.dirManeuver)).getDrawable());
    }

    void toggle() {
        a.findViewById(R.id.show_directions_list).performClick();
        idle();
    }

    /** A finger drags the slider a page on; it then settles as the draw passes would let it. */
    static void swipe(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float w = pager.getWidth();
        // Ten events 10 ms apart: down at 0.9 of the width, moves to 0.1 (k = 8), and up at 0.1 as
        // well, a leftward drag of 0.8 of a page.
        for (int k = 0; k <= 9; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, action, w * (0.9f - Math.min(k, 8) * 0.1f), 10, 0));
        }
        // Each second of looper time is followed by computeScroll, which moves the scroll on as a
        // draw pass would, until the page settles.
        for (int k = 0; k < 2; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            pager.computeScroll();
        }
        idle();
    }
}

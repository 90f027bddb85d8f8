/*
 * Starts the map servers once, then builds MainActivity through its full lifecycle and prints the
 * map's layers with their service URLs and visibility, the extent's area and scale, the location
 * spinner's choice, the search bar and the drawer's state, so a run's output shows the start
 * screen. The assertions after the printing pin the layer count, the graphics layer's index, the
 * spinner's first entry, the shown search bar, a fragment in top_frame and an open drawer.
 */
package lt.norvedex.hnitbaltic.mapslt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Spinner;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.GroupLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MapServers;

/** The app's start: MainActivity as the launcher runs it, printing what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void servers() throws Exception {
        MapServers.start();
    }

    @Test
    public void mainScreenShowsMapSearchBarLocationSpinnerAndDrawer() {
        // setup() runs create, start and resume and makes the activity visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapView map = activity.getMapFragment().getMap();
        System.out.println("Main screen of " + activity.getString(R.string.app_name));
        for (Layer layer : map.getLayers()) {
            String what = layer.getClass().getSimpleName();
            // A group layer is printed by its first child's URL, read as a tiled service layer.
            if (layer instanceof GroupLayer) what += " " + ((ArcGISTiledMapServiceLayer) ((GroupLayer) layer).getLayers()[0]).getUrl();
            if (layer instanceof ArcGISDynamicMapServiceLayer) what += " " + ((ArcGISDynamicMapServiceLayer) layer).getUrl();
            System.out.println("  map layer: " + what + (layer.isVisible() ? "" : " (hidden)"));
        }
        // Scale is metres per pixel over 0.0254/96, so 1 m a pixel prints as 3780.
        System.out.println("  map extent: " + map.getExtent().calculateArea2D() + " m2 at scale " + Math.round(map.getScale()));
        Spinner spinner = (Spinner) activity.findViewById(R.id.location_spinner);
        System.out.println("  location spinner: " + spinner.getSelectedItem());
        View search = activity.findViewById(R.id.search_edit_text);
        System.out.println("  place search bar shown: " + search.isShown());
        // The drawer layout is the drawer menu's parent view.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_menu_fragment).getParent();
        boolean open = drawer.isDrawerOpen(activity.findViewById(R.id.drawer_menu_fragment));
        System.out.println("  drawer open: " + open);

        assertEquals(5, map.getLayers().length);
        assertTrue(map.getLayers()[2] instanceof GraphicsLayer);
        assertEquals(0, spinner.getSelectedItemPosition());
        assertTrue(search.isShown());
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.top_frame));
        assertTrue(open);
    }
}

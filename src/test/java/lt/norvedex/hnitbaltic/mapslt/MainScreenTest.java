/*
 * The main screen is tested through its drawer menu, the exit question and connectivity
 * broadcasts. click steps the drawer's slide by hand so that menu actions finish before the
 * asserts. The basemap is the GroupLayer at map layer 0, whose first layer choose and the 2.5D
 * test look at. urls reads every layer's URL so a basemap can be compared before and after a
 * rebuild. Each test builds its own activity with launch.
 */
package lt.norvedex.hnitbaltic.mapslt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.esri.android.map.GroupLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;

import java.time.Duration;

import lt.norvedex.hnitbaltic.mapslt.app.MapsltApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.MapServers;

/** The main screen: its drawer menu (basemaps, 2.5D, screen-on, about page), the exit question and connectivity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Indexed by choose as 0 vector, 1 orthophoto and 2 hybrid.
     */
    static final int[] BUTTONS = {R.id.drawer_button_layer_vector, R.id.drawer_button_layer_ortophoto, R.id.drawer_button_layer_hybrid};

    /**
     * Runs once, before any test in this class builds an activity.
     */
    @BeforeClass
    public static void servers() throws Exception {
        MapServers.start();
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static boolean open(MainActivity a) {
        // Asks DrawerMenuFragment for the drawer's state instead of reading view positions.
        return ((DrawerMenuFragment) a.getFragmentManager().findFragmentById(R.id.drawer_menu_fragment)).isOpen();
    }

    /** Clicks a view; Robolectric draws no frames, so the drawer's slide is stepped here as drawing would. */
    static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        View layout = (View) a.findViewById(R.id.drawer_menu_fragment).getParent();
        // Fifty steps of 20 ms advance the looper one second. Each step calls computeScroll on the
        // drawer's parent so its scroller moves as a drawn frame would move it.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            layout.computeScroll();
        }
    }

    static Layer basemap(MapView map) {
        return ((GroupLayer) map.getLayers()[0]).getLayers()[0];
    }

    /**
     * Every layer of the group is cast to ArcGISTiledMapServiceLayer, so this holds only while the
     * basemap is made of tiled service layers.
     */
    static String[] urls(MainActivity a) {
        Layer[] layers = ((GroupLayer) a.getMapFragment().getMap().getLayers()[0]).getLayers();
        String[] urls = new String[layers.length];
        for (int i = 0; i < layers.length; i++) urls[i] = ((ArcGISTiledMapServiceLayer) layers[i]).getUrl();
        return urls;
    }

    /** Clicks a basemap button, then checks the basemap's URLs and that only that button is highlighted. */
    static void choose(MainActivity a, int button, int... urls) {
        click(a, BUTTONS[button]);
        String[] expected = new String[urls.length];
        for (int i = 0; i < urls.length; i++) expected[i] = a.getString(urls[i]);
        // Hybrid gives two URLs, the orthophoto and its overlay, while the other choices give one.
        assertArrayEquals(expected, urls(a));
        for (int i = 0; i < 3; i++)
            assertEquals(i == button ? 0xffffb900 : 0xff2886a2, ((ColorDrawable) a.findViewById(BUTTONS[i]).getBackground()).getColor());
        // Choosing a basemap also closes the drawer.
        assertFalse(open(a));
    }

    @Test
    public void opensOnFirstLaunchOnlyThenFromMenuButton() {
        // Robolectric gives each test fresh app data, so a test's first launch counts as the
        // first. The second launch in the same test finds the drawer closed.
        assertTrue(open(launch()));
        MainActivity again = launch();
        assertFalse(open(again));
        click(again, R.id.menu_button);
        assertTrue(open(again));
    }

    @Test
    public void basemapButtonsSwitchTheBasemapAndHighlightTheChoice() {
        MainActivity a = launch();
        choose(a, 1, R.string.orto_url);
        choose(a, 2, R.string.orto_url, R.string.orto_overlay_url);
        choose(a, 0, R.string.topo_url);
    }

    @Test
    public void map25dBoxShowsItsLayerHidesTheBasemapAtScale5000OrLessAndYieldsToPhotos() {
        MainActivity a = launch();
        MapView map = a.getMapFragment().getMap();
        // The 2.5D layer is at map layer index 1, just after the basemap group.
        Layer layer25d = map.getLayers()[1];
        click(a, R.id.map_25d);
        assertTrue(layer25d.isVisible());
        map.setScale(4000);
        // Idling lets the scale change reach the app's listener before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        // At 4000, under the 5000 limit, the basemap is hidden; at 6000 it shows again.
        assertFalse(basemap(map).isVisible());
        map.setScale(6000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(basemap(map).isVisible());
        click(a, R.id.drawer_button_layer_ortophoto);
        // The orthophoto basemap hides the 2.5D layer. Going back to vector shows it again,
        // because the box is still ticked.
        assertFalse(layer25d.isVisible());
        click(a, R.id.drawer_button_layer_vector);
        assertTrue(layer25d.isVisible());
        map.setScale(4000);
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.map_25d);
        // Unticking at scale 4000 hides the 2.5D layer and shows the basemap that it had hidden.
        assertFalse(layer25d.isVisible());
        assertTrue(basemap(map).isVisible());
    }

    @Test
    public void screenOnBoxSetsAndClearsKeepScreenOn() {
        MainActivity a = launch();
        int keepOn = android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        click(a, R.id.screen_always_on);
        // Masking with the flag isolates that bit from the window's other flags.
        assertEquals(keepOn, a.getWindow().getAttributes().flags & keepOn);
        click(a, R.id.screen_always_on);
        assertEquals(0, a.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void aboutEntryShowsTheAboutPageAndItsBackButtonReturnsToTheMap() {
        MainActivity a = launch();
        click(a, R.id.about_app);
        assertTrue(a.getFragmentManager().findFragmentById(R.id.main_frame) instanceof AboutAppFragment);
        // The about page is loaded as data with a base URL, so the HTML passed in is searched for
        // its heading.
        assertTrue(shadowOf((WebView) a.findViewById(R.id.about_webview)).getLastLoadDataWithBaseURL().data.contains("<h2>Apie</h2>"));
        click(a, R.id.go_back);
        assertNull(a.getFragmentManager().findFragmentById(R.id.main_frame));
    }

    /**
     * Back opens the exit question, and button picks the answer before the looper runs its result.
     */
    static void answer(MainActivity a, int button) {
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null network means no connection. The broadcast makes the app read the active network
     * again.
     */
    static void broadcast(MainActivity a, NetworkInfo network) {
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAsksBeforeExitingAndOnlyYesFinishes() {
        MainActivity a = launch();
        answer(a, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        answer(a, AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void lostConnectionMarksOfflineAndTheNextConnectionRebuildsTheBasemapOnce() {
        MainActivity a = launch();
        // Hybrid is chosen so the group holds an overlay at index 1, whose instance shows whether
        // the basemap was rebuilt.
        click(a, BUTTONS[2]);
        MapsltApp app = (MapsltApp) a.getApplication();
        GroupLayer group = (GroupLayer) a.getMapFragment().getMap().getLayers()[0];
        Layer overlay = group.getLayers()[1];
        String[] urls = urls(a);
        broadcast(a, null);
        assertTrue(app.isNoConnection());
        // Going offline marks the app offline but keeps the same layers.
        assertSame(overlay, group.getLayers()[1]);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        broadcast(a, wifi);
        assertFalse(app.isNoConnection());
        Layer[] rebuilt = group.getLayers();
        // The first broadcast with a connection builds new layer objects with the same URLs.
        assertNotSame(overlay, rebuilt[1]);
        assertArrayEquals(urls, urls(a));
        broadcast(a, wifi);
        // A second connected broadcast keeps the rebuilt layers, so the rebuild happens once per
        // reconnection.
        assertSame(rebuilt[1], group.getLayers()[1]);
    }
}

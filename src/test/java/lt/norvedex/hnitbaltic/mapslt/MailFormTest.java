/*
 * The feedback form is driven through MainActivity, opened either from the drawer's report entry
 * or from the info panel's report link. send types a sender and presses send. Each test reads the
 * forms the servers received from MapServers.comments, which is shared across tests. It first
 * notes the list's size and reads only entries added after that. The answer to a send arrives
 * later, so toasts and dialogs are awaited with Wait.until rather than read at once. The failure
 * test redirects requests through http.proxyPort and puts the property back in its finally block.
 */
package lt.norvedex.hnitbaltic.mapslt;

import static lt.norvedex.hnitbaltic.mapslt.MainScreenTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MapServers;

/** Feedback mail from the drawer's report entry, and the place report from the info panel. */
@RunWith(RobolectricTestRunner.class)
public class MailFormTest {

    /**
     * Runs once, before any test in this class builds an activity.
     */
    @BeforeClass
    public static void servers() throws Exception {
        MapServers.start();
    }

    /**
     * MainScreenTest.click also steps the drawer's slide, so the form is open when this returns.
     */
    static MainActivity reportForm() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(a, R.id.drawer_button_report_issue);
        return a;
    }

    /**
     * The form is open while main_frame holds a MailFormFragment.
     */
    static boolean formShown(MainActivity a) {
        return a.getFragmentManager().findFragmentById(R.id.main_frame) instanceof MailFormFragment;
    }

    static void send(MainActivity a, String sender) {
        ((EditText) a.findViewById(R.id.user_mail)).setText(sender);
        click(a, R.id.send_mail);
    }

    static void toast(MainActivity a, int text) throws Exception {
        // Polls until the latest toast shows the expected string.
        Wait.until(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reportEntrySendsTheFormToTheServerAndCloses() throws Exception {
        MainActivity a = reportForm();
        EditText text = (EditText) a.findViewById(R.id.mail_text);
        // The text starts as found_error plus a space, and append keeps that prefix.
        assertEquals(a.getString(R.string.found_error) + " ", text.getText().toString());
        text.append("tiltas ne ten");
        // MapServers.comments outlives each test, so the new form is found at index sent.
        int sent = MapServers.comments.size();
        send(a, "jonas@example.lt");
        toast(a, R.string.mail_success);
        Map<String, String> form = MapServers.comments.get(sent);
        assertEquals(a.getString(R.string.found_error) + " tiltas ne ten", form.get("text"));
        assertEquals("jonas@example.lt", form.get("email"));
        assertEquals(a.getString(R.string.error_report), form.get("subject"));
        // An empty back stack shows the form closed after a successful send.
        assertEquals(0, a.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void senderMustBeGivenAndHoldAnAtSign() throws Exception {
        MainActivity a = reportForm();
        int sent = MapServers.comments.size();
        // An empty sender gives no_mail_error, and one without "@" gives bad_mail_error. Neither
        // reaches the server, and the form stays open.
        send(a, "");
        toast(a, R.string.no_mail_error);
        send(a, "jonas.example.lt");
        toast(a, R.string.bad_mail_error);
        assertEquals(sent, MapServers.comments.size());
        assertTrue(formShown(a));
    }

    @Test
    public void serverThatDoesNotAnswerOrRefusesShowsSendError() throws Exception {
        MainActivity a = reportForm();
        // Saved so the finally block can put back the port the other tests use.
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 gets a free port. Closing it at once leaves nothing listening, so the
        // first send fails to connect.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        // Answers every path with 200 and status ERROR: the request itself works, but the answer
        // is not a success.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            byte[] body = "{\"status\":\"ERROR\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        try {
            send(a, "jonas@example.lt");
            toast(a, R.string.mail_send_error);
            System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
            // The count taken before the second send lets the test check that it shows exactly one
            // toast, the send error, once its progress dialog closes.
            int shown = ShadowToast.shownToastCount();
            send(a, "jonas@example.lt");
            Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals(a.getString(R.string.mail_send_error), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("http.proxyPort", port);
            refusing.stop(0);
        }
        // After both failures the form stays open, so the text can be sent again.
        assertTrue(formShown(a));
    }

    @Test
    public void infoPanelReportLinkSendsThePlaceTitleUnderBadPlaceInfo() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A long press opens the place panel. Its title comes from a request, hence the wait.
        a.getMapFragment().getMap().performLongClick(100, 100);
        Wait.until(() -> a.getFragmentManager().findFragmentById(R.id.info_frame) instanceof PlaceInfoFragment);
        String title = ((TextView) a.findViewById(R.id.place_title)).getText().toString();
        click(a, R.id.place_info);
        click(a, R.id.report_about_place);
        String subject = a.getString(R.string.bad_place_info);
        // The text is bad_place_info, a space and the title in single quotes; a title X gives
        // "<bad_place_info> 'X'".
        assertEquals(subject + " '" + title + "'", ((EditText) a.findViewById(R.id.mail_text)).getText().toString());
        int sent = MapServers.comments.size();
        send(a, "jonas@example.lt");
        toast(a, R.string.mail_success);
        // Only bad_place_info is sent as the subject, without the title.
        assertEquals(subject, MapServers.comments.get(sent).get("subject"));
    }
}

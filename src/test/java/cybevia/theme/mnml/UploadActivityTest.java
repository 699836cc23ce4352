package cybevia.theme.mnml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import iconserver.IconRequestServer;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {
    IconRequestServer server;
    String mail;
    String maps;

    @Before
    public void setUp() throws Exception {
        Settings.Secure.putString(Host.context().getContentResolver(), Settings.Secure.ANDROID_ID, "u1");
        mail = Host.installLauncherApp("org.mail");
        maps = Host.installLauncherApp("org.maps");
        // Passing mail's component marks it finished, so the count reply gives finished 1.
        server = Host.server(mail);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void fabSendsNewComponentsOnceAndScreenShowsTheServersCounts() throws Exception {
        final Activity upload = Host.openUpload();
        // Before anything is sent, this user has 0 requests, shown on a new line under the label.
        assertEquals(upload.getString(R.string.user) + "\n0", text(upload, R.id.tvUser));

        upload.findViewById(R.id.fab).performClick();
        // The toast carries the server's reply message, so its appearance means the send has
        // completed.
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(server.getRequests("u1").containsAll(Arrays.asList(mail, maps)));
        assertTrue(new DBHelper(upload).CheckIfRecordExist(maps));
        int sent = server.getRequests("u1").size();
        // Both numbers equal the server's count because this is the user's first send, e.g. with
        // two components sent the toast reads "2 new icons requested, 2 in all".
        assertEquals(sent + " new icons requested, " + sent + " in all", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> text(upload, R.id.tvUser).endsWith("\n" + sent));
        // Only mail's component is finished, and the total counts all users, here just u1, so it
        // reads "1 / " followed by the number sent.
        assertEquals(upload.getString(R.string.finished) + "\n1 / " + sent, text(upload, R.id.tvFinished));

        ShadowToast.reset();
        upload.findViewById(R.id.fab).performClick();
        // Every component is now in the local database, so no request goes out and the server
        // count stays the same.
        assertEquals("No new icons", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.getRequests("u1").size());
    }

    @Test
    public void autoCheckboxTurnsAutoRequestsOnAndOff() throws Exception {
        Activity upload = Host.openUpload();
        upload.findViewById(R.id.cbAuto).performClick();
        assertTrue(new Prefs(upload).getAuto());
        assertEquals(upload.getString(R.string.autochecked), text(upload, R.id.tvAutoInfo));
        upload.findViewById(R.id.cbAuto).performClick();
        assertFalse(new Prefs(upload).getAuto());
        assertEquals(upload.getString(R.string.autorequestlong), text(upload, R.id.tvAutoInfo));
    }

    @Test
    public void errorReplyLeavesScreenUsable() throws Exception {
        final Activity upload = Host.openUpload();
        // A second HTTPS server that answers 200 with a 14-byte plain-text body; CustomRequest
        // cannot parse it as JSON.
        HttpsServer broken = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        broken.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 14);
            ex.getResponseBody().write("Database error".getBytes());
            ex.close();
        });
        broken.start();
        ServerSocket proxy = IconRequestServer.tunnel(0, broken.getAddress().getPort());
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        final View fab = upload.findViewById(R.id.fab);
        fab.performClick();
        // The progress bar shows as soon as the click is handled, before any reply.
        assertEquals(View.VISIBLE, upload.findViewById(R.id.pbWorking).getVisibility());
        Host.waitFor(() -> upload.findViewById(R.id.pbWorking).getVisibility() == View.GONE);
        // One more second of main-looper time lets delayed UI work run; the bar must stay hidden
        // and the fab end at translation 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, upload.findViewById(R.id.pbWorking).getVisibility());
        assertEquals(0, fab.getTranslationX(), 0);
        proxy.close();
        broken.stop(0);
    }
}

/*
 * Tests how the app reacts to package-added broadcasts. With auto-requests on, the first install
 * is sent at once; the next three wait in the Prefs queue, and the fourth sends all four. With
 * auto-requests off, the fourth install opens UserAgreement instead, and either answer closes it.
 * Each test gets the device id u1, a fresh server reached through the proxy settings, and a Prefs
 * object on the app context.
 */
package cybevia.theme.mnml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import iconserver.IconRequestServer;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    IconRequestServer server;
    Prefs prefs;

    @Before
    public void setUp() throws Exception {
        // The tests read the server's requests under this same id, so the app is expected to send
        // it as the user.
        Settings.Secure.putString(Host.context().getContentResolver(), Settings.Secure.ANDROID_ID, "u1");
        // No finished components; Host.server also points https.proxyHost/Port at the server so
        // the app's requests reach it.
        server = Host.server();
        prefs = new Prefs(Host.context());
    }

    @After
    public void tearDown() {
        // Closes the proxy socket and the server so the next test's server starts clean.
        server.stop();
    }

    //Installs an app with a launcher activity and tells the app as Android does
    String installAndBroadcast(String pkg) {
        String component = Host.installLauncherApp(pkg);
        // A package: URI as Android sends it; Host.broadcast adds that scheme to the receiver's
        // filter so the receiver matches.
        Host.broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        return component;
    }

    @Test
    public void autoRequestsSendAllFirstThenEachFourQueuedComponents() throws Exception {
        prefs.setAuto(true);
        final String first = installAndBroadcast("org.app0");
        // Polls the main looper until the first component is in the local database, which the app
        // writes once it has sent it.
        Host.waitFor(() -> new DBHelper(Host.context()).CheckIfRecordExist(first));
        assertTrue(server.getRequests("u1").contains(first));
        // Size after the first send, the base for counting the next four.
        int before = server.getRequests("u1").size();

        String[] queued = new String[4];
        for (int i = 0; i < 3; i++) queued[i] = installAndBroadcast("org.app" + (i + 1));
        // Three later installs only grow the queue; nothing more reaches the server.
        assertEquals(3, prefs.getQueueLen());
        assertEquals(before, server.getRequests("u1").size());

        queued[3] = installAndBroadcast("org.app4");
        // The fourth install flushes the queue: exactly four new requests arrive.
        Host.waitFor(() -> server.getRequests("u1").size() == before + 4);
        for (String c : queued) assertTrue(server.getRequests("u1").contains(c));
        assertEquals("", prefs.getQueue());
    }

    /**
     * Auto-requests are off by default here: the first three installs start no activity, and the
     * fourth starts UserAgreement, which this helper returns running.
     */
    Activity fourthInstallOpensAgreement() throws Exception {
        for (int i = 1; i < 4; i++) {
            installAndBroadcast("org.app" + i);
            assertNull(shadowOf((Application) Host.context()).getNextStartedActivity());
        }
        installAndBroadcast("org.app4");
        Intent open = shadowOf((Application) Host.context()).getNextStartedActivity();
        assertEquals(UserAgreement.class.getName(), open.getComponent().getClassName());
        return Host.start(open);
    }

    void answer(Activity agreement, int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the dismiss listener run, which finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void agreementOkTurnsOnAutoRequests() throws Exception {
        answer(fourthInstallOpensAgreement(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getAuto());
    }

    @Test
    public void agreementCancelLeavesThemOff() throws Exception {
        answer(fourthInstallOpensAgreement(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.getAuto());
    }
}

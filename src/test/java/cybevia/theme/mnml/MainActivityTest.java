/*
 * Robolectric tests of the main screen. They cover the banner, which comes from the Ad stub; the
 * first-run agreement; theme variants already installed; the contact chooser; handing over to an
 * installed paid app; and the paid app's offer to uninstall the lite one.
 */
package cybevia.theme.mnml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void free() {
        // Constants.PAID is static and outlives a test, so it is reset and later tests run as the
        // unpaid app.
        Constants.PAID = false;
    }

    @Test
    public void opensWithBannerAndAgreementWhoseOkTurnsOnAutoRequests() throws Exception {
        Activity main = Host.launch();
        ViewGroup rlMain = main.findViewById(R.id.rlMain);
        // Index 2 of rlMain is where the Ad stub's "Ad" banner lands; it adds one only while PAID
        // is false.
        assertEquals("Ad", ((TextView) rlMain.getChildAt(2)).getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // The message went through localize, so it must contain the app name.
        assertTrue(message.getText().toString().contains(main.getString(R.string.app_name)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK's handler stores auto-requests through Prefs; a new Prefs object sees the stored
        // value.
        assertTrue(new Prefs(main).getAuto());
    }

    @Test
    public void onlyTheThemeVariantNamedFirstAsksForAutoRequests() throws Exception {
        // getShownDialogs counts across the test: the launch with one variant shows one dialog,
        // and launching again with a second variant installed adds none.
        Host.install("com.exampledev.mnmlwhite", Intent.ACTION_MAIN, "com.anddoes.launcher.THEME");
        Host.launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Host.install("com.exampledev.mnmlblue", Intent.ACTION_MAIN, "com.anddoes.launcher.THEME");
        Host.launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void contactButtonMailsTheDesigner() throws Exception {
        Activity main = Host.launch();
        main.findViewById(R.id.btContact).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(main.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void liteAppHandsOverToInstalledPaidApp() throws Exception {
        // The paid app's package is this app's package with ".paid" appended.
        String paid = Host.context().getPackageName() + ".paid";
        Host.install(paid, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        Activity main = Host.launch();
        // The main screen starts the paid app's launcher activity and finishes itself.
        assertEquals(paid, shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void paidAppOffersToUninstallTheLiteApp() throws Exception {
        Constants.PAID = true;
        String name = Host.context().getPackageName();
        PackageInfo lite = new PackageInfo();
        // Cuts the last five characters, the length of ".paid", e.g. x.y.paid gives x.y, as the
        // lite package name.
        lite.packageName = name.substring(0, name.length() - 5);
        shadowOf(Host.context().getPackageManager()).installPackage(lite);
        Activity main = Host.launch();
        assertFalse(main.isFinishing());
        // Idling lets the posted snackbar appear before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(main.getString(R.string.uninstalllite), text.getText().toString());
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        // The uninstall intent's data is the package: URI of the lite package.
        assertEquals("package:" + lite.packageName, uninstall.getDataString());
    }
}

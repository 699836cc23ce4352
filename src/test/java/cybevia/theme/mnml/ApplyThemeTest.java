/*
 * Robolectric tests of the apply screen. The first test follows the whole path: the main screen's
 * fab, the launcher list, the intent sent on a tap and the main screen's toast. The second covers
 * the case where no launcher takes the theme.
 */
package cybevia.theme.mnml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplyThemeTest {

    @Test
    public void fabAppliesThemeToTappedLauncherAndMainScreenToastsIt() throws Exception {
        // Installs one fake package whose activity answers the SET_THEME action, so ApplyTheme's
        // query finds exactly that one.
        Host.install("org.launcher", "com.anddoes.launcher.SET_THEME", null);
        Activity main = Host.launch();
        main.findViewById(R.id.fab).performClick();
        // The main screen starts the apply screen for a result; open.intent is used both to build
        // that screen and later to hand back its result.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_THEME_APPLIED, open.requestCode);
        Activity apply = Host.start(open.intent);

        ListView list = apply.findViewById(R.id.lvLaunchers);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, apply.findViewById(R.id.tvEmpty).getVisibility());
        // A null convertView makes the overridden getView build the row, including its icon.
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals(((MainActivity.Entry) list.getAdapter().getItem(0)).label, row.getText().toString());
        assertTrue(row.getCompoundDrawables()[0] != null);

        list.performItemClick(row, 0, 0);
        Intent sent = shadowOf(apply).getNextStartedActivity();
        assertEquals("com.anddoes.launcher.SET_THEME", sent.getAction());
        assertEquals("org.launcher", sent.getPackage());
        assertEquals(apply.getPackageName(), sent.getStringExtra("com.anddoes.launcher.THEME_PACKAGE_NAME"));
        assertTrue(apply.isFinishing());

        // The apply screen's result code is fed back to the main screen by hand, because the two
        // activities were built separately.
        shadowOf(main).receiveResult(open.intent, shadowOf(apply).getResultCode(), null);
        assertEquals(main.getString(R.string.themeapplied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saysSoWhenNoLauncherTakesTheTheme() throws Exception {
        // Nothing is installed here, so the query returns no activities and the adapter is empty.
        Activity apply = Host.start(new Intent(Host.context(), ApplyTheme.class));
        assertEquals(View.VISIBLE, apply.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, apply.findViewById(R.id.lvLaunchers).getVisibility());
    }
}

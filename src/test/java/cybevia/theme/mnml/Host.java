package cybevia.theme.mnml;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import iconserver.IconRequestServer;

/** Does the host's part: starts screens as Android would, installs apps, runs the network's replies. */
class Host {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    //The activity that the manifest names as launcher
    static Activity launch() throws ClassNotFoundException {
        return start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    //Opens the icon-request screen from the main screen's button and waits for the counts
    static Activity openUpload() throws Exception {
        Activity main = launch();
        main.findViewById(R.id.btRequest).performClick();
        final Activity upload = start(shadowOf(main).getNextStartedActivity());
        waitFor(() -> upload.findViewById(R.id.pbWorking).getVisibility() == View.GONE);
        return upload;
    }

    //Installs an app with an activity answering the filter, and gives its component name
    static String install(String pkg, String action, String category) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        if (category != null) filter.addCategory(category);
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(cn);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(cn, filter);
        return cn.toString();
    }

    static String installLauncherApp(String pkg) {
        return install(pkg, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    //Robolectric registers the manifest's receivers with their actions only: each that the manifest's
    //whole filter takes the intent for, as the package manager parsed it, gets the intent's data scheme
    static void broadcast(Intent intent) {
        Application app = (Application) context();
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                if (w.broadcastReceiver.getClass().getName().equals(r.activityInfo.name)
                        && !w.intentFilter.hasDataScheme(intent.getScheme())) {
                    w.intentFilter.addDataScheme(intent.getScheme());
                }
            }
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    //Runs the main thread until done holds, while replies come in
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    //The icon-request server stand-in, reached through the proxy setting
    static IconRequestServer server(String... finished) throws Exception {
        IconRequestServer server = new IconRequestServer(0, Arrays.asList(finished));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        return server;
    }
}

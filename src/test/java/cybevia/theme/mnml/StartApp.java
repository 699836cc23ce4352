package cybevia.theme.mnml;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric: run with -Dtest=StartApp -Dserver.port=PORT while the
 * icon-request server stand-in listens on that port. Prints what the icon-request screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", System.getProperty("server.port", "8099"));
        Activity upload = Host.openUpload();
        for (int id : new int[]{R.id.tvUser, R.id.tvFinished, R.id.tvAutoInfo}) {
            System.out.println(((TextView) upload.findViewById(id)).getText());
        }
    }
}

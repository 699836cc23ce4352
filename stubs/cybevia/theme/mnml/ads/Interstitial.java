/*
 * Stand-in for the ad network's full-screen ad, which is not rebuilt here: it shows nothing.
 */
package cybevia.theme.mnml.ads;

import android.app.Activity;

public class Interstitial {
    public Interstitial(Activity activity) {
    }
}

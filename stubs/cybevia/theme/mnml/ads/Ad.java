/*
 * Stand-in for the ad network's banner, which is not rebuilt here: it adds a plain
 * placeholder banner at the bottom of the layout and reports its height, unless the app is paid.
 */
package cybevia.theme.mnml.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cybevia.theme.mnml.Constants;
import cybevia.theme.mnml.animations.AnimUtils;

public class Ad {
    public interface AdListener {
        void onAdLoaded(float y);
    }

    public Ad(Activity activity, RelativeLayout layout, AdListener listener) {
        if (Constants.PAID) return;
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        int height = (int) AnimUtils.dptopx(activity, 50);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(banner, params);
        listener.onAdLoaded(-height);
    }
}

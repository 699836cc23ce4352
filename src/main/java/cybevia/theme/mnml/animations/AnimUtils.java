package cybevia.theme.mnml.animations;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Shows and hides views with the framework's fade animations.
 */
public class AnimUtils {
    private Context c;

    public AnimUtils(Context c) {
        this.c = c;
    }

    public void reveal(View v) {
        v.setVisibility(View.VISIBLE);
        v.startAnimation(AnimationUtils.loadAnimation(c, android.R.anim.fade_in));
    }

    public void hide(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(c, android.R.anim.fade_out));
        v.setVisibility(View.GONE);
    }

    //Gives the pixel length of that many dp
    public static float dptopx(Context c, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics());
    }
}

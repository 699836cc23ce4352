/*
 * Screen that shows the device's request counts from the server, lets the user switch
 * auto-requests on or off, and sends a full upload when the floating button is pressed. setWorking
 * links the progress bar and the button. true reveals the progress bar and slides the button off
 * to the right, and false does the reverse. LoadCounts runs once when the screen is created and
 * again after each upload finishes, so the numbers stay current. Both the counts query and the
 * uploads identify the device by ANDROID_ID.
 */
package cybevia.theme.mnml;

import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import cybevia.theme.mnml.ads.Ad;
import cybevia.theme.mnml.ads.Interstitial;
import cybevia.theme.mnml.animations.AnimUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends StandardActivity implements View.OnClickListener {

    ProgressBar working;
    ArrayList<Integer> workers;
    TextView user;
    TextView finished;
    CheckBox auto;
    TextView autoInfo;
    AnimUtils animUtils;
    FloatingActionButton fab;

    @Override
    void setContentView() {
        setContentView(R.layout.activity_upload);
        setTitle(getString(R.string.appinfo));
    }

    protected void create(){
        workers = new ArrayList<>();
        fab = findViewById(R.id.fab);
        animUtils = new AnimUtils(getApplicationContext());

        new Ad(this, findViewById(R.id.rlMain), new Ad.AdListener() {
            @Override
            public void onAdLoaded(float y) {
                fab.animate().translationY(y).setInterpolator(new AccelerateInterpolator(2)).start();
            }
        });
        new Interstitial(this);
        final Prefs prefs = new Prefs(getApplicationContext());
        user = findViewById(R.id.tvUser);
        finished = findViewById(R.id.tvFinished);
        working = findViewById(R.id.pbWorking);
        working.setVisibility(ProgressBar.VISIBLE);
        fab.setOnClickListener(this);
        auto = findViewById(R.id.cbAuto);
        autoInfo = findViewById(R.id.tvAutoInfo);
        // The saved state is applied before the listener is attached, so restoring it does not
        // trigger the listener's write or resetLaunch.
        auto.setChecked(prefs.getAuto());
        if(auto.isChecked()) {
            autoInfo.setText(getString(R.string.autochecked));
        }

        auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) autoInfo.setText(getString(R.string.autochecked));
                else {
                    autoInfo.setText(getString(R.string.autorequestlong));
                    // Clearing the launch marker means that turning auto-requests back on later
                    // makes firstLaunch true again. The next handled install then uploads the
                    // queue, or every launcher component if the queue is empty.
                    prefs.resetLaunch();
                }
                prefs.setAuto(isChecked);
            }
        });

        new LoadCounts();

    }

    public void setWorking(boolean status){
        if(status) animUtils.reveal(working);
        else animUtils.hide(working);

        if(status) hideFab();
        else showFab();
    }

    public void hideFab(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int res = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            getResources().getDimensionPixelSize(res);
        }
        // Moves the button right by its own width plus 100 dp.
        float x = fab.getWidth() + AnimUtils.dptopx(getApplicationContext() ,100);
        fab.animate().translationX(x).setInterpolator(new AccelerateInterpolator(2)).start();
    }

    public void showFab(){
        fab.animate().translationX(0).setInterpolator(new DecelerateInterpolator(2)).start();
    }

    public String getId(){
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onClick(View v) {
        // An empty string makes UploadHandler collect every launcher component. onStart fires only
        // when something new is being sent. If nothing is new, only a toast appears and the
        // progress state is left unchanged.
        new UploadHandler("", getApplicationContext(), new UploadHandler.onFinishedListener() {
            @Override
            public void onFinish() {
                setWorking(false);
                new LoadCounts();

            }

            @Override
            public void onStart() {
                setWorking(true);
            }
        });
    }

    /**
     * The constructor starts the fetch immediately, so callers just create an instance and drop
     * it.
     */
    class LoadCounts {
        public LoadCounts() {
            setWorking(true);
            getData();
        }

        public void getData() {
            String url = "https://themeserver.example/reg.php?jsonrequest=count&user=" + getId();
            JsonObjectRequest request = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        public void onResponse(JSONObject response) {
                            // Reads the keys "user", "finished" and "total". A JSONException
                            // leaves the text as it was, but the progress bar is still hidden
                            // below.
                            if (response != null) {
                                try {
                                    user.setText(getString(R.string.user) + "\n" + response.getString("user"));
                                    finished.setText(getString(R.string.finished) + "\n" + response.getString("finished") + " / " + response.getString("total"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            setWorking(false);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setWorking(false);
                }
            });
            // Uses the shared Volley queue. Volley delivers the response and error callbacks on
            // the main thread, so the views can be updated directly.
            VolleySingleton.getInstance().getmRequestQueue().add(request);

        }
    }
}

package cybevia.theme.mnml;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Holds the app's one Volley request queue; it needs no Context, so receivers use it too.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private RequestQueue mRequestQueue;

    private VolleySingleton() {
        mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static synchronized VolleySingleton getInstance() {
        if (instance == null) instance = new VolleySingleton();
        return instance;
    }

    public RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }
}

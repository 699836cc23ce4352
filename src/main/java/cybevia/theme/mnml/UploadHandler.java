/*
 * Builds and posts a request that registers launcher components with the server. The constructor
 * does all the work in one go. It collects the components: every launcher activity for an empty
 * string, otherwise the given comma-separated list. It removes those DBHelper already holds, and
 * joins the rest behind the device id with "|". It then queues a POST on the shared Volley queue,
 * or shows a toast when nothing is new. On a success reply, the sent components are recorded, the
 * launch marker is set and the queue is cleared. The optional listener gets onStart before the
 * post and onFinish after any reply or error.
 */
package cybevia.theme.mnml;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class UploadHandler {
    private static final int RESPONSE_OK = 100;
    final static String domain = "https://themeserver.example/";
	private RequestQueue rq;
	private Context c;
	private String allComponents;
	private String packagename;

	private ArrayList<String> allRequests;


    //An empty string requests all launcher components, otherwise a comma separated list of components is sent
	UploadHandler(String packagenames, Context c, onFinishedListener onFinished) {
        this.packagename = packagenames;
		rq = VolleySingleton.getInstance().getmRequestQueue();
		this.c = c;
		this.onFinished = onFinished;
		// The payload begins with the device id. For example, id "abc" with components A and B
		// becomes "abc|A|B" once createRequest trims the trailing bar.
		allComponents = getId() + "|";
        if(packagenames.equals("")){
            loadAllComponents();
        }
        else{
            handlePackagenames(packagename);
        }
		// allRequests is assigned by createRequest on both branches, so it is set before this
		// check.
		if(allRequests.size() > 0){
			rq.add(postToServer());
		}
		else{
			Toast.makeText(c, "No new icons", Toast.LENGTH_LONG).show();
		}

	}

    private void handlePackagenames(String components){
        String[] queue = components.split(",");
        ArrayList<String> complist = new ArrayList<>();
        Collections.addAll(complist, queue);
        createRequest(complist);
        Log.i("LOG", "Install request");
    }

    /**
     * True for any non-empty input, including a list of several components. handleResponse uses it
     * to suppress toasts.
     */
    private boolean singlePackage(){
        return packagename != null && !packagename.equals("");
    }

    public String getId(){
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

	private void loadAllComponents(){
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        if(singlePackage()) {
            mainIntent.setPackage(packagename);
        }
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        createRequest(loadComponentList(mainIntent, c));
	}

	public static ArrayList<String> loadComponentList(Intent mainIntent, Context context){
		List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
		ArrayList<String> complist = new ArrayList<>();
		for(ResolveInfo r : resolveInfoList){
			complist.add(createComponentName(r.activityInfo.packageName, r.activityInfo.name));
		}
        return complist;
	}

	private void createRequest(ArrayList<String> apps){
		// sortRequests edits the passed list in place and returns it, so apps and allRequests are
		// the same filtered list.
		allRequests = new DBHelper(c).sortRequests(apps);
		if(allRequests.size() != 0){
			for(String comp : allRequests){
				allComponents += comp + "|";
			}
			allComponents = allComponents.substring(0, allComponents.length() - 1);
			Log.i("LOG", allComponents);
		}
	}

	private static String createComponentName(String packageName, String activityName){
		// Produces the same form as ComponentName.toString(), for example
		// "ComponentInfo{pkg/pkg.Main}".
		return "ComponentInfo{" + packageName + "/" + activityName +"}";
	}

	private CustomRequest postToServer(){
        // onStart fires as soon as the request is built, just before it is queued.
        if(onFinished != null) onFinished.onStart();
		String url = domain + "regmany.php";
		Map<String, String> params = new HashMap<>();
		params.put("data", allComponents);
		return new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(onFinished!= null) onFinished.onFinish();
			}
		});
	}

	private void handleResponse(JSONObject response){
		Log.i("LOG", "onResponse");
		if (response != null) {
			try {
				String message = response.getString("message");
                String success = response.getString("success");
                Log.i("LOG", message);
                Log.i("LOG", success);
				// Only the string "1" counts as success. Otherwise nothing is recorded, so the
				// same components are sent again next time.
				if(success.equals("1")) {
					DBHelper dbHelper = new DBHelper(c);
					dbHelper.addEntries(allRequests);
                    // Called for its side effect: when auto-requests are on, it sets the launch
                    // marker to 1.
                    new Prefs(c).firstLaunch();
                    new Prefs(c).resetQueue();
				}
				// Toasts appear only for full uploads that have a listener, which is the button
				// path in UploadActivity.
				if(!singlePackage() && onFinished != null) {
					if (!message.equals("")) {
						Toast.makeText(c, message, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(c, "Request sent", Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// onFinish also runs after a null response or a JSON parsing failure, so the caller always
		// leaves its working state.
		if(onFinished != null) onFinished.onFinish();
	}

	private onFinishedListener onFinished;
	interface onFinishedListener{
        void onFinish();
        void onStart();
	}
}

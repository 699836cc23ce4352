/*
 * Wraps the default SharedPreferences for install-related state: the auto-request flag, a one-shot
 * launch marker, a counter, and a queue of component strings stored as one comma-joined string.
 * Writes use apply, which updates the in-memory values at once and writes to disk in the
 * background. Because of that, a separate Prefs created right afterwards in the same process reads
 * the new values.
 */
package cybevia.theme.mnml;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Simplifies access to SharedPreferences.
 */

public class Prefs {
    Context c;
    SharedPreferences sp;
    public static final String AUTO_KEY = "auto";
    public static final String LAUNCH_KEY = "launch";
    public static final String COUNT_KEY = "count";
    static final String QUEUE_KEY = "queue";

    public Prefs(Context c){
        this.c = c;
        sp = PreferenceManager.getDefaultSharedPreferences(c);
    }

    public void setAuto(boolean value){
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(AUTO_KEY, value);
        edit.apply();
    }

    public boolean getAuto(){
        return sp.getBoolean(AUTO_KEY, false);
    }

    //Returns true if first auto launch
    public boolean firstLaunch(){
        if(getAuto()) {
            int launch = sp.getInt(LAUNCH_KEY, 0);
            if (launch != 1) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt(LAUNCH_KEY, 1);
                edit.apply();
            }
            if (launch == 0) {
                return true;
            }
        }
        return false;
    }

    int getQueueLen(){
        String queue = sp.getString(QUEUE_KEY, "");
        // The empty case is needed because "".split(",") yields one empty element, which would
        // otherwise count as one entry.
        if(queue.equals("")){
            return 0;
        }
        else{
            return queue.split(",").length;
        }
    }

    boolean queueContains(String packagename){
        String queue = sp.getString(QUEUE_KEY, "");
        // Matches whole entries exactly. When the queue is empty, the split array holds only "".
        return Arrays.asList(queue.split(",")).contains(packagename);
    }


    boolean addToQueue(String packagename ){
        if(queueContains(packagename)){
            return false;
        }
        else{
            String queue = sp.getString(QUEUE_KEY, "");
            String append = "";
            // A comma is added only between entries. For example, a queue "a" with "b" added
            // becomes "a,b", and an empty queue with "a" added becomes "a".
            if(getQueueLen() != 0){
                append += ",";
            }
            append += packagename;
            queue += append;
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(QUEUE_KEY, queue);
            edit.apply();
            Log.i("LOG", "Queue:" + queue);
            return true;
        }
    }

    /**
     * Skips each duplicate individually, and always returns true.
     */
    boolean addToQueue(ArrayList<String> components ){
        for (String packagename : components) {
            addToQueue(packagename);
        }
        return true;
    }

    public void resetLaunch(){
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(LAUNCH_KEY, 0);
        edit.apply();
    }

    /**
     * Answers the same question as firstLaunch, but without changing the stored marker.
     */
    public boolean getLaunch(){
        return getAuto() && sp.getInt(LAUNCH_KEY, 0) == 0;
    }

    public void increaseCount(){
        int count = sp.getInt(COUNT_KEY, 0);
        count++;
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(COUNT_KEY, count);
        edit.apply();
    }

    public int getLaunchCount(){
        return sp.getInt(COUNT_KEY, 0);
    }

    public String getQueue(){
        return sp.getString(QUEUE_KEY, "");
    }

    void resetQueue(){
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(QUEUE_KEY, "");
        Log.i("LOG", "Queue Reset");
        edit.apply();
    }
}

/*
 * Reacts to a broadcast whose data URI names a package. Only the copy that checkifMain selects
 * does anything, so that when several related theme packages are installed, only one of them
 * counts and uploads. Each handled broadcast increases the Prefs count. Without auto-requests,
 * UserAgreement opens at counts 4, 12, 20 and so on. With auto-requests, the first auto launch
 * uploads the stored queue, or every launcher component if the queue is empty. Later broadcasts
 * queue the new package's launcher activities and upload once the queue holds queueLimit entries.
 * The KEY_INSTALLS counter is stored separately from the Prefs count.
 */
package cybevia.theme.mnml;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for new package installs
 * If user has opted for auto-requests new launcher components are queued and sent once the queue is full.
 * Otherwise the user agreement is shown every few installs.
 */
public class InstallReceiver extends BroadcastReceiver{
    public final static int queueLimit = 4;
    public final static String KEY_INSTALLS = "install";
    Prefs prefs;


    Context c;
    public static final int mId = 50403432;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(checkifMain(context)) {
            c = context;
            prefs = new Prefs(context);
            prefs.increaseCount();
            if(!prefs.getAuto()) {
                if(prefs.getLaunchCount() % 8 == 4){
                    Intent i = new Intent(context, UserAgreement.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // receiver context, not from an activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
            else if(prefs.firstLaunch()){
                // firstLaunch also sets the launch marker to 1, so this branch runs only once
                // until Prefs.resetLaunch clears it.
                new UploadHandler(prefs.getQueue(), context, null);
            }
            else {
                // For a "package:" URI, the scheme-specific part is the bare package name.
                addToQueue(loadSingleComponent(intent.getData().getSchemeSpecificPart()), prefs);
            }
        }
    }

    /**
     * Returns the package's launcher activities as component strings. The list is empty when the
     * package has no launcher activity.
     */
    private ArrayList<String> loadSingleComponent(String packagename){
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.setPackage(packagename);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return UploadHandler.loadComponentList(mainIntent, c);
    }


    private void addToQueue(ArrayList<String> components, Prefs prefs){
        prefs.addToQueue(components);
        // The check passes at four or more entries (more than 4 - 1). The queued string is read
        // back and uploaded, then the queue is cleared.
        if(prefs.getQueueLen() > queueLimit - 1){
            new UploadHandler(new Prefs(c).getQueue(), c, null);
            prefs.resetQueue();
        }
    }

    /**
     * Returns false when another installed theme activity's package contains the base name and
     * sorts before this app's own package. As a result, only the alphabetically first variant
     * acts. For example, "com.exampledev.mnml" compares less than "com.exampledev.mnmlred", so the
     * red build defers to it. This app's own entry compares as 0, so it never disqualifies itself.
     */
    public static boolean checkifMain(Context c){
        String selfProjectName = "com.exampledev.mnml";
        Intent themeFilter = new Intent(Intent.ACTION_MAIN);
        themeFilter.addCategory("com.anddoes.launcher.THEME");
        PackageManager pm = c.getPackageManager();
        List<ResolveInfo> themeList = pm.queryIntentActivities(themeFilter, 0);
        for (ResolveInfo r : themeList){
            if(r.activityInfo.packageName.contains(selfProjectName) && r.activityInfo.packageName.compareTo(c.getPackageName()) < 0){
                return false;
            }
        }
        return true;
    }

    public void addtoprefs(Context c)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        // Read, increment and write happen as separate steps, and apply writes to disk
        // asynchronously.
        int amount = this.numInstalls(c);
        amount++;

        editor.putInt(KEY_INSTALLS, amount);
        editor.apply();
    }

    public int numInstalls(Context c)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getInt(KEY_INSTALLS, 0);
    }

    public void resetInstalls(Context c)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_INSTALLS, 0);
        editor.apply();
    }


}

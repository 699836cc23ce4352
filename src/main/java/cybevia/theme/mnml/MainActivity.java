/*
 * Main screen of the theme, filled in through StandardActivity's setContentView and create hooks.
 * During create, it may ask the user to enable auto-requests and attaches a banner ad that shifts
 * the floating button once it loads. The button launches ApplyTheme for a result. It also handles
 * free and paid copies installed side by side. The free build hands off to an installed ".paid"
 * package and finishes. The paid build offers to uninstall the lite package through a Snackbar.
 * launchEmail and launchUpload take a View so they can serve as click handlers.
 */
package cybevia.theme.mnml;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import cybevia.theme.mnml.ads.Ad;

public class MainActivity extends StandardActivity {
    public static final int REQUEST_THEME_APPLIED = 1435;

    LinearLayout main;
    FloatingActionButton fab;
    Ad ad;

    @Override
    void setContentView() {
        setContentView(R.layout.activity_main);
    }

    protected void create(){
        prefs = new Prefs(getApplicationContext());
        // The checkifMain test means that, among several installed variants, only the primary copy
        // asks.
        if(!prefs.getAuto() && InstallReceiver.checkifMain(this)){ //Ask for auto-requests if not yet enabled
            displayDialog();
        }
        main = findViewById(R.id.llMain);
        fab = findViewById(R.id.fab);

        ad = new Ad(this, findViewById(R.id.rlMain), new Ad.AdListener() {
            @Override
            public void onAdLoaded(float y) {
                // The ad reports a vertical offset, and the button slides by exactly that amount
                // so the banner does not cover it.
                fab.animate().translationY(y).setInterpolator(new AccelerateInterpolator(2)).start();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The request code lets onActivityResult recognise the reply from ApplyTheme.
            startActivityForResult(new Intent(getApplicationContext(), ApplyTheme.class), REQUEST_THEME_APPLIED);
            }
        });


        if(!Constants.PAID && checkForTheme(getPackageName() + ".paid")){
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName() + ".paid"));
            // Finishing right away leaves the paid app as the only visible screen.
            finish();
        }

        if(Constants.PAID){
            // Drops the last five characters, the length of ".paid". For example, "x.y.paid"
            // becomes "x.y". This relies on the paid package name ending in that suffix.
            String lite = getPackageName().substring(0, getPackageName().length() - 5);
            if(checkForTheme(lite)) {
                log(getString(R.string.uninstalllite), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uninstallApp(lite);
                    }
                });
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void uninstallApp(String app){
        Uri packageURI = Uri.parse("package:"+app);
        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
        startActivity(uninstallIntent);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case returns false.
     */
    public boolean checkForTheme(String app){
        PackageManager packageManager = getPackageManager();
        try{
            if(packageManager.getPackageInfo(app, 0) != null) return true;
        }catch (PackageManager.NameNotFoundException ignored){}
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("LOG", requestCode + " " + resultCode);
        if(requestCode == REQUEST_THEME_APPLIED){
            if(resultCode == Activity.RESULT_OK) Toast.makeText(getApplicationContext(), R.string.themeapplied, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Whenever a listener is given, the action label is always the uninstall string, so callers
     * should pass one only for uninstall prompts.
     */
    public void log(String s, View.OnClickListener clickListener){
        Snackbar sb = Snackbar.make(main, s, Snackbar.LENGTH_LONG);
        if(clickListener != null) sb.setAction(R.string.uninstall, clickListener);
        sb.show();
    }

    public void launchEmail(View v){
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        i.putExtra(Intent.EXTRA_TEXT, "");
        try {
            startActivity(Intent.createChooser(i, getString(R.string.sendmail)));
        } catch (ActivityNotFoundException ex) {
        }
    }

    public void launchUpload(View v){
        startActivity(new Intent(this, UploadActivity.class));
    }

    /**
     * Each constructor fills a different set of fields. One takes an installed app's label,
     * package and drawable icon. The other takes a resource icon id and an intent. Fields left
     * unset stay null or 0.
     */
    public static class Entry {
        String label;
        String packagename;
        int icon;
        Intent intent;
        Drawable launcherIcon;

        Entry(String label, String packagename, Drawable icon) {
            this.label = label;
            this.packagename = packagename;
            this.launcherIcon = icon;
        }

        Entry(String label, int icon, Intent intent) {
            this.label = label;
            this.icon = icon;
            this.intent = intent;
        }
    }

}

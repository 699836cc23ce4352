/*
 * Base activity whose onCreate runs the framework's onCreate, then the subclass's
 * setContentView(), then create(); that order lets create() find views in the layout.
 * displayDialog shows an agreement whose OK turns auto-requests on through prefs.
 */
package cybevia.theme.mnml;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the subclass's layout, then lets it create its content.
 */
public abstract class StandardActivity extends AppCompatActivity {

    /**
     * Not set here: subclasses assign it before displayDialog's OK can run, as UserAgreement does
     * in create().
     */
    Prefs prefs;

    abstract void setContentView();

    protected abstract void create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        create();
    }

    public String getStr(int id) {
        return getString(id);
    }

    //Puts the app's name into a text
    public String localize(String s) {
        // s is a format string whose first %s receives the app name, e.g. "Try %s" becomes "Try "
        // plus the app name.
        return String.format(s, getStr(R.string.app_name));
    }

    public AlertDialog displayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name).setMessage(localize(getStr(R.string.agree2)))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        prefs.setAuto(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // AlertDialog buttons dismiss the dialog on their own, so Cancel only closes
                    // it and leaves auto-requests as they were.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = builder.create();
        // Only taps outside are blocked; either button still closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Returned so callers can attach a dismiss listener, as UserAgreement does to finish
        // itself.
        return dialog;
    }
}

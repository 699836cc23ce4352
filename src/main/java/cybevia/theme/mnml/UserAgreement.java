package cybevia.theme.mnml;

import android.content.DialogInterface;

/**
 * Asks for auto-requests on behalf of InstallReceiver; either answer closes the screen.
 */
public class UserAgreement extends StandardActivity {

    @Override
    void setContentView() {
    }

    protected void create() {
        prefs = new Prefs(getApplicationContext());
        displayDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
}

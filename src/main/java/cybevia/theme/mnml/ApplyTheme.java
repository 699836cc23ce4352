/*
 * Shows every installed activity that answers the SET_THEME action as a list row with its label
 * and an icon. Tapping a row sends that action to the tapped package, carrying this app's package
 * name, and closes the screen with RESULT_OK. StandardActivity.onCreate calls setContentView()
 * before create(), so the list and empty views can be found here. When nothing answers the action,
 * the ListView gives way to tvEmpty.
 */
package cybevia.theme.mnml;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the installed launchers that take the theme and applies it to the one tapped.
 */
public class ApplyTheme extends StandardActivity {
    /**
     * One action string does two jobs: it finds the launchers (query below) and, aimed at one
     * package, asks that launcher to apply the theme.
     */
    static final String ACTION_SET_THEME = "com.anddoes.launcher.SET_THEME";
    static final String EXTRA_THEME_PACKAGE = "com.anddoes.launcher.THEME_PACKAGE_NAME";

    @Override
    void setContentView() {
        setContentView(R.layout.activity_apply);
    }

    protected void create() {
        PackageManager pm = getPackageManager();
        // Final because the click listener reads it; the adapter and the listener share this list,
        // so a row's position is also its index here.
        final ArrayList<MainActivity.Entry> launchers = new ArrayList<>();
        for (ResolveInfo r : pm.queryIntentActivities(new Intent(ACTION_SET_THEME), 0)) {
            launchers.add(new MainActivity.Entry(r.loadLabel(pm).toString(), r.activityInfo.packageName, r.loadIcon(pm)));
        }
        ListView list = findViewById(R.id.lvLaunchers);
        // The ListView hides itself and shows tvEmpty while the adapter count is zero, which is
        // the case the no-launcher test checks.
        list.setEmptyView(findViewById(R.id.tvEmpty));
        list.setAdapter(new ArrayAdapter<MainActivity.Entry>(this, android.R.layout.simple_list_item_1, launchers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                MainActivity.Entry e = getItem(position);
                row.setText(e.label);
                // Bounds are a square twice the text line height, e.g. a 20 px line gives 40x40;
                // setCompoundDrawables draws with these bounds, so they must be set first.
                e.launcherIcon.setBounds(0, 0, row.getLineHeight() * 2, row.getLineHeight() * 2);
                row.setCompoundDrawables(e.launcherIcon, null, null, null);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent apply = new Intent(ACTION_SET_THEME);
                // Without setPackage, several matching launchers would bring up a chooser instead
                // of reaching the tapped one.
                apply.setPackage(launchers.get(position).packagename);
                apply.putExtra(EXTRA_THEME_PACKAGE, getPackageName());
                startActivity(apply);
                // The result is set before finish so the screen that started this one for a result
                // gets RESULT_OK; the test shows the main screen toasting themeapplied then.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}

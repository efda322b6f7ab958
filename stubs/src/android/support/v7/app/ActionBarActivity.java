// Stand-in for the support-v7 appcompat ActionBarActivity: a support-v4 FragmentActivity whose
// "support" action bar is the platform ActionBar, for running the app under Robolectric.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

    /** The platform action bar; null when the theme has none. */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}

// Stand-in for appcompat-v7's ActionBarActivity (the support library is served by no registry here):
// a plain Activity whose support fragment manager is the platform's own.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;

public class ActionBarActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}

package dalrozo.agro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import dalrozo.agro.logic.Logger;

/**
 * Base of the application's screens: optional functionalities switched on by the manifest's
 * application meta-data, and a screen orientation that can be locked.
 */
public abstract class ABaseActivity extends Activity {

    /**
     * Each name is the application meta-data that switches the functionality on.
     */
    public enum Functionality {
        Fertilization
    }

    /**
     * Reads the boolean meta-data named after the enum constant. No meta-data bundle, a missing
     * key, or an unknown package all give false, so a functionality is off unless the manifest
     * sets it to true.
     */
    public static boolean hasFunctionality(Functionality functionality, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean(functionality.toString(), false);
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.e(ex);
            return false;
        }
    }

    protected boolean hasFunctionality(Functionality functionality) {
        return hasFunctionality(functionality, this);
    }

    /**
     * Locks the screen to the orientation it has now.
     */
    protected void keepOrientation() {
        // Any orientation other than landscape, including an undefined one, locks to portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}

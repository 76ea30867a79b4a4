/*
 * Reads the app's version name from the package manager's record of its own package; a failed
 * lookup propagates to the caller.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;

final class AppInfo {

    private AppInfo() {
    }

    static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}

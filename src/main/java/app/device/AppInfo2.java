package app.device;

import android.content.Context;
import android.content.pm.PackageManager;

final class AppInfo2 {

    private AppInfo2() {
    }

    static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}

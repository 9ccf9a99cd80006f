package fi.fenravo.kit.sanomakit_base.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device and app facts the kit sends.
 */
public class AppUtils {

    /**
     * The advertising id comes from Google Play services, which this build does not include, so
     * there is none.
     */
    public static String getAdvertisingId(Context context) {
        return null;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void saveLastDispatchTime(long time, Context context) {
        context.getSharedPreferences("SKit_SKAnalytics_Preferences", Context.MODE_PRIVATE).edit()
                .putLong("SKAnalytics_Key_LastDispatchTime", time).apply();
    }
}

/*
 * Static helpers for starting a service and for checking the overlay permission.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class ServiceHelper {
    public static void startService(Intent intent, Context context) {
        context.startService(intent);
    }

    /** Whether the app may draw over other apps. */
    public static boolean isPermissionGranted(Context context) {
        // Before API 23 there is no runtime check, so the permission counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}

package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Asks for the draw-over-other-apps permission, with request 505, when it is missing. */
public class OverlayHelper {
    public OverlayHelper(Activity activity) {
        if (!ServiceHelper.isPermissionGranted(activity)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), 505);
        }
    }
}

package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.splashexit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.PVI_StartActivity;

/**
 * The app's launcher: opens the start hub and finishes. It holds the remote flags that the
 * screens read; they are set when this class loads, so a screen restored directly reads them too.
 */
public class LauncherActivity extends Activity {
    public static FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
    public static FirebaseRemoteConfig adSettings = config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, PVI_StartActivity.class));
        finish();
    }
}

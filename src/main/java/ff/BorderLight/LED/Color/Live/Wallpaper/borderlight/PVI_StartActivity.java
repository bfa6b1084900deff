/*
 * Acts as the app's start menu. On creation it asks for storage, notification-listener and overlay
 * access, seeds the border-lighting defaults into shared preferences on first start, and wires
 * three cards that each open another screen. When the remote config flag is on, an interstitial is
 * created and loaded up front. Each card tap starts its screen and then shows the ad only if one
 * has finished loading, and closing an ad loads the next one. The static config read through
 * LauncherActivity must already be populated before onCreate runs, because both the flag and the
 * ad unit id come from it.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.activity.EdgeBorderActivity;
import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.activity.PVI_LightingActivity;
import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.splashexit.LauncherActivity;

import unnamed.AdEventListener;
import unnamed.AdRequest;
import unnamed.BaseActivity;
import unnamed.InterstitialHelper;

public class PVI_StartActivity extends BaseActivity {
    public static int permissionRequestCode = 14;
    /**
     * Both storage permissions are checked and requested together as one group.
     */
    public static String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    public LinearLayout edgeCard;
    public LinearLayout lightingCard;
    public ImageView backButton;
    public LinearLayout videoCard;
    /**
     * Holds the last intent used to open the video list; only the video card sets it.
     */
    public Intent pendingIntent;
    public InterstitialHelper interstitialAd;
    /**
     * False while onCreate is still setting up and true once the preference defaults are handled,
     * so focus changes act only after setup.
     */
    public boolean ready;

    // sums the permission check results; non-zero means at least one permission is missing
    public static int countPermissionStatus(String[] permissions, Context context) {
        // checkSelfPermission gives 0 when granted and -1 when denied, so with both storage
        // permissions denied the sum is -2. A negative total is still non-zero for the caller's
        // test.
        int total = 0;
        for (String permission : permissions) {
            total += context.checkSelfPermission(permission);
        }
        return total;
    }

    /**
     * Opens the system screen for drawing over other apps, scoped to this package by the package:
     * URI. This happens only on Android 6.0 and up, and only while the permission is still
     * missing.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), 11);
            }
        }
    }

    /**
     * Only storage is requested here; the notification-listener and overlay checks run separately
     * from onCreate.
     */
    public void checkPermissions() {
        requestStoragePermissions();
    }

    /**
     * Must run before loadAd and showAd can do anything, since both skip when the helper is null.
     */
    public final void initInterstitial(Context context) {
        this.interstitialAd = new InterstitialHelper(context);
        this.interstitialAd.setAdUnitId(LauncherActivity.config.getString("start_admob_inter"));
        this.interstitialAd.setAdListener(new AdEventListener() {
            @Override
            public void onAdClosed() {
                // Reloading on close means a fresh ad can be ready for the next card tap.
                PVI_StartActivity.this.loadAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Skips when no helper exists or an ad is already loaded.
     */
    public final void loadAd() {
        if (this.interstitialAd != null && !this.interstitialAd.isLoaded()) {
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Does nothing when no ad has loaded yet, so a card tap never waits on the network.
     */
    public final void showAd() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * Request code 1 is the one onRequestPermissionsResult tests first.
     */
    public void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (PVI_StartActivity.countPermissionStatus(PVI_StartActivity.storagePermissions, this) != 0) {
                this.requestPermissions(PVI_StartActivity.storagePermissions, 1);
            }
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pui_act_start);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The ad is created and loaded only when the remote flag is on. Otherwise interstitialAd
        // stays null and every showAd call is a no-op.
        if (LauncherActivity.config.getBoolean("is_start_admobinter")) {
            initInterstitial(this);
            this.loadAd();
        }
        this.backButton = findViewById(R.id.iv_back_start);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        BaseActivity.loadBannerAd(this, findViewById(R.id.fl_start));

        // The permission dialogs are asynchronous, so onCreate carries on without waiting for the
        // user's answer.
        checkPermissions();
        ready = false;
        edgeCard = findViewById(R.id.ll_edge);
        lightingCard = findViewById(R.id.ll_lighting);
        videoCard = findViewById(R.id.ll_video);

        // The secure setting is a colon-separated list of enabled listener components, so
        // contains(packageName) matches when one of this app's components is in it. Null means no
        // listener is enabled at all.
        String enabledNotificationListeners = android.provider.Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        String packageName = getPackageName();
        boolean accessGranted = enabledNotificationListeners != null
                && enabledNotificationListeners.contains(packageName);
        // Without access, the notification-listener settings screen opens on top of this one on
        // every start until the user enables it.
        if (!accessGranted) {
            startActivity(new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        }

        requestOverlayPermission();
        // Every key is staged in the editor on each start, but nothing is written unless apply
        // runs below.
        SharedPreferences sharedPreferences = getSharedPreferences("ff.BorderLight.LED.Color.Live.Wallpaper.borderlight", MODE_PRIVATE);
        SharedPreferences.Editor editorPreferencesEditor = sharedPreferences.edit();

        editorPreferencesEditor.putInt("cyclespeed", 10);
        editorPreferencesEditor.putInt("bordersize", 20);
        editorPreferencesEditor.putInt("bordersizelockscreen", 20);
        editorPreferencesEditor.putInt("radiusbottom", 76);
        editorPreferencesEditor.putInt("radiustop", 96);
        editorPreferencesEditor.putBoolean("enablenotch", true);
        editorPreferencesEditor.putBoolean("enableimage", false);
        editorPreferencesEditor.putInt("notchwidth", 158);
        editorPreferencesEditor.putInt("notchheight", 80);
        editorPreferencesEditor.putInt("notchradiustop", 28);
        editorPreferencesEditor.putInt("notchradiusbottom", 50);
        editorPreferencesEditor.putInt("notchfullnessbottom", 82);
        editorPreferencesEditor.putInt("imagevisibilitylocked", 100);
        editorPreferencesEditor.putInt("imagevisibilityunlocked", 40);
        editorPreferencesEditor.putInt("imagedesaturationlocked", 0);
        editorPreferencesEditor.putInt("imagedesaturationunlocked", 50);
        // The defaults are stored on the first start only, so later starts keep the user's settings.
        if (!sharedPreferences.contains("cyclespeed"))
            editorPreferencesEditor.apply();
        ready = true;

        edgeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PVI_StartActivity.this, EdgeBorderActivity.class));
                // The screen is started first and the ad is shown afterwards, only if one is
                // loaded.
                showAd();
            }
        });
        videoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pendingIntent = new Intent(getBaseContext(),
                        PVI_Video_List.class);
                startActivity(pendingIntent);
                showAd();
            }
        });
        lightingCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), PVI_LightingActivity.class);
                startActivity(intent);
                showAd();
            }
        });

        // This lambda replaces the anonymous listener set earlier, with the same back behaviour.
        backButton.setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the results are read but not acted upon
        if (requestCode == 1) {
            if (grantResults.length != 0) {
            }
        }
        if (requestCode == permissionRequestCode) {
            if (grantResults[0] != 0) {
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only once onCreate has finished, since ready becomes true only at the end of setup.
        if (hasFocus && ready) {
            WallpaperManager.getInstance(this);
        }
    }
}

/*
 * A hub screen with three cards. One sends the user to the system live wallpaper preview for the
 * border light service; the other two open the main settings and the notch settings. When the
 * remote config flag is_start_fbinter is on, those two cards first show a loading dialog and
 * request a Facebook interstitial, and the target screen opens only after the ad is dismissed or
 * fails. The chosen destination is kept in pendingIntent between the click and the ad callback,
 * and onCreate loads a banner ad into the layout.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.R;
import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.splashexit.LauncherActivity;
import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.wallpaperservice.PVI_BorderlightWallpaperService;

import unnamed.BaseActivity;

public class EdgeBorderActivity extends BaseActivity {
    public CardView wallpaperCard;
    public CardView settingsCard;
    public CardView notchCard;
    public ImageView backButton;
    public Intent pendingIntent;
    public InterstitialAd interstitialAd;
    public ProgressDialog loadingDialog;


    /**
     * Needs setContentView and loadingDialog from onCreate to have run first, because it looks up
     * views and its click handlers show the dialog.
     */
    public final void bindViews() {
        this.wallpaperCard = (CardView) findViewById(R.id.wallpapar_cardview);
        this.settingsCard = (CardView) findViewById(R.id.settings_cardview);
        this.notchCard = (CardView) findViewById(R.id.notchsetting_cardview);
        this.backButton = (ImageView) findViewById(R.id.back_analysis);
        wallpaperCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the platform preview for this specific wallpaper component rather than
                    // the general picker; if no activity handles it, the exception is swallowed
                    // and the click does nothing.
                    Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                    intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                            new ComponentName(EdgeBorderActivity.this, PVI_BorderlightWallpaperService.class));
                    startActivity(intent);
                    EdgeBorderActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                } catch (Exception e) {
                }
            }
        });
        settingsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field because, when the ad flow is on, the ad callbacks start it
                // rather than this handler.
                pendingIntent = new Intent(EdgeBorderActivity.this, PVI_MainSettingsActivity.class);
                if (LauncherActivity.config.getBoolean("is_start_fbinter")) {
                    loadingDialog.show();
                    // Each click creates and loads a new ad, and the dialog stays up until the ad
                    // loads or fails.
                    createInterstitialAd();
                    return;
                }
                startActivity(pendingIntent);
            }
        });
        notchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the settings card, with the notch settings screen as the target.
                pendingIntent = new Intent(EdgeBorderActivity.this, PVI_NotchSettingsActivity.class);
                if (LauncherActivity.config.getBoolean("is_start_fbinter")) {
                    loadingDialog.show();
                    createInterstitialAd();
                    return;
                }
                startActivity(pendingIntent);
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edge_border);
        // Created before bindViews so the click handlers can show it.
        this.loadingDialog = new ProgressDialog(this);
        this.loadingDialog.setMessage("Ads Loading Please Wait....");
        BaseActivity.loadBannerAd(this, (FrameLayout) findViewById(R.id.ad_id_banner));
        bindViews();
    }
    public final void createInterstitialAd() {
        // Create the InterstitialAd with the configured placement id.
        interstitialAd = new InterstitialAd(this, LauncherActivity.config.getString("setting_fb_inter"));
        // Set the adListener
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e("hello", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The target opens only after the user closes the ad, not when the ad appears.
                startActivity(pendingIntent);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("hello", "Interstitial ad failed to load: " + adError.getErrorMessage());
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A failed load still opens the target, so an ad failure does not block navigation
                // or leave the dialog up.
                startActivity(pendingIntent);

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("hello", "Interstitial ad is loaded and ready to be displayed!");
                // The dialog is dismissed before the ad shows, so it is not left behind the ad.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("hello", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("hello", "Interstitial ad impression logged!");
            }
        });

        // Loading starts here, and everything after it is driven by the listener above.
        interstitialAd.loadAd();
    }
}

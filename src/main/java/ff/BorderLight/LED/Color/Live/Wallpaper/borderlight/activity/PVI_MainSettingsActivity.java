/*
 * Settings screen that binds seek bars and toggles directly to one private preferences file, and
 * opens the notch and image settings screens. It copies settings to the clipboard and back. Export
 * text comes from SettingsTransfer. Import accepts either a "BORDERLIGHT_SET"-prefixed Base64
 * payload, read as a serialized Map under a class filter, or bracketed text passed to
 * SettingsTransfer; after a successful import the activity relaunches itself so the views reload.
 * Turning on the image option without a saved image opens an image chooser, and onActivityResult
 * decides the stored flag. A native banner ad is loaded into adsContainer when the launcher's ad
 * settings allow it.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.R;
import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.splashexit.LauncherActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import unnamed.BaseActivity;
import unnamed.ImagePicker;
import unnamed.SettingsTransfer;

public class PVI_MainSettingsActivity extends BaseActivity {
    public SharedPreferences prefs;
    public Intent pendingIntent;
    /**
     * Static so that the static loadNativeBanner and its listener can reach the ad and the loading
     * bar.
     */
    public static NativeBannerAd nativeBannerAd;
    @SuppressLint({"StaticFieldLeak"})
    public static ProgressBar loadingBar;
    public ImageView backButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.propratyset);
        // Must be assigned before loadNativeBanner runs, because the ad listener hides this bar.
        loadingBar = findViewById(R.id.native_ad_load);
        FrameLayout frameLayout = findViewById(R.id.adsContainer);

        PVI_MainSettingsActivity.loadNativeBanner(this, frameLayout);

        // The same preferences file that bindSeekBar, both toggles and importSettings use.
        prefs = getSharedPreferences("ff.BorderLight.LED.Color.Live.Wallpaper.borderlight", MODE_PRIVATE);
        // Each call links a seek bar to one integer key in prefs.
        bindSeekBar(R.id.lighting_speed, "cyclespeed");
        bindSeekBar(R.id.border_size, "bordersize");
        bindSeekBar(R.id.border_size_lockscreen, "bordersizelockscreen");
        bindSeekBar(R.id.radius_bottom, "radiusbottom");
        bindSeekBar(R.id.radius_top, "radiustop");

        ToggleButton toggleButton = findViewById(R.id.enable_notch_toggle);
        toggleButton.setChecked(prefs.getBoolean("enablenotch", false));
        toggleButton.setOnCheckedChangeListener(new NotchToggleListener());

        ToggleButton imageToggle = findViewById(R.id.enable_image_toggle);
        imageToggle.setChecked(prefs.getBoolean("enableimage", false));
        imageToggle.setOnCheckedChangeListener(new ImageToggleListener());

        backButton = (ImageView) findViewById(R.id.back_btn_settings);

        ((TextView) findViewById(R.id.notch_settings)).setOnClickListener(new NotchSettingsClickListener());
        ((TextView) findViewById(R.id.image_settings)).setOnClickListener(new ImageSettingsClickListener());
        ((TextView) findViewById(R.id.export_settings)).setOnClickListener(new ExportClickListener());
        ((TextView) findViewById(R.id.import_settings)).setOnClickListener(new ImportClickListener());

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Request 1 comes from the image chooser opened by ImageToggleListener.
     * enableimage becomes true only when the picked image is saved. A cancel, a missing intent, a
     * save error or any other request code stores false.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    // The image is saved before the flag is written, so a failed save leaves
                    // enableimage false.
                    new ImagePicker().saveImage(data.getData(), this);
                    prefs.edit().putBoolean("enableimage", true).apply();
                } catch (IOException e) {
                    e.printStackTrace();
                    prefs.edit().putBoolean("enableimage", false).apply();
                }
            } else {
                prefs.edit().putBoolean("enableimage", false).apply();
            }
        } else {
            prefs.edit().putBoolean("enableimage", false).apply();
        }
    }

    /**
     * Runs after onActivityResult, so the image toggle reflects the chooser's outcome. setChecked
     * also runs ImageToggleListener, which writes the same value back.
     */
    public void onResume() {
        super.onResume();
        ((ToggleButton) findViewById(R.id.enable_image_toggle)).setChecked(prefs.getBoolean("enableimage", false));
    }

    public class ImportClickListener implements View.OnClickListener {

        public void onClick(View v) {
                        try {
                // An empty clipboard or a non-text clip throws here, and the catch below shows the
                // failure toast.
                String settings = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
                // "BORDERLIGHT_SET" is 15 characters, so substring(15) keeps only the encoded
                // payload: "BORDERLIGHT_SETabc" becomes "abc".
                if (settings.startsWith("BORDERLIGHT_SET")) {
                    if (importSettings(settings.substring(15))) {
                        Toast.makeText(PVI_MainSettingsActivity.this, "Settings successfully imported from clipboard", Toast.LENGTH_LONG).show();
                        // Restarting with the same intent rebuilds the screen, so every view
                        // re-reads the imported preferences.
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                        return;
                    }
                    Toast.makeText(PVI_MainSettingsActivity.this, "Failed to import settings!", Toast.LENGTH_LONG).show();
                } else if (!settings.startsWith("[") || !settings.endsWith("]")) {
                    Toast.makeText(PVI_MainSettingsActivity.this, "Clipboard does not contain Borderlight settings!", Toast.LENGTH_LONG).show();
                } else if (new SettingsTransfer(PVI_MainSettingsActivity.this).importSettings(settings)) {
                    Toast.makeText(PVI_MainSettingsActivity.this, "Settings successfully imported from clipboard", Toast.LENGTH_LONG).show();
                    Intent intent2 = getIntent();
                    finish();
                    startActivity(intent2);
                } else {
                    Toast.makeText(PVI_MainSettingsActivity.this, "Failed to import settings!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(PVI_MainSettingsActivity.this, "Failed to import settings!", Toast.LENGTH_LONG).show();
            }
        }
    }

    public class ExportClickListener implements View.OnClickListener {

        public void onClick(View v) {
            String exported = new SettingsTransfer(PVI_MainSettingsActivity.this).exportSettings();
            // A null result from SettingsTransfer leaves the clipboard unchanged and shows the
            // failure toast.
            if (exported != null) {
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Borderlight settings", exported));
                Toast.makeText(PVI_MainSettingsActivity.this, "Settings copied to clipboard!", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(PVI_MainSettingsActivity.this, "Failed to export settings!", Toast.LENGTH_LONG).show();
        }
    }

    public class ImageSettingsClickListener implements View.OnClickListener {

        public void onClick(View v) {
            startActivity(new Intent(PVI_MainSettingsActivity.this, PVI_ImageSettingsActivity.class));
        }
    }

    public class NotchSettingsClickListener implements View.OnClickListener {

        public void onClick(View v) {
            if (loadingBar.isShown()) {
            }
            // Opens the notch settings screen; the intent is also kept in pendingIntent.
            pendingIntent = new Intent(PVI_MainSettingsActivity.this, PVI_NotchSettingsActivity.class);
            startActivity(pendingIntent);
        }
    }

    public class ImageToggleListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Turning off, or turning on when an image already exists, just stores the flag.
            // Otherwise the chooser opens with request code 1, and onActivityResult sets the flag.
            if (!isChecked || new ImagePicker().hasImage(PVI_MainSettingsActivity.this)) {
                prefs.edit().putBoolean("enableimage", isChecked).apply();
                return;
            }
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(Intent.createChooser(intent, "Select image"), 1);
            Toast.makeText(PVI_MainSettingsActivity.this, "Please select an image first.", Toast.LENGTH_LONG).show();
        }
    }

    public class NotchToggleListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            prefs.edit().putBoolean("enablenotch", isChecked).apply();
        }
    }


    public static NativeBannerAd getNativeBannerAd() {
        return nativeBannerAd;
    }

    public static void loadNativeBanner(final Context settingsActivity, final FrameLayout frameLayout) {
        // Nothing is requested unless the launcher's ad settings enable the native banner. The
        // placement id also comes from those settings.
        if (LauncherActivity.adSettings.getBoolean("is_fb_nativebanner")) {
            nativeBannerAd = new NativeBannerAd(settingsActivity, LauncherActivity.adSettings.getString("fb_nativebanner"));
            getNativeBannerAd().setAdListener(new NativeAdListener() {
                public LinearLayout adLayout = new LinearLayout(settingsActivity);

                @Override
                public void onMediaDownloaded(Ad ad) {
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    loadingBar.setVisibility(View.GONE);
                    // Only the ad currently held in the static field is rendered, so a callback
                    // from an older ad object is ignored.
                    if (getNativeBannerAd() != null && getNativeBannerAd() == ad) {
                        getNativeBannerAd().unregisterView();
                        adLayout = (LinearLayout) LayoutInflater.from(settingsActivity).inflate(R.layout.native_ad_layout, frameLayout, false);
                        frameLayout.addView(adLayout);
                        ((RelativeLayout) adLayout.findViewById(R.id.root_relative_layout)).addView(new AdChoicesView(settingsActivity, getNativeBannerAd(), true), 0);
                        TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
                        TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
                        TextView nativeAdSponsoredLabel = adLayout.findViewById(R.id.native_ad_sponsored_label);
                        AdIconView nativeAdIconView = adLayout.findViewById(R.id.native_icon_view);
                        Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);
                        nativeAdCallToAction.setText(getNativeBannerAd().getAdCallToAction());
                        nativeAdCallToAction.setVisibility(getNativeBannerAd().hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        nativeAdTitle.setText(getNativeBannerAd().getAdvertiserName());
                        nativeAdSocialContext.setText(getNativeBannerAd().getAdSocialContext());
                        nativeAdSponsoredLabel.setText(getNativeBannerAd().getSponsoredTranslation());
                        // Only the title and the call-to-action button are registered as
                        // clickable; the icon is passed separately.
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(nativeAdTitle);
                        arrayList.add(nativeAdCallToAction);
                        getNativeBannerAd().registerViewForInteraction(adLayout, nativeAdIconView, arrayList);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            getNativeBannerAd().loadAd();
        }
    }

    /**
     * Decodes Base64 to bytes, reads one Map through openSettingsStream, and copies each entry
     * into prefs by its runtime type. Returns the commit result, or false on any failure in
     * decoding, reading or type checks.
     */
    public boolean importSettings(String encoded) {
        boolean commit;
        SharedPreferences sharedPreferences = getSharedPreferences("ff.BorderLight.LED.Color.Live.Wallpaper.borderlight", MODE_PRIVATE);
        try {
            ByteArrayInputStream byteArrayInputStream;
            try {
                // Malformed Base64 makes decode throw, which returns false here.
                byteArrayInputStream = new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT));
            } catch (Exception e) {
                return false;
            }
            try {
                // A bad stream header throws IOException, and the catch at the end of this block
                // returns false.
                ObjectInputStream objectInputStream = openSettingsStream(byteArrayInputStream);
                Map map = null;
                try {
                    map = (Map) objectInputStream.readObject();
                    objectInputStream.close();
                    byteArrayInputStream.close();
                } catch (IOException ex) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    for (Map.Entry<String, ?> entry: ((Map<String, ?>) objectInputStream.readObject()).entrySet()) {
                        System.out.println(entry.getKey()+"/"+(String) entry.getValue());
                    }

                    commit = edit.commit();
                    edit.apply();
                    return commit;
                } catch (Throwable th) {
                }
                // Each value is stored with the put method matching its runtime class. An
                // unsupported type throws before commit, so a rejected import stores none of its
                // entries.
                SharedPreferences.Editor edit = sharedPreferences.edit();
                for (Map.Entry<String, ?> entry: ((Map<String, ?>) map).entrySet()) {
                    Object valueObj = entry.getValue();
                    if (valueObj instanceof Boolean) {
                        boolean b = (Boolean) entry.getValue();
                        edit.putBoolean(entry.getKey(), b);
                    }
                    else if (valueObj instanceof String) {
                        String s = (String) entry.getValue();
                        edit.putString(entry.getKey(), s);
                    }
                    else if (valueObj instanceof Integer) {
                        int i = (Integer) entry.getValue();
                        edit.putInt(entry.getKey(), i);
                    }
                    else if (valueObj instanceof Float) {
                        float f = (Float) entry.getValue();
                        edit.putFloat(entry.getKey(), f);
                    }
                    else if (valueObj instanceof Long) {
                        long l = (Long) entry.getValue();
                        edit.putLong(entry.getKey(), l);
                    }
                    else if (valueObj instanceof Set) {
                        // The set's elements are assumed to be Strings, because putStringSet only
                        // accepts string sets.
                        Set<String> stringSet = (Set<String>) entry.getValue();
                        edit.putStringSet(entry.getKey(), stringSet);
                    }
                    else {
                        String name = entry.getValue().getClass().getName();
                        throw new IllegalArgumentException("Type " + name + " is unknown");
                    }
                }

                // The commit result becomes the return value and the import's success flag.
                commit = edit.commit();
                edit.apply();
                return commit;
            } catch (IOException e) {
                return false;
            }
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Only the listed collection, String and boxed-number classes can be resolved; any other class
     * raises InvalidClassException. Number is listed because deserializing Integer, Float or Long
     * also resolves their superclass.
     */
    private static ObjectInputStream openSettingsStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                switch (desc.getName()) {
                    case "java.util.HashMap":
                    case "java.util.LinkedHashMap":
                    case "java.util.TreeMap":
                    case "java.util.HashSet":
                    case "java.util.LinkedHashSet":
                    case "java.util.TreeSet":
                    case "java.lang.String":
                    case "java.lang.Boolean":
                    case "java.lang.Integer":
                    case "java.lang.Float":
                    case "java.lang.Long":
                    case "java.lang.Number":
                        return super.resolveClass(desc);
                    default:
                        throw new InvalidClassException(desc.getName(), "Unsupported settings type");
                }
            }
        };
    }

    /**
     * The initial progress is set before the listener is attached, so loading does not write back;
     * a missing key reads as 0. Each progress change while dragging is saved asynchronously with
     * apply.
     */
    public final void bindSeekBar(int id, final String key) {
        SeekBar seekBar = findViewById(id);
        seekBar.setProgress(prefs.getInt(key, 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                prefs.edit().putInt(key, progress).apply();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

}

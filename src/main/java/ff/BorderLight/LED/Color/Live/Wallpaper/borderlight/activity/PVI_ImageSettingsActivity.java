/*
 * A settings screen for the image layer. Four seek bars store visibility and desaturation levels
 * for the locked and unlocked states, and a browse link lets the user pick an image. Each seek bar
 * value is written to the preference file named after the package as soon as it changes. A picked
 * image is passed to ImagePicker.saveImage, and if that call does not throw, the flag enableimage
 * is set to true.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.R;

import java.io.IOException;

import unnamed.BaseActivity;
import unnamed.ImagePicker;

public class PVI_ImageSettingsActivity extends BaseActivity {
    public SharedPreferences prefs;

    public ImageView backButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagesettings);

        prefs = getSharedPreferences(
                "ff.BorderLight.LED.Color.Live.Wallpaper.borderlight", MODE_PRIVATE);

        bindSeekBar(R.id.imagevisibilityLockedSeekBar, "imagevisibilitylocked");
        bindSeekBar(R.id.imagevisibilityUnlockedSeekBar, "imagevisibilityunlocked");
        bindSeekBar(R.id.imagedesaturationLockedSeekBar, "imagedesaturationlocked");
        bindSeekBar(R.id.imagedesaturationUnlockedSeekBar, "imagedesaturationunlocked");

        TextView browseTextView = (TextView) findViewById(R.id.selectimage_an);
        ImagePickClickListener btnClick = new ImagePickClickListener();
        browseTextView.setOnClickListener(btnClick);

        backButton = findViewById(R.id.back_analysis);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Links one seek bar to one integer preference; its starting position comes from the stored
     * value and defaults to 0 when the key is unset.
     */
    public final void bindSeekBar(int viewId, final String key)
    {
        SeekBar seekBar = (SeekBar) findViewById(viewId);
        // Set before the listener is attached, so loading the stored value does not write it back.
        seekBar.setProgress(prefs.getInt(key, 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves on every step of a drag, whether the change comes from the user or from
                // code; apply writes in the background without blocking the UI.
                prefs.edit()
                        .putInt(key, progress)
                        .apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    public class ImagePickClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Always show the chooser (if there are multiple options available)
            startActivityForResult(Intent.createChooser(intent, "Select image"), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    Uri uri = data.getData();
                    ImagePicker imagePicker = new ImagePicker();
                    imagePicker.saveImage(uri, this);
                    // Reached only when saveImage did not throw, so the flag is set only after
                    // that call completes.
                    prefs.edit()
                            .putBoolean("enableimage", true)
                            .apply();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Lets the user shape the notch that the border wallpaper draws round. Each of five seek bars is
 * read from the shared border preferences file and written back as soon as it moves, with no
 * separate save step. The wallpaper engine reads these keys while drawing each frame, so it
 * follows a bar as it is dragged. The back button only closes the screen.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.R;

import unnamed.BaseActivity;

/** Settings for the notch: five seek bars, each tied to one int key in the border preferences. */
public class PVI_NotchSettingsActivity extends BaseActivity {
    public SharedPreferences prefs;

    public ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notchsettings);
        // Same file name as the wallpaper engine and SettingsTransfer use; any other name would
        // store values the wallpaper never reads.
        prefs = getSharedPreferences("ff.BorderLight.LED.Color.Live.Wallpaper.borderlight", MODE_PRIVATE);

        bindSeekBar(R.id.notchwidthSeekBar, "notchwidth");
        bindSeekBar(R.id.notchheightSeekBar, "notchheight");
        bindSeekBar(R.id.notchradiustopSeekBar, "notchradiustop");
        bindSeekBar(R.id.notchradiusbottomSeekBar, "notchradiusbottom");
        bindSeekBar(R.id.notchfullnessbottomSeekBar, "notchfullnessbottom");

        backButton = findViewById(R.id.back_analysis);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** The bar starts at the stored value, or 0 if none, and every change is saved. */
    public final void bindSeekBar(int viewId, final String key) {
        SeekBar seekBar = (SeekBar) findViewById(viewId);
        // Set before the listener is attached, so showing the stored value does not write it back.
        // SeekBar clamps a stored value that lies outside the bar's range.
        seekBar.setProgress(prefs.getInt(key, 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // apply() stores to memory at once and to disk later, so a drag that fires many
                // changes does not wait on disk. Every change is saved, whether it comes from the
                // user or from code.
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
}

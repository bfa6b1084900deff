/*
 * Shows the edge-lighting controls and keeps them in step with stored settings and with
 * PVI_GalaxyLightingService. onCreate reads LightingSettings and the separate "enablen"
 * preferences file into the views. Listeners are attached only after those initial values are set.
 * Each listener writes its change back and then starts the service with an action intent, so the
 * service can pick up the new values. The seek bars only save while the enable toggle is on. The
 * edge/tools radio choice and the lighting toggle together decide whether the sub-options panel is
 * shown.
 */
package ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;

import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.R;
import ff.BorderLight.LED.Color.Live.Wallpaper.borderlight.wallpaperservice.PVI_GalaxyLightingService;

import unnamed.ColorPickerDialog;
import unnamed.LightingSettings;
import unnamed.OverlayHelper;
import unnamed.ServiceHelper;

public class PVI_LightingActivity extends Activity {

    public Context context;
    public PVI_LightingActivity activity;
    /**
     * Progress ranges for these bars are set in onCreate: width 0..20, size 0..10000, speed
     * 0..2000, opacity 0..(maxValue - minValue), and offset keeps its layout maximum.
     */
    public SeekBar seekBarLightingSize,opacitySeekBar, widthSeekBar, speedSeekBar, offsetSeekBar;
    public LinearLayout subOptionsLayout;
    public CardView backgroundCard, borderCard;
    /**
     * Stored opacity runs from minValue to maxValue, while the opacity bar starts at 0, so values
     * are shifted by minValue both when loading and when saving.
     */
    public int maxValue = 255;
    public int minValue = 20;
    public ImageView backButton;
    public RadioGroup radioGroup, edgeTypeGroup;
    public RadioButton edgeRadio, toolsRadio;
    public LightingSettings settings;
    public ToggleButton lightingToggle, enableToggle;
    public SeekBar.OnSeekBarChangeListener seekListener;
    /**
     * onActivityResult handles request 501 only while this is true.
     */
    public boolean waitingForOverlay = false;

    /**
     * Builds an explicit intent for the lighting service with ACTION_CHANGE_EDGE_TOOLS. The
     * toggles, colour pickers and seek bars all call this after they change a setting.
     */
    public void sendEdgeToolsAction(){
        Intent intent = new Intent(context, PVI_GalaxyLightingService.class);
        intent.setAction("ACTION_CHANGE_EDGE_TOOLS");
        ServiceHelper.startService(intent, context);
        return;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After request 505, a missing permission unchecks the enable toggle. That runs its
        // listener, which stores false in "enablen" and notifies the service; the LightingSettings
        // enabled flag is cleared as well.
        if (requestCode == 505) {
            boolean granted = ServiceHelper.isPermissionGranted(this);
            if (!granted) {
                enableToggle.setChecked(false);
                settings.setEnabled(false);
            }
        }
        // Request 501 is acted on only while waiting for overlay permission. The toggle is set to
        // match the permission, and setChecked fires its listener, which saves the flag.
        if (requestCode != 501 || !this.waitingForOverlay) {
            return;
        }
        boolean hasPermission = ServiceHelper.isPermissionGranted(this);
        if (hasPermission) {
            enableToggle.setChecked(true);
        } else {
            enableToggle.setChecked(false);
        }
    }



    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the window feature
        // request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edgemineds);
        context = this;
        activity = this;
        settings = new LightingSettings(this);
        OverlayHelper overlayHelper = new OverlayHelper(this);
        radioGroup = findViewById(R.id.edgeTypeGroup1);
        edgeRadio = findViewById(R.id.radio_edge);
        toolsRadio = findViewById(R.id.radio_tools);
        backButton = findViewById(R.id.back_btn);
        seekBarLightingSize = (SeekBar) findViewById(R.id.lighting_size);
        opacitySeekBar = (SeekBar) findViewById(R.id.lighting_opacity);
        widthSeekBar = (SeekBar) findViewById(R.id.lighting_width);
        widthSeekBar.setMax(20);

        speedSeekBar = (SeekBar) findViewById(R.id.lighting_speed);
        offsetSeekBar = (SeekBar) findViewById(R.id.lighting_offset);
       edgeTypeGroup = findViewById(R.id.edgeTypeGroup1);
        lightingToggle = findViewById(R.id.lighting_toggle);
        enableToggle = findViewById(R.id.enable_toggle);
        // The master enable state lives in its own "enablen" preferences file, not in
        // LightingSettings.
        enableToggle.setChecked(getSharedPreferences("enablen", Context.MODE_PRIVATE).getBoolean("enablen", false));
        edgeRadio = findViewById(R.id.radio_edge);
        toolsRadio = findViewById(R.id.radio_tools);
        subOptionsLayout = findViewById(R.id.sub_options_layout);
        backgroundCard = findViewById(R.id.background_card);
        borderCard = findViewById(R.id.border_card);
        // The opacity bar covers 0..235 (255 - 20), so its left end corresponds to an opacity of
        // 20.
        opacitySeekBar.setMax(maxValue - minValue);
        seekBarLightingSize.setMax(10000);
        speedSeekBar.setMax(2000);
        subOptionsLayout.setVisibility(View.GONE);
        backgroundCard.setCardBackgroundColor(settings.getBackgroundColor());
        borderCard.setCardBackgroundColor(settings.getBorderColor());
        seekBarLightingSize.setProgress(settings.getSize());
        // Maps the stored opacity back onto the bar: a stored 100 becomes progress 80.
        opacitySeekBar.setProgress(settings.getOpacity() - minValue);
        widthSeekBar.setProgress(settings.getWidth());
        speedSeekBar.setProgress(LightingSettings.getSpeed(context));
        offsetSeekBar.setProgress(settings.getOffset());
        lightingToggle.setChecked(settings.isLightingEnabled());

        if (getSharedPreferences("checkbox", Context.MODE_PRIVATE).getBoolean("isLogin", false)) {
        }

        if (getSharedPreferences("enablen", Context.MODE_PRIVATE).getBoolean("enablen", false)) {
            enableToggle.setChecked(true);
        } else {
            enableToggle.setChecked(false);
        }
        // Edge type 1 selects the edge radio; any other stored value selects tools.
        if (settings.getEdgeType() == 1) {
            edgeRadio.setChecked(true);
            subOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            toolsRadio.setChecked(true);
        }
        // The sub-options panel is visible only when lighting is enabled and the edge radio is
        // checked. The lighting toggle listener applies the same rule again.
        if (!settings.isLightingEnabled()) {
            subOptionsLayout.setVisibility(View.GONE);
        } else if (edgeRadio.isChecked()) {
            subOptionsLayout.setVisibility(View.VISIBLE);
        }



        // Listeners are attached only after all initial setChecked and setProgress calls, so
        // loading the screen neither saves values nor notifies the service.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // edgeTypeGroup and radioGroup are found from the same view id. Checking a radio stores
        // edge type 1 or 2 and sends ACTION_CHANGE_EDGE_TYPE.
        edgeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                final Intent intent = new Intent(context, PVI_GalaxyLightingService.class);
                intent.setAction("ACTION_CHANGE_EDGE_TYPE");
                if (checkedId == R.id.radio_edge) {
                    settings.setEdgeType(1);
                    if (lightingToggle.isChecked()) {
                        subOptionsLayout.setVisibility(View.VISIBLE);
                    }
                    ServiceHelper.startService(intent, context);
                } else if (checkedId == R.id.radio_tools) {
                    if (subOptionsLayout.getVisibility() == View.VISIBLE) {
                        subOptionsLayout.setVisibility(View.GONE);
                    }
                    settings.setEdgeType(2);
                    // On API 26 and above the tools branch calls startForegroundService itself
                    // instead of going through ServiceHelper.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        ServiceHelper.startService(intent, context);
                    }
                }

            }
        });


        lightingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag is saved first, then the panel visibility is recomputed, then the
                // service is notified.
                settings.setLightingEnabled(isChecked);
                if (!isChecked) {
                    subOptionsLayout.setVisibility(View.GONE);
                }else if (edgeRadio.isChecked()) {
                    subOptionsLayout.setVisibility(View.VISIBLE);
                }else {
                    subOptionsLayout.setVisibility(View.GONE);
                }
                sendEdgeToolsAction();

            }
        });

        enableToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // commit writes synchronously, so the new flag is on disk before
                // sendEdgeToolsAction runs.
                SharedPreferences.Editor editor = getSharedPreferences("enablen", Context.MODE_PRIVATE).edit();
                editor.putBoolean("enablen", isChecked);
                editor.commit();
                sendEdgeToolsAction();

            }
        });
        borderCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The picker always opens on blue, not on the card's current colour. Choosing a
                // colour updates the card, the stored border colour and the service; cancelling
                // changes nothing.
                new ColorPickerDialog(PVI_LightingActivity.this, Color.BLUE, new ColorPickerDialog.ColorPickerListener() {
                    public void onCancel(ColorPickerDialog colorPickerDialog) {
                    }

                    public void onColorSelected(ColorPickerDialog colorPickerDialog, int color) {
                        borderCard.setCardBackgroundColor(color);
                        settings.setBorderColor(color);
                        sendEdgeToolsAction();
                    }
                }).show();
            }
        });
        backgroundCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Works the same way as the border picker, but for the background colour.
                new ColorPickerDialog(PVI_LightingActivity.this, Color.BLUE, new ColorPickerDialog.ColorPickerListener() {
                    public void onCancel(ColorPickerDialog colorPickerDialog) {
                    }

                    public void onColorSelected(ColorPickerDialog colorPickerDialog, int color) {
                        backgroundCard.setCardBackgroundColor(color);
                        settings.setBackgroundColor(color);
                        sendEdgeToolsAction();

                    }
                }).show();
            }
        });

        // One listener is shared by all five seek bars, and seekBar.getId() tells them apart.
        // onProgressChanged only warns while the feature is off. Settings are saved and the service
        // is notified once, on release, from the released bar's own progress.
        seekListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (!enableToggle.isChecked()) {
                    Toast.makeText(context,"Enable Feature before ",Toast.LENGTH_LONG).show();

                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value comes from the released bar itself, and seekBar.getId() picks which
                // setting receives it.
                int progress = seekBar.getProgress();
                if (enableToggle.isChecked()) {
                    Intent intent = new Intent(context, PVI_GalaxyLightingService.class);
                    switch (seekBar.getId()) {
                        case R.id.lighting_offset /*2131362084*/:
                            intent.setAction("ACTION_CHANGE_EDGE_TOOLS");
                            ServiceHelper.startService(intent, context);
                            settings.setOffset(progress);
                            return;
                        case R.id.lighting_opacity /*2131362074*/:
                            // Adds the offset back before storing: progress 80 is saved as opacity
                            // 100.
                            settings.setOpacity(minValue + progress);
                            intent.setAction("ACTION_CHANGE_EDGE_TOOLS");
                            ServiceHelper.startService(intent, context);
                            return;
                        case R.id.lighting_size /*2131362073*/:
                            settings.setSize(progress);
                            intent.setAction("ACTION_CHANGE_EDGE_TOOLS");
                            ServiceHelper.startService(intent, context);
                            return;
                        case R.id.lighting_speed /*2131362083*/:
                            settings.setSpeed(progress);
                            intent.setAction("ACTION_CHANGE_EDGE_TOOLS");
                            ServiceHelper.startService(intent, context);
                            return;
                        case R.id.lighting_width /*2131362075*/:
                            settings.setWidth(progress);
                            intent.setAction("ACTION_CHANGE_EDGE_TOOLS");
                            ServiceHelper.startService(intent, context);
                            return;
                        // Ids other than the five bars are ignored.
                        default:
                            return;
                    }
                } else {
                    Toast.makeText(context, "Enable Feature before ",Toast.LENGTH_LONG).show();
                }
            }
        };
        // All five bars share the same listener instance.
        opacitySeekBar.setOnSeekBarChangeListener(seekListener);
        widthSeekBar.setOnSeekBarChangeListener(seekListener);
        seekBarLightingSize.setOnSeekBarChangeListener(seekListener);
        speedSeekBar.setOnSeekBarChangeListener(seekListener);
        offsetSeekBar.setOnSeekBarChangeListener(seekListener);

    }


}

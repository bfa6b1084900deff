/*
 * Builds a modal RGB picker in code, without a layout file. Three seek bars each own one byte of
 * an opaque ARGB int: moving a bar edits color in place and repaints the preview. The positive
 * button reports the current color. The negative button and a cancel by back or an outside touch
 * both report onCancel. Nothing appears until show is called.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/** A dialog with a red, a green and a blue bar above a preview; OK hands the colour on. */
public class ColorPickerDialog {
    public interface ColorPickerListener {
        void onCancel(ColorPickerDialog colorPickerDialog);

        void onColorSelected(ColorPickerDialog colorPickerDialog, int color);
    }

    public final AlertDialog dialog;
    public int color;

    public ColorPickerDialog(Activity activity, int initialColor, final ColorPickerListener listener) {
        // Forces alpha to 0xFF so the colour is always opaque; for example 0x00112233 becomes
        // 0xFF112233.
        color = initialColor | 0xFF000000;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final View preview = new View(activity);
        preview.setBackgroundColor(color);
        // The preview's height is 160 pixels, not dp.
        layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 160);
        // Shifts 16, 8 and 0 select the red, green and blue bytes of the int.
        for (final int shift : new int[]{16, 8, 0}) {
            SeekBar bar = new SeekBar(activity);
            bar.setMax(255);
            // Starts the bar at its channel's byte; for example shift 8 on 0xFF112233 gives 0x22.
            bar.setProgress((color >> shift) & 0xFF);
            // Tints each bar in its channel's colour; shift 16 gives 0xFFFF0000.
            bar.setProgressTintList(ColorStateList.valueOf(0xFF000000 | (0xFF << shift)));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                    // Clears this channel's byte, then sets the new value. The bar's maximum is
                    // 255, so the value never spills into another channel and alpha stays 0xFF.
                    color = (color & ~(0xFF << shift)) | (value << shift);
                    preview.setBackgroundColor(color);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bar);
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Choose a colour")
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Reports the colour as it stands when OK is pressed. The listener is
                        // never told about intermediate changes.
                        listener.onColorSelected(ColorPickerDialog.this, color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(ColorPickerDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(ColorPickerDialog.this);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}

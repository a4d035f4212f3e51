/*
 * Builds an alert dialog in code: a colour preview strip above three sliders from 0 to 255, seeded
 * with the start colour's red, green and blue parts. Each slider move rebuilds the colour field
 * from all three bars and repaints the preview. OK passes that field to the listener; Cancel only
 * closes the dialog.
 */
package net.drarivel.fs2.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import net.drarivel.fs2.R;

/**
 * Dialog in which the user mixes a colour from red, green and blue sliders, starting from the
 * given colour. OK hands the colour to the listener.
 */
public class ColorPickerDialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private Context ctx;
    private OnColorChangedListener listener;
    /**
     * Changes while the sliders move, even if the user then cancels. A second show() on the same
     * object therefore starts from the last mixed colour.
     */
    private int color;
    private String title;
    private String message;

    public ColorPickerDialog(Context ctx, OnColorChangedListener listener, int initialColor, String title, String message) {
        this.ctx = ctx;
        this.listener = listener;
        this.color = initialColor;
        this.title = title;
        this.message = message;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        final View preview = new View(ctx);
        preview.setBackgroundColor(color);
        // The preview is 100 pixels tall, not 100 dp.
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        final SeekBar[] bars = new SeekBar[3];
        // Starting from Color.RED this gives {255, 0, 0}.
        int[] values = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new SeekBar(ctx);
            bars[i].setMax(255);
            // The bar is seeded before its listener is attached, so this call cannot fire the
            // listener while later bars are still null.
            bars[i].setProgress(values[i]);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Color.rgb always makes the result fully opaque, so any alpha in the start
                    // colour is lost at the first move; bars at 255, 128 and 0 give rgb(255, 128,
                    // 0).
                    color = Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
                    preview.setBackgroundColor(color);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bars[i]);
        }
        new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setView(layout)
                .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.colorChanged(color);
                    }
                })
                .setNegativeButton(R.string.alert_cancel, null)
                .show();
    }
}

/*
 * Stand-in for the AmbilWarna colour picker (not served by Maven Central): only what
 * ColorListAdapter calls. The user picks the red, green and blue parts of a colour on sliders.
 */
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A dialog that starts from the given colour and hands the chosen one to its listener on OK.
 */
public class AmbilWarnaDialog {

    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);

        void onOk(AmbilWarnaDialog dialog, int color);
    }

    protected final AlertDialog dialog;
    protected final View preview;
    protected final SeekBar[] parts = new SeekBar[3];

    public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        preview = new View(context);
        preview.setBackgroundColor(color | 0xff000000);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80));

        // The real AmbilWarna dialog picks a colour on a hue bar and a saturation/value square.
        // This stub uses three 0–255 sliders for red, green and blue instead.
        int[] values = { Color.red(color), Color.green(color), Color.blue(color) };
        SeekBar.OnSeekBarChangeListener onChange = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.setBackgroundColor(getColor());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new SeekBar(context);
            parts[i].setMax(255);
            parts[i].setProgress(values[i]);
            parts[i].setOnSeekBarChangeListener(onChange);
            layout.addView(parts[i]);
        }

        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.onOk(AmbilWarnaDialog.this, getColor());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Only the Cancel button reaches onCancel here. The real dialog also calls
                    // onCancel when the dialog is cancelled with the back key.
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    protected int getColor() {
        return Color.rgb(parts[0].getProgress(), parts[1].getProgress(), parts[2].getProgress());
    }

    public void show() {
        dialog.show();
    }
}

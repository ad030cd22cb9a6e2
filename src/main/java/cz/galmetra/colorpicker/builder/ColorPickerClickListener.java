package cz.galmetra.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    /**
     * Called when the dialog is confirmed. allColors holds the colours tapped while the dialog
     * was open, the initial colour first; selectedColor is the last of them.
     */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}

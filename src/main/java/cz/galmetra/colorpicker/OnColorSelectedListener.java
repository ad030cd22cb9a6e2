package cz.galmetra.colorpicker;

public interface OnColorSelectedListener {
    /**
     * Called each time a colour is tapped on the wheel, before the dialog is confirmed.
     */
    void onColorSelected(int selectedColor);
}

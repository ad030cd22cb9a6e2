/*
 * Callback type whose single method receives each new float value.
 */
package cz.galmetra.colorpicker.slider;

public interface OnValueChangedListener {
    void onValueChanged(float newValue);
}

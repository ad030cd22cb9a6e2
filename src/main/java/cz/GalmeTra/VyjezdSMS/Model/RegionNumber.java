package cz.GalmeTra.VyjezdSMS.Model;

/**
 * A sender number of a region and whether the user has selected it as an alert number.
 */
public class RegionNumber {

    private String number;
    private boolean selected;

    public RegionNumber(String number, boolean selected) {
        this.number = number;
        this.selected = selected;
    }

    public String getNumber() {
        return number;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

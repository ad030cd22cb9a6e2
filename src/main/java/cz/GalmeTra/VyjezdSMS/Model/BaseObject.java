/*
 * Base model type holding one mutable int list position, with a getter and setter.
 */
package cz.GalmeTra.VyjezdSMS.Model;

public class BaseObject {
    private int listPosition;

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }
}

/*
 * Pairs a text value with a checked flag, set through the constructor or the setters.
 */
package com.valdedex.masjidku.model;

public class Setting {

    String string;
    /**
     * A Setting built with the no-arg constructor starts unchecked.
     */
    boolean isChecked = false;

    public Setting() {
    }

    public Setting(String string, boolean isChecked) {

        this.string = string;
        this.isChecked = isChecked;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

}

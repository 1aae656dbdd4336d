/*
 * Plain holder for one notification option's on/off state and its spinner position.
 */
package com.jalnonex.Snow2day.notifications;

/**
 * One notification option of a resort: whether it is switched on and the position chosen in its
 * spinner (0 = nothing chosen). Stored as JSON with the resort's notifications.
 */
public class notification_detail {

    /**
     * A new option starts switched off with position 0, which by the class's rule means nothing is
     * chosen in its spinner.
     */
    private boolean active = false;
    private int spinnerValuePosition = 0;

    public notification_detail() {
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getSpinnerValuePosition() {
        return spinnerValuePosition;
    }

    public void setSpinnerValuePosition(int spinnerValuePosition) {
        this.spinnerValuePosition = spinnerValuePosition;
    }
}

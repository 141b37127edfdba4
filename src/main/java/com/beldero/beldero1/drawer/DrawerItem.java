package com.beldero.beldero1.drawer;

/**
 * One drawer entry: a label and a notification count. The count starts at 0, so the adapter shows
 * no counter until it is set.
 */
public class DrawerItem {
    private int numberOfNotifications = 0;
    private String text;

    public DrawerItem(String text) {

        this.text = text;
    }

    /**
     * @return the numberOfNotifications
     */
    public int getNumberOfNotifications() {
        return numberOfNotifications;
    }

    /**
     * @param numberOfNotifications the numberOfNotifications to set
     */
    public void setNumberOfNotifications(int numberOfNotifications) {
        this.numberOfNotifications = numberOfNotifications;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }
}

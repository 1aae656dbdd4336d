/*
 * Immutable pair of a menu row's title text and its icon drawable resource id, both fixed when the
 * entry is built.
 */
package com.jalnonex.Snow2day.menu;

/**
 * One row of the sliding menu: its title and its icon drawable.
 */
public class MenuEntry {

    private final String title;
    private final int iconRes;

    public MenuEntry(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}

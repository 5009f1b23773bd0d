package com.fenlera.numoney.models;

/**
 * One row of the menu lists drawn by AdapterPulsa: an icon, a title and a status, where
 * "disable" shows the row greyed out.
 */
public class ItemPulsa {

    public int icon;

    public String title;

    public String status;

    public ItemPulsa(int icon, String title, String status) {
        this.icon = icon;
        this.title = title;
        this.status = status;
    }
}

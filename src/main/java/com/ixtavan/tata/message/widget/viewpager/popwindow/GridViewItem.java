/*
 * Plain holder that pairs a popup grid entry's name with its integer id.
 */
package com.ixtavan.tata.message.widget.viewpager.popwindow;

public class GridViewItem {
    public int id;
    public String name;

    public GridViewItem(String name, int id) {
        this.id = id;
        this.name = name;
    }
}

/*
 * Pairs an id with a name; getPickerViewText supplies the name a picker displays.
 */
package com.fx.hrzkg.widget.pickerview;

public class PickerBean {
    private long id;
    private String name;

    public PickerBean(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getPickerViewText() {
        return name;
    }
}

/*
 * One page of mosque rows with the server's total; both can be replaced by hand through the
 * setters.
 */
package com.valdedex.masjidku.model.mosque;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Data {

    /**
     * Empty until the JSON or setItems supplies a list.
     */
    @Expose
    private ArrayList<Item> items = new ArrayList<Item>();

    @Expose
    private int total;

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}

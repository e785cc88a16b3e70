/*
 * Holds the bank account rows; items starts empty and only an explicit JSON null clears it.
 */
package com.valdedex.masjidku.model.vaid;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Data {

    @Expose
    private ArrayList<Item> items = new ArrayList<Item>();

    public ArrayList<Item> getItems() {
        return items;
    }

}

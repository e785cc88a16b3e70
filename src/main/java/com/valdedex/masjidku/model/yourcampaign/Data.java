/*
 * Data block of the user's donation answer: the items list, empty until the JSON fills it, and a
 * total.
 */
package com.valdedex.masjidku.model.yourcampaign;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Data {

    @Expose
    private ArrayList<Item> items = new ArrayList<Item>();

    @Expose
    private int total;

    public ArrayList<Item> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

}

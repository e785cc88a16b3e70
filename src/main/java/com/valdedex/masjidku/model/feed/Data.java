package com.valdedex.masjidku.model.feed;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * One page of the feed and the count of unseen notifications.
 */
public class Data {

    @Expose
    private ArrayList<Item> items = new ArrayList<Item>();

    @Expose
    private int total;

    @Expose
    private int totalNotification;

    public ArrayList<Item> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalNotification() {
        return totalNotification;
    }

}

/*
 * Holds the single campaign of the reply under items, an object rather than a list.
 */
package com.valdedex.masjidku.model.campaigndetail;

import com.google.gson.annotations.Expose;

public class Data {

    @Expose
    private Items items;

    public Items getItems() {
        return items;
    }

}

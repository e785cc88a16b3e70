/*
 * One city as an id and a name; a missing id reads as 0.
 */
package com.valdedex.masjidku.model.city;

import com.google.gson.annotations.Expose;

public class Item {

    @Expose
    private int id;

    @Expose
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}

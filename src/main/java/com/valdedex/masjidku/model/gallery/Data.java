/*
 * Holds one gallery with its pictures. Its header fields can be set by hand, while viewed and
 * items only come from the JSON.
 */
package com.valdedex.masjidku.model.gallery;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Data {

    @Expose
    private int id;

    @Expose
    private String name;

    @Expose
    private String description;

    @Expose
    private int viewed;

    /**
     * Starts empty, so a gallery without an items key has no pictures rather than a null list.
     */
    @Expose
    private ArrayList<Item> items = new ArrayList<Item>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getViewed() {
        return viewed;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

}

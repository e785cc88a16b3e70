/*
 * Read-only Gson bean read from Response.getVenues(); a missing name or location stays null, so
 * location must be checked before its fields are read.
 */
package com.valdedex.masjidku.model.foursquare;

import com.google.gson.annotations.Expose;

/**
 * One venue: its name, location and contact.
 */
public class Venue {

    @Expose
    private String name;

    @Expose
    private Location location;

    @Expose
    private Contact contact;

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

}

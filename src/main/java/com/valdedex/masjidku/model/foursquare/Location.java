/*
 * Read-only Gson bean reached through Venue.getLocation().
 */
package com.valdedex.masjidku.model.foursquare;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Where a venue is: coordinates, distance in metres and address lines.
 */
public class Location {

    @Expose
    private double lat;

    @Expose
    private double lng;

    /**
     * 0 when the key is absent, the same value as a venue at zero distance.
     */
    @Expose
    private int distance;

    /**
     * Null, not empty, when the JSON has no formattedAddress.
     */
    @Expose
    private List<String> formattedAddress;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getDistance() {
        return distance;
    }

    public List<String> getFormattedAddress() {
        return formattedAddress;
    }

}

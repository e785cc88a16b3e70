/*
 * Holds the venues list; null, not empty, when the reply has none.
 */
package com.valdedex.masjidku.model.foursquare;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Response {

    @Expose
    private List<Venue> venues;

    public List<Venue> getVenues() {
        return venues;
    }

}

/*
 * Top of the venue search reply; getResponse() is null when the JSON has no response key.
 */
package com.valdedex.masjidku.model.foursquare;

import com.google.gson.annotations.Expose;

/**
 * Venue search reply: response.venues[].
 */
public class Forsquare {

    @Expose
    private Response response;

    public Response getResponse() {
        return response;
    }

}

package com.valdedex.masjidku.model.city;

import com.google.gson.annotations.Expose;

/**
 * The list of cities, from the server or from the bundled asset files.
 */
public class Cities {

    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

}

/*
 * Gson model that wraps a single Mosque object under the exposed key mosque.
 */
package com.valdedex.masjidku.model.mosquedetail;

import com.google.gson.annotations.Expose;

public class Data {

    @Expose
    private Mosque mosque;

    public Mosque getMosque() {
        return mosque;
    }

    public void setMosque(Mosque mosque) {
        this.mosque = mosque;
    }

}

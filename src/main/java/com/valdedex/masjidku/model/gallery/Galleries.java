/*
 * Gson reply for one gallery: a success flag and the gallery itself under data.
 */
package com.valdedex.masjidku.model.gallery;

import com.google.gson.annotations.Expose;

public class Galleries {

    @Expose
    private boolean success;

    @Expose
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

}

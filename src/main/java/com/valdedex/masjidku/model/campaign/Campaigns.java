/*
 * Gson reply for a list of campaigns: a success flag and a data wrapper holding one page of rows.
 */
package com.valdedex.masjidku.model.campaign;

import com.google.gson.annotations.Expose;

public class Campaigns {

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

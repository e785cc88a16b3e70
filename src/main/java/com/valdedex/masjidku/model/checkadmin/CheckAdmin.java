/*
 * Gson reply to an admin check: a success flag plus a data payload.
 */
package com.valdedex.masjidku.model.checkadmin;

import com.google.gson.annotations.Expose;

public class CheckAdmin {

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

/*
 * Gson reply to a user check: a success flag, the server message and a data payload; absent keys
 * read as false and null.
 */
package com.valdedex.masjidku.model.checkuser;

import com.google.gson.annotations.Expose;

public class CheckUser {

    @Expose
    private boolean success;

    @Expose
    private String message;

    @Expose
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

}

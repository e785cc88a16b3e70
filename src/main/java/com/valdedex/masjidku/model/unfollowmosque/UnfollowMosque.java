/*
 * Gson reply to unfollowing a mosque: success and message only; an absent success reads as false.
 */
package com.valdedex.masjidku.model.unfollowmosque;

import com.google.gson.annotations.Expose;

public class UnfollowMosque {

    @Expose
    private boolean success;

    @Expose
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

}

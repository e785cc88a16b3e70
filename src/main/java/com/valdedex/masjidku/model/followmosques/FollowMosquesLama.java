/*
 * Same success and message fields as FollowMosques, but a separate class, so neither can stand in
 * for the other.
 */
package com.valdedex.masjidku.model.followmosques;

import com.google.gson.annotations.Expose;

public class FollowMosquesLama {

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

/*
 * Gson reply to a follow request: only success and message are read, so any data key is skipped.
 */
package com.valdedex.masjidku.model.followactivity;

import com.google.gson.annotations.Expose;

public class FollowActivity {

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

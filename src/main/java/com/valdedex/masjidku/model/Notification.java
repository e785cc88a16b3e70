package com.valdedex.masjidku.model;

import com.google.gson.annotations.Expose;

/**
 * Gson fills only the success flag of a reply; if it is absent, it stays false.
 */
public class Notification {

    @Expose
    private boolean success;

    public boolean getSuccess() {
        return success;
    }

}

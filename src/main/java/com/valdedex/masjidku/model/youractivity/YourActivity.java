/*
 * Top level of the user's activity answer as read from JSON: a success flag, a message and the
 * Data block.
 */
package com.valdedex.masjidku.model.youractivity;

import com.google.gson.annotations.Expose;

public class YourActivity {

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

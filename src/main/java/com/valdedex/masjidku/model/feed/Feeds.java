/*
 * Gson reply for one page of the feed: a success flag, a message and a data wrapper with the rows
 * and counts.
 */
package com.valdedex.masjidku.model.feed;

import com.google.gson.annotations.Expose;

public class Feeds {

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

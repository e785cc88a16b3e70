/*
 * Gson reply for a mosque list: a success flag, a message and a page of rows, which setData can
 * replace with one built by hand.
 */
package com.valdedex.masjidku.model.mosque;

import com.google.gson.annotations.Expose;

public class Mosques {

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

    public void setData(Data data) {
        this.data = data;
    }

}

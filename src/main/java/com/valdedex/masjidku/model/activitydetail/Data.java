/*
 * Wraps a single Activitys object for JSON mapping through Gson.
 */
package com.valdedex.masjidku.model.activitydetail;

import com.google.gson.annotations.Expose;

public class Data {

    /**
     * Stays null until set or filled from JSON.
     */
    @Expose private Activitys activity;

    public Activitys getActivity() {
        return activity;
    }

    public void setActivity(Activitys activity) {
        this.activity = activity;
    }

}

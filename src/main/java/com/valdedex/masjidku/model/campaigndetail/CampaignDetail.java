/*
 * Gson reply for one campaign: a success flag, the server message and a data wrapper whose items
 * hold the campaign detail.
 */
package com.valdedex.masjidku.model.campaigndetail;

import com.google.gson.annotations.Expose;

public class CampaignDetail {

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

/*
 * Gson reply to a sent report: only success and message are read; other keys are skipped.
 */
package com.valdedex.masjidku.model.sendreport;

import com.google.gson.annotations.Expose;

public class SendReport {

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

/*
 * Gson reply to a registration: only success and message are read; other keys are skipped.
 */
package com.valdedex.masjidku.model.register;

import com.google.gson.annotations.Expose;

public class Register {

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

/*
 * Gson reply to a login: only success and message are read; other keys are skipped.
 */
package com.valdedex.masjidku.model.login;

import com.google.gson.annotations.Expose;

public class Login {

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

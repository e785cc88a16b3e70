/*
 * Carries one registered flag read from JSON through Gson.
 */
package com.valdedex.masjidku.model.checkuser;

import com.google.gson.annotations.Expose;

public class Data {

    /**
     * A Boolean, not a boolean, so null remains possible when no value was set.
     */
    @Expose private Boolean registered;

    public Boolean getRegistered() {
        return registered;
    }

    public void setRegistered(Boolean registered) {
        this.registered = registered;
    }

}

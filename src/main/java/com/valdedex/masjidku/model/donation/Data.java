/*
 * Plain Gson model holding two string values, vaid and email; each field is marked @Expose so Gson
 * configured that way includes it.
 */
package com.valdedex.masjidku.model.donation;

import com.google.gson.annotations.Expose;

public class Data {

    @Expose
    private String vaid;

    @Expose
    private String email;

    public String getVaid() {
        return vaid;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}

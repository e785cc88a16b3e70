/*
 * Id and name of one mosque as the admin check reply reports it.
 */
package com.valdedex.masjidku.model.checkadmin;

import com.google.gson.annotations.Expose;

public class Mosque {

    @Expose
    private int id;

    @Expose
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}

/*
 * Wraps a list of Mosque objects for JSON mapping through Gson.
 */
package com.valdedex.masjidku.model.checkadmin;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class Data {

    /**
     * Starts as an empty list, so getMosque returns non-null until setMosque replaces it.
     */
    @Expose 
    private ArrayList<Mosque> mosque = new ArrayList<Mosque>();
	public ArrayList<Mosque> getMosque() {
		return mosque;
	}
	public void setMosque(ArrayList<Mosque> mosque) {
		this.mosque = mosque;
	}

}

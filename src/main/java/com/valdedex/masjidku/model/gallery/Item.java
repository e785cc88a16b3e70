package com.valdedex.masjidku.model.gallery;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One picture of a gallery; Serializable so it can travel in a Bundle.
 */
public class Item implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

}

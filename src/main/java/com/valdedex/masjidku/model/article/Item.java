/*
 * A Gson target for one article, readable only through getters. mosqueAddress, viewed and
 * mosqueFollowed are mapped but have no getter here, so they are reached only through
 * serialization, such as the copy stored in TinyDB.
 */
package com.valdedex.masjidku.model.article;

import com.google.gson.annotations.Expose;

/**
 * One article row. Stored in TinyDB under "DetailArtikel" and read back as
 * articledetail.Items, so the shared fields keep the same names.
 */
public class Item {

    /**
     * Stays 0 when the reply has no id.
     */
    @Expose
    private int id;

    @Expose
    private String name;

    @Expose
    private String author;

    @Expose
    private String description;

    @Expose
    private String summary;

    @Expose
    private String mosqueName;

    @Expose
    private int mosqueId;

    @Expose
    private String mosqueAddress;

    @Expose
    private String imagePath;

    @Expose
    private String updatedAt;

    @Expose
    private int viewed;

    /**
     * Stays false when the reply lacks it.
     */
    @Expose
    private boolean mosqueFollowed;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public String getMosqueName() {
        return mosqueName;
    }

    public int getMosqueId() {
        return mosqueId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

}

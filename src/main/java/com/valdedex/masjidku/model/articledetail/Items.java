/*
 * Plain Gson bean for one article, reached through ArticleDetail.getData().getItems(). A key
 * missing from the JSON leaves Java's default: 0 for the ints, false for mosqueFollowed and null
 * for the strings. Setters let a caller fill one in by hand before it is stored, but viewed has
 * only a getter.
 */
package com.valdedex.masjidku.model.articledetail;

import com.google.gson.annotations.Expose;

/**
 * Article detail. Also read from TinyDB "DetailArtikel", where it was written as article.Item
 * or built from a feed row; the field names match article.Item.
 */
public class Items {

    @Expose
    private int id;

    @Expose
    private String name;

    @Expose
    private String author;

    @Expose
    private String description;

    @Expose
    private String mosqueName;

    /**
     * The id of the mosque the article belongs to; 0 when the key is absent, since the field is a
     * primitive int.
     */
    @Expose
    private int mosqueId;

    @Expose
    private String mosqueAddress;

    @Expose
    private String imagePath;

    @Expose
    private String updatedAt;

    /**
     * Read-only on this class, so an article built by hand keeps 0 here unless the JSON carried a
     * count.
     */
    @Expose
    private int viewed;

    /**
     * Primitive, so an absent key reads as not followed rather than unknown.
     */
    @Expose
    private boolean mosqueFollowed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMosqueName() {
        return mosqueName;
    }

    public void setMosqueName(String mosqueName) {
        this.mosqueName = mosqueName;
    }

    public int getMosqueId() {
        return mosqueId;
    }

    public void setMosqueId(int mosqueId) {
        this.mosqueId = mosqueId;
    }

    public String getMosqueAddress() {
        return mosqueAddress;
    }

    public void setMosqueAddress(String mosqueAddress) {
        this.mosqueAddress = mosqueAddress;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getViewed() {
        return viewed;
    }

    public boolean getMosqueFollowed() {
        return mosqueFollowed;
    }

    public void setMosqueFollowed(boolean mosqueFollowed) {
        this.mosqueFollowed = mosqueFollowed;
    }

}

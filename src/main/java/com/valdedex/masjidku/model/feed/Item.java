package com.valdedex.masjidku.model.feed;

import com.google.gson.annotations.Expose;

/**
 * One feed row. domain is "articles", "campaigns", "activities" or "galleries"; entityId is
 * the id of the row in that domain. extra is raw JSON text that the adapters cut at fixed offsets.
 */
public class Item {

    @Expose
    private int id;

    @Expose
    private int entityId;

    @Expose
    private String domain;

    @Expose
    private String name;

    @Expose
    private String summary;

    @Expose
    private String extra;

    @Expose
    private String mosqueName;

    @Expose
    private int mosqueId;

    @Expose
    private String mosqueAddress;

    @Expose
    private String imagePath;

    @Expose
    private String createdAt;

    @Expose
    private String updatedAt;

    @Expose
    private boolean selected;

    public int getId() {
        return id;
    }

    public int getEntityId() {
        return entityId;
    }

    public String getDomain() {
        return domain;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public String getExtra() {
        return extra;
    }

    public String getMosqueName() {
        return mosqueName;
    }

    public int getMosqueId() {
        return mosqueId;
    }

    public String getMosqueAddress() {
        return mosqueAddress;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}

package com.valdedex.masjidku.model.campaign;

import com.google.gson.annotations.Expose;

/**
 * One campaign row. Stored in TinyDB under "DetailInfaq" and read back as
 * campaigndetail.Items, so the shared fields keep the same names. targetDonation is a numeric
 * text or null.
 */
public class Item {

    @Expose
    private int id;

    @Expose
    private String name;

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
    private String createdAt;

    @Expose
    private String endDate;

    @Expose
    private String targetDonation;

    @Expose
    private double donations;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSummary() {
        return summary;
    }

    public String getMosqueName() {
        return mosqueName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTargetDonation() {
        return targetDonation;
    }

    public double getDonations() {
        return donations;
    }

}

/*
 * Plain Gson bean for one campaign, reached through CampaignDetail.getData().getItems(). Every
 * field has a getter and a setter, so a caller can build or edit one without JSON. Keys missing
 * from the JSON leave 0 for id and mosqueId, 0.0 for donations and null for the strings.
 */
package com.valdedex.masjidku.model.campaigndetail;

import com.google.gson.annotations.Expose;

/**
 * Campaign detail. Also read from TinyDB "DetailInfaq", where it was written as
 * campaign.Item; the field names match it. targetDonation is a numeric text.
 */
public class Items {

    @Expose
    private int id;

    @Expose
    private String name;

    @Expose
    private String description;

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

    /**
     * Held as the raw string from the server; nothing here parses or checks its format.
     */
    @Expose
    private String endDate;

    /**
     * Text, unlike the double donations, so comparing the two needs a parse first: "5000000"
     * parsed gives 5000000.0, set against a donations of 1250000.0.
     */
    @Expose
    private String targetDonation;

    /**
     * A double, so a fractional sum survives parsing; 0.0 when the key is absent.
     */
    @Expose
    private double donations;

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

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getTargetDonation() {
        return targetDonation;
    }

    public void setTargetDonation(String targetDonation) {
        this.targetDonation = targetDonation;
    }

    public double getDonations() {
        return donations;
    }

    public void setDonations(double donations) {
        this.donations = donations;
    }

}

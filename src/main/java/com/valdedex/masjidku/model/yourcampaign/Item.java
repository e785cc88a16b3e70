/*
 * Holds one row of the user's donation list as read from JSON through the @Expose fields. Nothing
 * here sets, parses or converts a value; the getters only hand back what was read.
 */
package com.valdedex.masjidku.model.yourcampaign;

import com.google.gson.annotations.Expose;

/**
 * One donation of the user. targetDonation and amount are numeric texts; targetDonation may be
 * null.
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

    /**
     * Stays 0 when the answer lacks this field, as do id and donations.
     */
    @Expose
    private int mosqueId;

    @Expose
    private String imagePath;

    @Expose
    private String endDate;

    @Expose
    private String targetDonation;

    /**
     * Unlike targetDonation and amount, this arrives as a number, so compare it with
     * targetDonation only after parsing that text and checking it for null.
     */
    @Expose
    private double donations;

    @Expose
    private String amount;

    @Expose
    private String trxDate;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public String getEndDate() {
        return endDate;
    }

    public String getTargetDonation() {
        return targetDonation;
    }

    public double getDonations() {
        return donations;
    }

    public String getAmount() {
        return amount;
    }

    public String getTrxDate() {
        return trxDate;
    }

}

/*
 * Read-only Gson bean for one mosque's profile, with bank details beside the descriptive fields.
 * Nothing here checks the strings; a key absent from the JSON leaves null, or 0 for id and
 * followers.
 */
package com.valdedex.masjidku.model.mosquedetail;

import com.google.gson.annotations.Expose;

/**
 * Mosque profile. Shares its field names with mosque.Item, which is stored under the same
 * TinyDB key. donationType "0" means bank transfer.
 */
public class Mosque {

    /**
     * A primitive int here where mosque.Item uses Integer, so a null id read into this class stays
     * 0.
     */
    @Expose
    private int id;

    @Expose
    private String name;

    @Expose
    private String address;

    @Expose
    private String cityName;

    @Expose
    private String phone;

    @Expose
    private String description;

    @Expose
    private String imagePath;

    /**
     * A string, so a check against "0" must use equals, not ==.
     */
    @Expose
    private String donationType;

    @Expose
    private String bankName;

    @Expose
    private String bankAccountNumber;

    @Expose
    private String bankAccountHolder;

    /**
     * 0 when the key is absent.
     */
    @Expose
    private int followers;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPhone() {
        return phone;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getDonationType() {
        return donationType;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public String getBankAccountHolder() {
        return bankAccountHolder;
    }

    public int getFollowers() {
        return followers;
    }

}

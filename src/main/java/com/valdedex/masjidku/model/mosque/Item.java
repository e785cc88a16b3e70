/*
 * Gson bean for one mosque row: every field has a setter, so a row can be built or copied by hand,
 * while only some fields have getters. COMPARE_BY_NAME gives lists of rows a name order. followed
 * and isChecked are exposed like the server fields, so they are written and read with the rest of
 * the row.
 */
package com.valdedex.masjidku.model.mosque;

import com.google.gson.annotations.Expose;

import java.util.Comparator;

/**
 * One mosque row. Stored in TinyDB under "ProfilMasjid"+id and read back as
 * mosquedetail.Mosque (and the other way round), so the shared fields keep the same names. The id
 * is boxed and may be null. followed and isChecked are set on the client.
 */
public class Item {

    /**
     * Boxed, so getId() may return null and unboxing it then throws NullPointerException; compare
     * two ids with equals, since == on Integer objects above 127 is usually false even when the
     * values match.
     */
    @Expose
    private Integer id;

    @Expose
    private String name;

    @Expose
    private String address;

    /**
     * A primitive, so a missing cityId reads as 0 instead of null, unlike id.
     */
    @Expose
    private int cityId;

    @Expose
    private String cityName;

    @Expose
    private String phone;

    @Expose
    private String description;

    @Expose
    private String summary;

    /**
     * Coordinates stay text; a caller must parse them for maths, and a null or non-numeric value
     * makes Double.parseDouble throw.
     */
    @Expose
    private String longitude;

    @Expose
    private String latitude;

    @Expose
    private String imagePath;

    @Expose
    private int adminId;

    @Expose
    private String adminName;

    @Expose
    private String status;

    @Expose
    private String createdAt;

    @Expose
    private String updatedAt;

    /**
     * Text, so a check against "0" must use equals, not ==.
     */
    @Expose
    private String donationType;

    @Expose
    private String bankName;

    @Expose
    private String bankAccountHolder;

    @Expose
    private String bankAccountNumber;

    /**
     * 0 when the key is absent; setFollowers changes the count without a new reply.
     */
    @Expose
    private int followers;

    @Expose
    private boolean followed;

    @Expose
    private boolean isChecked;

    /**
     * Orders mosques by name, ignoring case. A missing name sorts first.
     */
    public static final Comparator<Item> COMPARE_BY_NAME = new Comparator<Item>() {
        @Override
        public int compare(Item one, Item other) {
            // A null name becomes the empty string, so a nameless row sorts before every named one
            // and compareToIgnoreCase never sees null.
            String a = one.name == null ? "" : one.name;
            String b = other.name == null ? "" : other.name;
            // Case is ignored, so "Masjid A" and "masjid a" give 0, and Collections.sort, being
            // stable, keeps them in their input order.
            return a.compareToIgnoreCase(b);
        }
    };

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setDonationType(String donationType) {
        this.donationType = donationType;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankAccountHolder(String bankAccountHolder) {
        this.bankAccountHolder = bankAccountHolder;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public boolean getFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

}

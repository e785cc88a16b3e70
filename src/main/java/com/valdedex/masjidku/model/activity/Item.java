/*
 * Gson maps one activity entry into these fields, and the same names are used when the entry is
 * written to TinyDB. Most fields have setters, so callers can fill in or change an entry before
 * saving it; summary, address, the contact fields, date and viewed can only be read.
 */
package com.valdedex.masjidku.model.activity;

import com.google.gson.annotations.Expose;

/**
 * One activity row. Stored in TinyDB under "DetailKegiatan" and read back as
 * activitydetail.Activitys, so the shared fields keep the same names.
 */
public class Item {

    /**
     * Stays 0 when the JSON has no id, since int fields default to 0.
     */
    @Expose
    private int id;

    @Expose
    private String name;

    @Expose
    private String description;

    /**
     * summary, address, contactPerson, contactNumber, date and selected have no matching field in
     * activitydetail.Activitys, so they are dropped when the stored entry is read back as that
     * class.
     */
    @Expose
    private String summary;

    @Expose
    private String mosqueName;

    /**
     * Stays 0 when absent, like id.
     */
    @Expose
    private int mosqueId;

    @Expose
    private String mosqueAddress;

    @Expose
    private String address;

    @Expose
    private String contactPerson;

    @Expose
    private String contactNumber;

    @Expose
    private String imagePath;

    @Expose
    private String updatedAt;

    /**
     * dateSchedule, date and time are separate strings. This class does not combine or parse them.
     */
    @Expose
    private String dateSchedule;

    @Expose
    private String date;

    @Expose
    private String time;

    @Expose
    private String repeat;

    /**
     * Read-only here; 0 when the reply lacks it.
     */
    @Expose
    private int viewed;

    /**
     * Exposed like the other fields, so a saved entry carries this flag into TinyDB as well.
     */
    @Expose
    private boolean selected;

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

    public String getSummary() {
        return summary;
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

    public String getAddress() {
        return address;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public String getContactNumber() {
        return contactNumber;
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

    public String getDateSchedule() {
        return dateSchedule;
    }

    public void setDateSchedule(String dateSchedule) {
        this.dateSchedule = dateSchedule;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public int getViewed() {
        return viewed;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}

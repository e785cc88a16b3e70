package com.valdedex.masjidku.model.youractivity;

import com.google.gson.annotations.Expose;

/**
 * One activity the user follows. Stored in TinyDB under "DetailKegiatan" and read back as
 * activitydetail.Activitys, so the shared fields keep the same names.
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
    private String address;

    @Expose
    private String contactPerson;

    @Expose
    private String contactNumber;

    @Expose
    private String imagePath;

    @Expose
    private String updatedAt;

    @Expose
    private String dateSchedule;

    @Expose
    private String date;

    @Expose
    private String time;

    @Expose
    private String repeat;

    @Expose
    private int viewed;

    @Expose
    private boolean selected;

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

    public String getDateSchedule() {
        return dateSchedule;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getRepeat() {
        return repeat;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}

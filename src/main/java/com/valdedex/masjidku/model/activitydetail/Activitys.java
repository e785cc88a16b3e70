/*
 * A read-only Gson target for one activity. It has getters but no setters, so its values come only
 * from JSON. JSON fields beyond these twelve are ignored when reading, and missing ones leave ints
 * at 0 and strings null.
 */
package com.valdedex.masjidku.model.activitydetail;

import com.google.gson.annotations.Expose;

/**
 * Activity detail. Also read from TinyDB "DetailKegiatan", where it was written as
 * activity.Item or youractivity.Item; the field names match theirs.
 */
public class Activitys {

    /**
     * Stays 0 when the stored entry has no id.
     */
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
    private String updatedAt;

    @Expose
    private String dateSchedule;

    @Expose
    private String time;

    @Expose
    private String repeat;

    /**
     * Stays 0 when the stored entry lacks it.
     */
    @Expose
    private int viewed;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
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

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getDateSchedule() {
        return dateSchedule;
    }

    public String getTime() {
        return time;
    }

    public String getRepeat() {
        return repeat;
    }

    public int getViewed() {
        return viewed;
    }

}

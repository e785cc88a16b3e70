package com.valdedex.masjidku.model.youractivity;

/**
 * One activity the user follows: the same row as activity.Item. Stored in TinyDB under
 * "DetailKegiatan" and read back as activitydetail.Activitys, so the shared fields keep the same
 * names.
 */
public class Item extends com.valdedex.masjidku.model.activity.Item {
}

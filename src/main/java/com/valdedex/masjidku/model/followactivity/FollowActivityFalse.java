package com.valdedex.masjidku.model.followactivity;

/**
 * Fallback type for the FollowActivity reply, tried when the first parse fails. It adds no field:
 * Gson refuses a subclass that declares "data" again, and FollowActivity has no "data" field,
 * so a reply with any shape of data reads as success and message.
 */
public class FollowActivityFalse extends FollowActivity {

}

package com.valdedex.masjidku.model.unfollowactivity;

/**
 * Fallback type for the UnfollowActivity reply, tried when the first parse fails. It adds no field:
 * Gson refuses a subclass that declares "data" again, and UnfollowActivity has no "data" field,
 * so a reply with any shape of data reads as success and message.
 */
public class UnfollowActivityFalse extends UnfollowActivity {

}

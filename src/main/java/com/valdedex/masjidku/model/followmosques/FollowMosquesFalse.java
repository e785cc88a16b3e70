package com.valdedex.masjidku.model.followmosques;

/**
 * Fallback type for the FollowMosques reply, tried when the first parse fails. It adds no field:
 * Gson refuses a subclass that declares "data" again, and FollowMosques has no "data" field,
 * so a reply with any shape of data reads as success and message.
 */
public class FollowMosquesFalse extends FollowMosques {

}

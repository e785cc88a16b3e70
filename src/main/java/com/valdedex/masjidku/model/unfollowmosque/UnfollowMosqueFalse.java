package com.valdedex.masjidku.model.unfollowmosque;

/**
 * Fallback type for the UnfollowMosque reply, tried when the first parse fails. It adds no field:
 * Gson refuses a subclass that declares "data" again, and UnfollowMosque has no "data" field,
 * so a reply with any shape of data reads as success and message.
 */
public class UnfollowMosqueFalse extends UnfollowMosque {

}

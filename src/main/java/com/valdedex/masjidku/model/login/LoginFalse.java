package com.valdedex.masjidku.model.login;

/**
 * Fallback type for the Login reply, tried when the first parse fails. It adds no field:
 * Gson refuses a subclass that declares "data" again, and Login has no "data" field,
 * so a reply with any shape of data reads as success and message.
 */
public class LoginFalse extends Login {

}

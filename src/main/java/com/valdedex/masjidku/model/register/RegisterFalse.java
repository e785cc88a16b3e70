package com.valdedex.masjidku.model.register;

/**
 * Fallback type for the Register reply, tried when the first parse fails. It adds no field:
 * Gson refuses a subclass that declares "data" again, and Register has no "data" field,
 * so a reply with any shape of data reads as success and message.
 */
public class RegisterFalse extends Register {

}

package com.valdedex.masjidku.model.sendreport;

/**
 * Fallback type for the SendReport reply, tried when the first parse fails. It adds no field:
 * Gson refuses a subclass that declares "data" again, and SendReport has no "data" field,
 * so a reply with any shape of data reads as success and message.
 */
public class SendReportFalse extends SendReport {

}

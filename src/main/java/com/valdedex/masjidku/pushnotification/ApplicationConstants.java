/*
 * Shared string constants for push messaging: the sender id and key, TinyDB key names, server
 * endpoints for login, logout, register and unregister, and the extra keys read from incoming
 * messages.
 */
package com.valdedex.masjidku.pushnotification;

public interface ApplicationConstants {

    // Google project id
    String GOOGLE_PROJ_ID = "YOUR_GCM_SENDER_ID";

    String REG_ID = "regId";

    String KEY = "YOUR_SECRET_KEY";

    String USER_DETAILS = "user_details";

    String EMAIL_USER = "email_user";

    String NOTIFICATION = "notification_status";

    String APP_SERVER_URL_LOGIN = "http://push.example/push_notification.php?login=true";

    String APP_SERVER_URL_LOGOUT = "http://push.example/push_notification.php?logout=true";

    String APP_SERVER_URL_REGISTER = "http://192.168.1.77/gcm/gcm.php?RegisterId=true";

    String APP_SERVER_URL_UNREGISTER = "http://192.168.1.77/gcm/gcm.php?UnRegisterId=true";

    /**
     * GCMNotificationIntentService reads the message text, entity id and domain under these keys.
     */
    String MSG_KEY = "message";

    String ENTITYID_KEY = "entity_id";

    String DOMAIN_KEY = "domain";

}

/*
 * Handles incoming Google Cloud Messaging intents on a worker thread and turns each into one
 * shared status-bar notification. onHandleIntent picks a text by message type, calls
 * sendNotification, then releases the wake lock held through GcmBroadcastReceiver.
 * sendNotification appends each message to the static messages list and bumps the static count,
 * both of which last as long as the process. It then posts a notification listing all messages and
 * sets the launcher badge, but only when TinyDB says the user is logged in.
 */
package com.valdedex.masjidku.pushnotification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valdedex.masjidku.MenuSampingActivity;
import com.valdedex.masjidku.R;
import com.valdedex.masjidku.database.TinyDB;
import com.valdedex.masjidku.shortcutbadger.ShortcutBadgeException;
import com.valdedex.masjidku.shortcutbadger.ShortcutBadger;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;

public class GCMNotificationIntentService extends IntentService {

    NotificationCompat.Builder builder;

    MenuSampingActivity menuSampingFragActivity;

    Context context;

    TinyDB tinyDB;

    /**
     * A fixed id, so each post replaces the earlier notification instead of adding a new one.
     */
    public static final int notifyID = 9001;

    /**
     * Raised once for every message that reaches the builder step, whether or not it is shown. It
     * feeds both the title and the badge.
     */
    public static int count = 0;

    /**
     * Holds every message text handled so far. Entries are only added, so the expanded view lists
     * all of them.
     */
    public static ArrayList<String> messages = new ArrayList<String>();

    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                sendNotification("Send error: " + extras.toString(), "", "");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotification("Deleted messages on server: "
                        + extras.toString(), "", "");

                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {

                // String concatenation turns a missing extra into the text "null". A message
                // without a domain therefore matches no branch in sendNotification and uses
                // request code 0.
                sendNotification("" + extras.get(ApplicationConstants.MSG_KEY), "" + extras.get(ApplicationConstants.ENTITYID_KEY), "" + extras.get(ApplicationConstants.DOMAIN_KEY));
                Log.d("domain", "" + extras.get(ApplicationConstants.DOMAIN_KEY));
                Log.d("domain", "" + extras.get(ApplicationConstants.ENTITYID_KEY));
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, String entityid, String domain) {

        try {
            // tipe becomes the PendingIntent request code: a domain digit followed by the entity
            // id. For example, domain "activities" with entity id "45" gives "245". Any other
            // domain keeps "0", which includes the error and deleted cases that pass no domain.
            String tipe = "0";
            if (domain.equals("articles")) {
                tipe = "1" + entityid;
            } else if (domain.equals("activities")) {
                tipe = "2" + entityid;
            } else if (domain.equals("campaigns")) {
                tipe = "3" + entityid;
            }

            context = getApplicationContext();
            tinyDB = new TinyDB(context);
            Intent resultIntent = new Intent(context, MenuSampingActivity.class);
            resultIntent.putExtra("notification", true);
            // Different request codes give distinct PendingIntents, and FLAG_UPDATE_CURRENT
            // replaces the extras of a matching one. A non-numeric entity id, or one too large for
            // an int, makes parseInt throw here. The outer catch only logs that, so nothing is
            // queued or posted.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                    Integer.parseInt(tipe),
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            messages.add(msg);
            NotificationManager mNotificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context);
            //Setting Title to notifications
            count = count + 1;

            Log.d("jumlahNotif", count + " Pemberitahuan");
            // A count of 3 gives the title "3 Pemberitahuan"; the first message gets the plain
            // title.
            if (count > 1) {
                mNotifyBuilder.setContentTitle(count + " Pemberitahuan");
            } else {
                mNotifyBuilder.setContentTitle("Pemberitahuan");
            }
            // The expanded text shows the whole messages list, not just the current message.
            mNotifyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(setMessage(messages)));
            //Notification with Icon
            mNotifyBuilder.setSmallIcon(getNotificationIcon());
            //Setting the time of Arrival
            mNotifyBuilder.setWhen(System.currentTimeMillis());
            //Notification text
            mNotifyBuilder.setContentText(msg);
            //Notification Action on Click
            mNotifyBuilder.setContentIntent(resultPendingIntent);
            //Setting Lights, Sound and Vibrator
            int defaults = 0;
            // Lights, vibration and sound defaults are combined into one bit mask.
            defaults = defaults | Notification.DEFAULT_LIGHTS;
            defaults = defaults | Notification.DEFAULT_VIBRATE;
            defaults = defaults | Notification.DEFAULT_SOUND;

            mNotifyBuilder.setDefaults(defaults);
            mNotifyBuilder.setAutoCancel(true);

            Log.d("isGetNotification", tinyDB.getInt("getPushNotification") + " - isLogin " + tinyDB.getBoolean("login"));
            // Both the notification and the badge need the login flag. Showing the notification
            // also needs getPushNotification equal to 1, while the badge is set for any logged-in
            // user.
            if (tinyDB.getBoolean("login")) {
                if (tinyDB.getInt("getPushNotification") == 1) {
                    mNotificationManager.notify(notifyID, mNotifyBuilder.build());
                }

                // Any exception from the badge call other than ShortcutBadgeException is swallowed
                // without logging.
                try {
                    tinyDB.putInt("badge_count", count);
                    ShortcutBadger.setBadge(context, count);
                } catch (ShortcutBadgeException e) {
                    e.printStackTrace();
                    Log.d("error message", e.getMessage() + "");
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            Log.e("errorMessage", e.getMessage());
        }
    }

    private int getNotificationIcon() {
        // Lollipop and later get the silhouette icon; older versions get the full app icon.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_silhouette : R.drawable.app_icon_new;
    }

    /**
     * Joins the messages with line breaks and puts "#" before each one. For example, ["a", "b"]
     * gives "#a\n#b", and an empty list gives just "#".
     */
    public String setMessage(ArrayList<String> message) {
        String result = "#";


        for (int i = 0; i < message.size(); i++) {
            if (i != message.size() - 1)
                result = result + message.get(i) + "\n#";
            else
                result = result + message.get(i);
        }
        return result;
    }
}

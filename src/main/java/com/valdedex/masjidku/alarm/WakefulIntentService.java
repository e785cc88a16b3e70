package com.valdedex.masjidku.alarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService whose work runs under a wake lock. A receiver takes the lock with
 * acquireStaticLock before starting the service; it is let go once the service has handled
 * every queued intent and stops.
 */
public abstract class WakefulIntentService extends IntentService {

    private static final String LOCK_NAME = "com.valdedex.masjidku.alarm.WakefulIntentService";
    private static PowerManager.WakeLock lockStatic = null;

    public WakefulIntentService(String name) {
        super(name);
    }

    public static void acquireStaticLock(Context context) {
        getLock(context).acquire();
    }

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager manager = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            lockStatic = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
            lockStatic.setReferenceCounted(false);
        }
        return lockStatic;
    }

    /** Subclasses do their work after calling this. */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PowerManager.WakeLock lock = getLock(this);
        if (lock.isHeld()) lock.release();
    }
}

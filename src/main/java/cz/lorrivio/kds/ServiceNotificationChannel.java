package cz.lorrivio.kds;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** Builds the notification channel that KdsService posts its ongoing notification to. */
public final class ServiceNotificationChannel {

    /** Low importance: the notification stays in the shade without sound or a heads-up. */
    public static int importance() {
        return NotificationManager.IMPORTANCE_LOW;
    }

    public static NotificationChannel create() {
        return new NotificationChannel("kds_beh", "Běh displeje kuchyně", importance());
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }
}

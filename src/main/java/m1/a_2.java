package m1;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** Builds the notification channel that KdsService posts its ongoing notification to. */
public final class a_2 {

    /** Low importance: the notification stays in the shade without sound or a heads-up. */
    public static int l() {
        return NotificationManager.IMPORTANCE_LOW;
    }

    public static NotificationChannel b() {
        return new NotificationChannel("kds_beh", "Běh displeje kuchyně", l());
    }

    public static void h(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void m(NotificationChannel channel) {
        channel.enableVibration(false);
    }
}

package k;

import android.app.Notification;

/**
 * Stand-in for AndroidX core's NotificationCompatBuilder.Api31Impl (internal to its AAR):
 * the Notification.Builder API 31 calls that KdsService makes through it.
 */
public final class j_2 {
    public static void b(Notification.Builder builder, int behavior) {
        builder.setForegroundServiceBehavior(behavior);
    }
}

package k;

import android.app.Notification;

/**
 * Stand-in for AndroidX core's NotificationCompatBuilder.Api24Impl (internal to its AAR):
 * the Notification.Builder API 24 calls that KdsService makes through it.
 */
public final class g_2 {
    public static void e(Notification.Builder builder, CharSequence[] remoteInputHistory) {
        builder.setRemoteInputHistory(remoteInputHistory);
    }
}

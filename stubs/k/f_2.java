package k;

import android.app.Notification;
import android.graphics.drawable.Icon;

/**
 * Stand-in for AndroidX core's NotificationCompatBuilder.Api23Impl (internal to its AAR):
 * the Notification.Builder API 23 calls that KdsService makes through it.
 */
public final class f_2 {
    public static void b(Notification.Builder builder, Icon largeIcon) {
        builder.setLargeIcon(largeIcon);
    }
}

package k;

import android.app.Notification;

/**
 * Stand-in for AndroidX core's NotificationCompatBuilder.Api29Impl (internal to its AAR):
 * the Notification.Builder API 29 calls that KdsService makes through it.
 */
public final class i_2 {
    public static void a(Notification.Builder builder, boolean allow) {
        builder.setAllowSystemGeneratedContextualActions(allow);
    }

    public static void b(Notification.Builder builder, Notification.BubbleMetadata bubbleMetadata) {
        builder.setBubbleMetadata(bubbleMetadata);
    }
}

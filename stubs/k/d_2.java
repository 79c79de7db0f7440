package k;

import android.app.Notification;

/**
 * Stand-in for AndroidX core's NotificationCompatBuilder.Api20Impl (internal to its AAR):
 * the Notification.Builder API 20 calls that KdsService makes through it.
 */
public final class d_2 {
    public static void g(Notification.Builder builder, String group) {
        builder.setGroup(group);
    }

    public static void h(Notification.Builder builder, boolean groupSummary) {
        builder.setGroupSummary(groupSummary);
    }

    public static void i(Notification.Builder builder, boolean localOnly) {
        builder.setLocalOnly(localOnly);
    }

    public static void j(Notification.Builder builder, String sortKey) {
        builder.setSortKey(sortKey);
    }
}

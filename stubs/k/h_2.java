/*
 * Creates an API 26 Notification.Builder for a channel, and forwards the other arguments unchanged
 * to single builder setters.
 */
package k;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for AndroidX core's NotificationCompatBuilder.Api26Impl (internal to its AAR):
 * the Notification.Builder API 26 calls that KdsService makes through it.
 */
public final class h_2 {
    public static Notification.Builder a(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static void b(Notification.Builder builder, int badgeIconType) {
        builder.setBadgeIconType(badgeIconType);
    }

    public static void d(Notification.Builder builder, int groupAlertBehavior) {
        builder.setGroupAlertBehavior(groupAlertBehavior);
    }

    public static void e(Notification.Builder builder, CharSequence settingsText) {
        builder.setSettingsText(settingsText);
    }

    public static void f(Notification.Builder builder, String shortcutId) {
        builder.setShortcutId(shortcutId);
    }

    public static void g(Notification.Builder builder, long timeoutAfter) {
        builder.setTimeoutAfter(timeoutAfter);
    }
}

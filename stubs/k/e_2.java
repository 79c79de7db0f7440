/*
 * Static helpers that each pass their arguments straight to one API 21 Notification.Builder
 * method, as the AndroidX helpers do.
 */
package k;

import android.app.Notification;
import android.media.AudioAttributes;
import android.net.Uri;

/**
 * Stand-in for AndroidX core's NotificationCompatBuilder.Api21Impl (internal to its AAR):
 * the Notification.Builder API 21 calls that KdsService makes through it.
 */
public final class e_2 {
    public static void a(Notification.Builder builder, String person) {
        builder.addPerson(person);
    }

    public static void b(Notification.Builder builder, String category) {
        builder.setCategory(category);
    }

    public static void c(Notification.Builder builder, int color) {
        builder.setColor(color);
    }

    public static void d(Notification.Builder builder, Notification publicVersion) {
        builder.setPublicVersion(publicVersion);
    }

    public static void e(Notification.Builder builder, Uri sound, AudioAttributes audioAttributes) {
        builder.setSound(sound, audioAttributes);
    }

    public static void f(Notification.Builder builder, int visibility) {
        builder.setVisibility(visibility);
    }
}

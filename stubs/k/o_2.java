package k;

import android.app.Notification;
import android.app.Service;

/**
 * Stand-in for AndroidX core's ServiceCompat.Api34Impl (internal to its AAR):
 * the Service API 34 calls that KdsService makes through it.
 */
public final class o_2 {
    public static void a(Service service, int id, Notification notification, int type) {
        service.startForeground(id, notification, type);
    }
}

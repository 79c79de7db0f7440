package k;

import android.app.Service;

/**
 * Stand-in for AndroidX core's ServiceCompat.Api24Impl (internal to its AAR):
 * the Service API 24 calls that KdsService makes through it.
 */
public final class m_2 {
    public static void a(Service service, int flags) {
        service.stopForeground(flags);
    }
}

package app.bridge;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import compat.PermissionCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import plugin.MethodResult;
import util.IntentUtils;

/**
 * Asks the visible activity for runtime permissions and answers each request's result once the user
 * has answered: 9102 with whether notifications are allowed, any other code with whether no
 * Bluetooth permission is missing.
 */
public final class PermissionRequester {
    public final Context context;
    public final Map<Integer, MethodResult> pendingRequests = new LinkedHashMap<>();
    /** elapsedRealtime of each request, by request code. */
    public final Map<Integer, Long> requestTimes = new LinkedHashMap<>();

    public PermissionRequester(Context context) {
        this.context = context;
    }

    public boolean notificationsAllowed() {
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .areNotificationsEnabled();
    }

    /** The Bluetooth runtime permissions not granted; there are none below API 31. */
    public List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 31) {
            for (String permission : new String[]{
                    "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"}) {
                if (PermissionCompat.check(context, permission) != 0) missing.add(permission);
            }
        }
        return missing;
    }

    /** Asks the current activity; answers at once when there is nothing to ask or no activity. */
    public void request(int code, List<String> permissions, MethodResult result) {
        pendingRequests.put(code, result);
        requestTimes.put(code, SystemClock.elapsedRealtime());
        WeakReference<Activity> reference = IntentUtils.currentActivity;
        Activity activity = reference == null ? null : reference.get();
        if (permissions.isEmpty() || activity == null) {
            finishRequest(code);
        } else {
            activity.requestPermissions(permissions.toArray(new String[0]), code);
        }
    }

    public void finishRequest(int code) {
        requestTimes.remove(code);
        MethodResult result = pendingRequests.remove(code);
        if (result != null) {
            result.success(code == 9102 ? notificationsAllowed() : missingPermissions().isEmpty());
        }
    }
}

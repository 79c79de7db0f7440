package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import cz.lorrivio.kds.KdsService;

import java.lang.ref.WeakReference;

public final class IntentUtils {

    /** The visible activity; MainActivity sets it and clears it. */
    public static volatile WeakReference<Activity> currentActivity;

    /** Starts KdsService, as a foreground service from API 26; answers whether the system took it. */
    public static boolean startService(Context context) {
        Intent intent = new Intent(context, KdsService.class);
        try {
            return (Build.VERSION.SDK_INT >= 26
                    ? context.startForegroundService(intent)
                    : context.startService(intent)) != null;
        } catch (RuntimeException e) {
            // The system refuses a start from the background with an IllegalStateException.
            Log.w("IntentUtils", "Službu KDS nelze spustit", e);
            return false;
        }
    }

    /**
     * Starts the activity only when one resolves, as a new task from a context that is not an
     * Activity; answers whether it started.
     */
    public static boolean startIfResolvable(Context context, Intent intent) {
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            return false;
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}

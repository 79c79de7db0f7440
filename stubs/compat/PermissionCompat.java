package compat;

import android.content.Context;
import android.os.Process;

/** Stand-in for AndroidX core's ContextCompat.checkSelfPermission: the context's permission check. */
public final class PermissionCompat {
    public static int check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}

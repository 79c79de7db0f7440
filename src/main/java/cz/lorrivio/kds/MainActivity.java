/*
 * Keeps IntentUtils.currentActivity pointing at the live activity through a weak reference and
 * passes permission results to the shared PermissionRequester from PluginHolder. onCreate and
 * onResume set the reference. onDestroy clears it only if it still points here, then finishes
 * every pending permission request. A permission result may open the app's notification settings
 * before its request is finished.
 */
package cz.lorrivio.kds;

import app.bridge.FlutterActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import app.bridge.PermissionRequester;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;

import util.IntentUtils;

import kotlin.collections.CollectionsKt;

import app.bluetooth.printer.PluginHolder;

public final class MainActivity extends FlutterActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        // Set before super.onCreate, so the reference exists during startup.
        IntentUtils.currentActivity = new WeakReference(this);
        super.onCreate(bundle);
    }

    @Override
    public final void onDestroy() {
        Reference reference = IntentUtils.currentActivity;
        // The identity check keeps this from clearing a reference that a newer instance has set.
        if ((reference == null ? null : (Activity) reference.get()) == this) {
            IntentUtils.currentActivity = null;
        }
        PermissionRequester permissionRequester = PluginHolder.requester();
        // The loop walks a copy of the keys, so it is unaffected if finishRequest changes the map.
        Iterator it = CollectionsKt.toList(((LinkedHashMap) permissionRequester.pendingRequests).keySet()).iterator();
        while (it.hasNext()) {
            permissionRequester.finishRequest(((Number) it.next()).intValue());
        }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        strArr.getClass();
        iArr.getClass();
        super.onRequestPermissionsResult(i, strArr, iArr);
        PermissionRequester permissionRequester = PluginHolder.requester();
        // Applies only to request code 9102, and only while notifications are still not allowed.
        if (i == 9102 && !permissionRequester.notificationsAllowed()) {
            Long l = (Long) ((LinkedHashMap) permissionRequester.requestTimes).get(i);
            long longValue = l != null ? l.longValue() : 0L;
            // odpověď přišla do 600 ms po žádosti: otevřít nastavení notifikací aplikace
            if (SystemClock.elapsedRealtime() - longValue < 600) {
                Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                Context context = (Context) permissionRequester.context;
                Intent intent2 = intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                intent2.getClass();
                IntentUtils.startIfResolvable(context, intent2);
            }
        }
        // Every result finishes its request, whichever branch ran.
        permissionRequester.finishRequest(i);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resuming points the reference back at this instance.
        IntentUtils.currentActivity = new WeakReference(this);
    }
}

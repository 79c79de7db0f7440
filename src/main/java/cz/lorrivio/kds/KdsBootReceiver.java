/*
 * Starts the order-receiving service after a boot or app update broadcast, but only when shared
 * preferences show the device is paired. onReceive drops any action outside bootActions, then
 * accepts a non-empty flutter.app_key; failing that, it scans the values stored under appIds for
 * an entry matching filter. If neither check passes, it logs and returns without starting
 * anything.
 */
package cz.lorrivio.kds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.text.Regex;

import util.IntentUtils;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

/**
 * Po startu zařízení nebo po aktualizaci aplikace spustí {@link KdsService},
 * ale jen když je zařízení spárované.
 */
public final class KdsBootReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "KdsBootReceiver";

    private static final String PREFS_NAME = "FlutterSharedPreferences";
    /**
     * Keys are checked in list order, and the first value that matches stops the scan.
     */
    public static final List<String> appIds = CollectionsKt.listOf(new String[]{"flutter.lorrivio-api:lorrivio-kds@dev", "flutter.lorrivio-api:lorrivio-kds@ostra"});
    /**
     * Matches a quoted app_key pair with a non-empty value, for example "app_key":"abc" inside a
     * longer JSON string; "app_key":"" does not match, because the class needs at least one
     * character.
     */
    public static final Regex filter = new Regex("\"app_key\":\"[^\"]+\"");

    /**
     * Two vendor quick-boot actions sit beside the platform ones; any other action makes onReceive
     * return at once.
     */
    public static final Set bootActions = SetsKt.setOf(new String[]{
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            "android.intent.action.QUICKBOOT_POWERON",
            "com.htc.intent.action.QUICKBOOT_POWERON",
    });

    @Override
    public final void onReceive(Context context, Intent intent) {
        // These getClass calls act as null checks: a null context or intent throws
        // NullPointerException here.
        context.getClass();
        intent.getClass();
        Collection actions = bootActions;
        String action = intent.getAction();
        actions.getClass();
        // An intent with no action gives null, which is not in the set, so it returns too.
        if (!actions.contains(action)) return;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String appKey = prefs.getString("flutter.app_key", null);
        // An empty stored key counts the same as a missing one.
        boolean mayStart = appKey != null && appKey.length() != 0;

        if (!mayStart) {
            // bez app_key stačí, když hodnota některého z uložených klíčů odpovídá vzoru
            List appIds2 = appIds;
            if (!appIds2.isEmpty()) {
                Iterator iterator = appIds2.iterator();
                while (iterator.hasNext()) {
                    String value = prefs.getString((String) iterator.next(), null);
                    if (value != null) {
                        Regex filter2 = filter;
                        filter2.getClass();
                        // containsMatchIn looks anywhere in the value, so other fields around the
                        // app_key pair do not stop a match.
                        if (filter2.containsMatchIn(value)) {
                            mayStart = true;
                            break;
                        }
                    }
                }
            }
            if (!mayStart) {
                Log.i(LOG_TAG, intent.getAction() + ": zařízení není spárované, služba se nespouští");
                return;
            }
        }

        Log.i(LOG_TAG, intent.getAction() + ": spouštím příjem objednávek");
        // Reached when app_key is set or a stored value matched.
        IntentUtils.startService(context);
    }
}

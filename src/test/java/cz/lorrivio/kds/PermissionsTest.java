/*
 * Checks the runtime permission flows that Dart starts over the service and call bridge channels.
 * These are the notification permission, with a fallback to the app's notification settings, and
 * the Bluetooth connect and scan permissions. A request that needs the user leaves Dart's reply
 * open. The reply is completed when the answer comes back as an activity result, or false when the
 * activity is destroyed first.
 */
package cz.lorrivio.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowSystemClock;

import util.IntentUtils;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private static final String SERVICE = "cz.lorrivio.kds/service";
    private static final String BRIDGE = "cz.lorrivio.kds/call_bridge";
    private static final String NOTIFY = "android.permission.POST_NOTIFICATIONS";
    private static final String CONNECT = "android.permission.BLUETOOTH_CONNECT";
    private static final String SCAN = "android.permission.BLUETOOTH_SCAN";
    private final Application app = RuntimeEnvironment.getApplication();
    private DartSide dart;

    @Before
    public void setUp() {
        // Makes the app notification settings action resolve to an activity, so a test can see
        // that screen started.
        Intent settings = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = shadowOf(app.getPackageManager())
                .addActivityIfNotPresent(new ComponentName("com.android.settings", "Notifications"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(settings, info);
        dart = new DartSide();
    }

    private void notificationsEnabled(boolean enabled) {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(enabled);
    }

    /** The user's answer to the activity's last permission request, as the system delivers it. */
    private void answer(int code, boolean granted) {
        // The request code tells which flow asked: the tests use 9102 for notifications and 9101
        // for Bluetooth.
        PermissionsRequest request = shadowOf(dart.activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        // Granting before delivering the result makes later permission checks agree with the
        // user's answer.
        if (granted) shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        // 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED.
        Arrays.fill(results, granted ? 0 : -1);
        // The answer arrives as the result of the permission activity that the request started,
        // which getNextStartedActivity returns.
        shadowOf(dart.activity).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void notificationsAreRequestedAndAnsweredWhenTheUserAnswers() {
        // Notifications start enabled, so the request answers true at once without asking.
        assertEquals(true, dart.call(SERVICE, "notificationsAllowed", null).value);
        assertEquals(true, dart.call(SERVICE, "requestNotifications", null).value);
        notificationsEnabled(false);
        assertEquals(false, dart.call(SERVICE, "notificationsAllowed", null).value);
        // send returns before the reply, which stays open until the user answers.
        DartSide.Reply reply = dart.send(SERVICE, "requestNotifications", null);
        assertFalse(reply.answered);
        notificationsEnabled(true);
        // Time passes as it would while the dialog is shown.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        answer(9102, true);
        assertEquals(true, reply.value);
    }

    @Test
    public void notificationSettingsOpenWhenThereIsNothingToAskOrTheDenialWasQuick() {
        notificationsEnabled(false);
        DartSide.Reply slow = dart.send(SERVICE, "requestNotifications", null);
        // A denial 700 ms after the request counts as the user's choice, so no settings screen
        // opens.
        ShadowSystemClock.advanceBy(Duration.ofMillis(700));
        answer(9102, false);
        assertEquals(false, slow.value);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With no time passing, the denial counts as quick, and the app's notification settings
        // open.
        DartSide.Reply quick = dart.send(SERVICE, "requestNotifications", null);
        answer(9102, false);
        assertEquals(false, quick.value);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        // The permission is granted but notifications are still off: there is nothing to ask, so
        // the settings open at once and the answer is false.
        shadowOf(app).grantPermissions(NOTIFY);
        assertEquals(false, dart.call(SERVICE, "requestNotifications", null).value);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void bluetoothPermissionsAreListedAndRequested() {
        // Both Bluetooth permissions start missing, listed connect then scan.
        assertEquals(List.of(CONNECT, SCAN), dart.call(BRIDGE, "missingPermissions", null).value);
        DartSide.Reply reply = dart.send(BRIDGE, "requestPermissions", null);
        assertFalse(reply.answered);
        answer(9101, true);
        assertEquals(true, reply.value);
        assertEquals(List.of(), dart.call(BRIDGE, "missingPermissions", null).value);
        // nothing missing: answered at once
        assertEquals(true, dart.call(BRIDGE, "requestPermissions", null).value);
    }

    @Test
    public void destroyingTheActivityAnswersEveryPendingRequest() {
        // IntentUtils.currentActivity refers to the live activity. After destroy the field itself
        // is null, not just its referent.
        assertSame(dart.activity, IntentUtils.currentActivity.get());
        DartSide.Reply reply = dart.send(BRIDGE, "requestPermissions", null);
        // Destroying the activity while a request is open must answer it false, so Dart is not
        // left waiting.
        dart.controller.pause().stop().destroy();
        assertEquals(false, reply.value);
        assertNull(IntentUtils.currentActivity);
    }
}

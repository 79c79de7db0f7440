/*
 * Checks how the order-intake service is started and kept alive. The boot receiver starts
 * KdsService only for one of the expected actions and only when an app key is stored. The service
 * runs in the foreground on a low-importance channel and holds a CPU wake lock and a low-latency
 * Wi-Fi lock, and releases both on destroy. The service channel lets Dart start it, stop it and
 * ask whether it runs.
 */
package cz.lorrivio.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class OrderIntakeTest {
    /**
     * Method channel through which Dart controls the service.
     */
    private static final String SERVICE = "cz.lorrivio.kds/service";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores the pairing values, broadcasts the action and answers the service it started. */
    private Intent boot(String action, String appKey, String storedValue) {
        // The file name and the flutter. prefix are where Flutter's shared_preferences plugin
        // keeps values, so the receiver reads them as Dart saved them. commit writes
        // synchronously, so the values are in place before the broadcast.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putString("flutter.app_key", appKey)
                .putString("flutter.lorrivio-api:lorrivio-kds@ostra", storedValue)
                .commit();
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        // The broadcast is delivered only when the main looper runs, so idling it runs the
        // receiver before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing was started. Each call takes the intent it returns, so a later call
        // sees only newer starts.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsTheServiceOnAPairedDevice() {
        Intent started = boot(Intent.ACTION_BOOT_COMPLETED, "key", null);
        assertEquals(KdsService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bootNeedsAppKeyOrAStoredValueWithOne() {
        // An empty app key is made up for by an app_key inside the stored JSON value; here this
        // goes with the HTC quick-boot action.
        assertTrue(boot("com.htc.intent.action.QUICKBOOT_POWERON", "", "{\"app_key\":\"k1\"}") != null);
        // An empty key in both places starts nothing.
        assertNull(boot(Intent.ACTION_MY_PACKAGE_REPLACED, "", "{\"app_key\":\"\"}"));
        assertNull(boot(Intent.ACTION_BOOT_COMPLETED, null, null));
        // an action outside the four starts nothing, even on a paired device
        new KdsBootReceiver().onReceive(app, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serviceRunsInTheForegroundWithItsLocksUntilDestroyed() {
        // create runs onCreate without onStartCommand, so the foreground state and the locks
        // checked below are set up in onCreate.
        ServiceController<KdsService> controller = Robolectric.buildService(KdsService.class).create();
        KdsService service = controller.get();
        // running and foreground are static flags, read without a service instance.
        assertTrue(KdsService.running && KdsService.foreground);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("kds_beh", notification.getChannelId());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("kds_beh").getImportance());
        assertEquals(R.mipmap.ic_launcher_foreground, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Kept in locals so the same lock objects can be checked after destroy.
        PowerManager.WakeLock cpu = service.cpuWakeLock;
        WifiManager.WifiLock lowLatency = service.wifiScreenLock;
        // from API 34 only the low-latency Wi-Fi lock is taken
        assertTrue(cpu.isHeld() && lowLatency.isHeld() && service.wifiLock == null);
        // START_STICKY asks the system to recreate the service after it is killed, and a null
        // intent, as such a restart delivers, is accepted.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));

        controller.destroy();
        // Destroy must release both locks and clear both flags.
        assertFalse(cpu.isHeld() || lowLatency.isHeld() || KdsService.running || KdsService.foreground);
        assertTrue(shadowOf(service).isForegroundStopped() && shadowOf(service).getNotificationShouldRemoved());
    }

    @Test
    public void serviceChannelStartsStopsAndReports() {
        DartSide dart = new DartSide();
        assertEquals(true, dart.call(SERVICE, "start", null).value);
        Intent started = shadowOf(app).getNextStartedService();
        // start only asks the system to start the service, so isRunning stays false until the
        // service is created from the started intent.
        assertEquals(false, dart.call(SERVICE, "isRunning", null).value);
        ServiceController<KdsService> controller = Robolectric.buildService(KdsService.class, started).create();
        assertEquals(true, dart.call(SERVICE, "isRunning", null).value);
        assertEquals(true, dart.call(SERVICE, "stop", null).value);
        // The stop is only recorded, so onDestroy is run by the controller on the next line.
        assertEquals(KdsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        // A method the channel does not know answers not implemented.
        assertTrue(dart.call(SERVICE, "restart", null).notImplemented);
    }
}

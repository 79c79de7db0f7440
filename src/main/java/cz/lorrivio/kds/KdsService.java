/*
 * Runs as a foreground service with an ongoing notification and holds a partial CPU wake lock plus
 * one or two WiFi locks for as long as it lives. onCreate sets running, enters the foreground,
 * takes each lock once and hands the service to PluginHolder. onStartCommand posts the foreground
 * notification again on every start. onDestroy clears both flags and releases whichever locks are
 * held. The static flags are volatile so that other threads see their current values; foreground
 * records whether the latest attempt to enter the foreground succeeded.
 */
package cz.lorrivio.kds;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import h.c_2;

import java.util.ArrayList;
import java.util.Iterator;

import k.d_2;
import k.e_2;
import k.f_2;
import k.g_2;
import k.h_2;
import k.i_2;
import k.j_2;
import k.m_2;
import k.n_2;
import k.o_2;

import app.bluetooth.printer.PluginHolder;

/**
 * Služba v popředí s trvalou notifikací; drží zámky CPU a WiFi, aby příjem objednávek
 * běžel i na pozadí.
 */
public final class KdsService extends Service {

    private static final String LOG_TAG = "KdsService";

    private static final String CHANNEL_ID = "kds_beh";
    /**
     * Every startForeground call uses this same id, so repeated calls update one notification
     * instead of adding more.
     */
    private static final int NOTIFICATION_ID = 4101;

    /** Běží služba? */
    public static volatile boolean running;
    /** Podařilo se přejít do popředí? */
    public static volatile boolean foreground;

    /** Drží procesor v běhu. */
    public PowerManager.WakeLock cpuWakeLock;
    public WifiManager.WifiLock wifiLock;
    /** WiFi zámek v režimu nízké latence (Android 10+). */
    public WifiManager.WifiLock wifiScreenLock;

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it can only be started.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        running = true;

        // The foreground notification is posted before any lock work; onStartCommand posts it
        // again, so a fresh start goes through this twice with the same id.
        startForegroundNotification();

        // The null checks stop a second lock being taken if a field is already set.
        if (cpuWakeLock == null) {
            Object systemService = getSystemService("power");
            systemService.getClass();
            PowerManager powerManager = (PowerManager) systemService;
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "GastrodemoKDS:sluzba");
            // With reference counting off, a single release frees the lock however many times it
            // was acquired, which is what onDestroy relies on.
            wakeLock.setReferenceCounted(false);
            // It is acquired with no timeout, so it stays held until onDestroy.
            wakeLock.acquire();
            cpuWakeLock = wakeLock;
        }

        Object systemService2 = getApplicationContext().getSystemService("wifi");
        systemService2.getClass();
        WifiManager wifiManager = (WifiManager) systemService2;
        // Worked by version: on API 29–33 both WiFi locks are held, on 34+ only the low-latency
        // one, and below 29 only the high-performance one.
        if (wifiLock == null && Build.VERSION.SDK_INT < 34) {
            WifiManager.WifiLock wifiLock2 = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                    "GastrodemoKDS:wifi");
            wifiLock2.setReferenceCounted(false);
            wifiLock2.acquire();
            wifiLock = wifiLock2;
        }

        if (wifiScreenLock == null && Build.VERSION.SDK_INT >= 29) {
            // režim nízké latence (Android 10+)
            WifiManager.WifiLock wifiScreenLock2 = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY,
                    "GastrodemoKDS:wifi_obrazovka");
            wifiScreenLock2.setReferenceCounted(false);
            wifiScreenLock2.acquire();
            wifiScreenLock = wifiScreenLock2;
        }

        // Runs after all locks are taken.
        PluginHolder.onServiceCreated(this);
        Log.i(LOG_TAG, "Služba KDS běží");
    }

    @Override
    public final void onDestroy() {
        // The flags are cleared before the locks are released.
        running = false;
        foreground = false;
        PowerManager.WakeLock wakeLock = cpuWakeLock;
        // Each lock is released only while held, and its field is then nulled, so a repeated
        // onDestroy finds nothing to release.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        cpuWakeLock = null;
        WifiManager.WifiLock wifiLock2 = wifiLock;
        if (wifiLock2 != null && wifiLock2.isHeld()) {
            wifiLock2.release();
        }
        wifiLock = null;
        WifiManager.WifiLock wifiScreenLock2 = wifiScreenLock;
        if (wifiScreenLock2 != null && wifiScreenLock2.isHeld()) {
            wifiScreenLock2.release();
        }
        wifiScreenLock = null;
        m_2.a(this, 1);  // notifikaci zrušit
        Log.i(LOG_TAG, "Služba KDS zastavena");
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // po ukončení systémem se služba znovu spustí
        startForegroundNotification();
        // The incoming intent is never read, so a sticky restart that brings a null intent does no
        // harm.
        return START_STICKY;
    }

    /**
     * Builds the ongoing notification and moves the service into the foreground. If that fails, it
     * logs a warning and sets foreground to false; the service itself keeps running.
     */
    public final void startForegroundNotification() {
        Object systemService = getSystemService("notification");
        systemService.getClass();
        NotificationManager notificationManager = (NotificationManager) systemService;

        // Android 8+: notifikace potřebuje kanál
        if (Build.VERSION.SDK_INT >= 26) {
            ServiceNotificationChannel.importance();
            NotificationChannel notificationChannel = ServiceNotificationChannel.create();
            ServiceNotificationChannel.hideBadge(notificationChannel);
            ServiceNotificationChannel.disableVibration(notificationChannel);
            // This runs on every call, including each onStartCommand.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // klepnutím na notifikaci se otevře hlavní obrazovka aplikace
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
        // 0; FLAG_IMMUTABLE keeps the intent from being changed by whoever sends it.
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Nothing in this method adds to these lists, so every iterator check below finds them
        // empty and the main builder path is the one taken.
        ArrayList actions = new ArrayList();
        ArrayList people = new ArrayList();
        ArrayList carActions = new ArrayList();
        Notification notification2 = new Notification();
        notification2.when = System.currentTimeMillis();
        notification2.audioStreamType = -1;
        ArrayList extraItems = new ArrayList();
        notification2.icon = R.mipmap.ic_launcher_foreground;

        CharSequence title = "Gastrodemo KDS přijímá objednávky";
        // The title has 33 characters and the text has 34, so neither is cut to the 5120 limit.
        if (title.length() > 5120) {
            title = "Gastrodemo KDS přijímá objednávky".subSequence(0, 5120);
        }
        CharSequence text = "Klepnutím otevřete displej kuchyně";
        if (text.length() > 5120) {
            text = "Klepnutím otevřete displej kuchyně".subSequence(0, 5120);
        }

        // Bit 2 is the ongoing flag. With flags 0 this gives 2, so setOngoing gets true, while
        // bits 8, 16 and 128 stay clear, so only-alert-once, auto-cancel and the full-screen flag
        // are false.
        notification2.flags = 2 | notification2.flags;
        new ArrayList();

        Bundle options = new Bundle();
        // On API 26+ the builder comes from h_2.a with CHANNEL_ID; older versions use the plain
        // constructor, which takes no channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? h_2.a(this, CHANNEL_ID) : new Notification.Builder(this);

        builder.setWhen(notification2.when)
                .setSmallIcon(notification2.icon, notification2.iconLevel)
                .setContent(notification2.contentView)
                .setTicker(notification2.tickerText, null)
                .setVibrate(notification2.vibrate)
                .setLights(notification2.ledARGB, notification2.ledOnMS, notification2.ledOffMS)
                .setOngoing((notification2.flags & 2) != 0)
                .setOnlyAlertOnce((notification2.flags & 8) != 0)
                .setAutoCancel((notification2.flags & 16) != 0)
                .setDefaults(notification2.defaults)
                .setContentTitle(title)
                .setContentText(text)
                .setContentInfo(null)
                .setContentIntent(activity)
                .setDeleteIntent(notification2.deleteIntent)
                .setFullScreenIntent(null, (notification2.flags & 128) != 0)
                .setNumber(0)
                .setProgress(0, 0, false);

        f_2.b(builder, null);
        // Priority -1 is the low priority used on versions without channels.
        builder.setSubText(null).setUsesChronometer(false).setPriority(-1);

        Iterator it = actions.iterator();
        if (!it.hasNext()) {
            // Hides the timestamp even though when is set.
            builder.setShowWhen(false);
            d_2.i(builder, false);
            d_2.g(builder, null);
            d_2.j(builder, null);
            d_2.h(builder, false);
            e_2.b(builder, "service");
            e_2.c(builder, 0);
            e_2.f(builder, 0);
            e_2.d(builder, null);
            e_2.e(builder, notification2.sound, notification2.audioAttributes);

            // Below API 28 the people list is merged with extraItems. Both are empty, so size2 is
            // 0 + 0 = 0 and the merged result stays empty.
            if (Build.VERSION.SDK_INT < 28) {
                int size = people.size();
                ArrayList arrayList3 = new ArrayList(size);
                Iterator it2 = people.iterator();
                if (!it2.hasNext()) {
                    int size2 = arrayList3.size() + extraItems.size();
                    c_2 combined = new c_2();
                    if (size2 == 0) {
                        combined.f = c_2.j;
                        combined.g = c_2.k;
                    } else {
                        combined.a(size2);
                    }
                    combined.h_3 = 0;
                    combined.addAll(arrayList3);
                    combined.addAll(extraItems);
                    extraItems = new ArrayList(combined);
                } else {
                    it2.next().getClass();
                    b0.a_2.a();
                    return;
                }
            }

            // Each extra item is passed to e_2.a as a String.
            if (!extraItems.isEmpty()) {
                for (Object obj : extraItems) {
                    e_2.a(builder, (String) obj);
                }
            }

            Bundle bundle = null;
            // With no car actions no extension bundle is built, and setExtras gets null.
            if (carActions.size() > 0) {
                bundle = new Bundle();
                Bundle bundle2 = bundle.getBundle("android.car.EXTENSIONS");
                if (bundle2 == null) {
                    bundle2 = new Bundle();
                }
                Bundle bundle3 = new Bundle(bundle2);
                Bundle bundle4 = new Bundle();
                if (carActions.size() > 0) {
                    Integer.toString(0);
                    if (carActions.get(0) == null) {
                        new Bundle();
                        throw null;
                    }
                    b0.a_2.a();
                    return;
                }
                bundle2.putBundle("invisible_actions", bundle4);
                bundle3.putBundle("invisible_actions", bundle4);
                bundle.putBundle("android.car.EXTENSIONS", bundle2);
                options.putBundle("android.car.EXTENSIONS", bundle3);
            }
            builder.setExtras(bundle);

            g_2.e(builder, null);

            int i2 = Build.VERSION.SDK_INT;
            if (i2 >= 26) {
                h_2.b(builder, 0);
                h_2.e(builder, null);
                h_2.f(builder, null);
                h_2.g(builder, 0L);
                h_2.d(builder, 0);
                // CHANNEL_ID is non-empty, so on API 26+ sound, defaults, lights and vibration are
                // cleared, and the channel's settings decide how the notification alerts.
                if (!TextUtils.isEmpty(CHANNEL_ID)) {
                    builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
                }
            }
            if (i2 >= 28) {
                Iterator it3 = people.iterator();
                if (it3.hasNext()) {
                    Object next = it3.next();
                    next.getClass();
                    b0.a_2.a();
                    return;
                }
            }
            if (i2 >= 29) {
                i_2.a(builder, true);
                i_2.b(builder, null);
            }
            if (i2 >= 31) {
                j_2.b(builder, 1);
            }

            // The notification is built only after every version-specific setter has run.
            Notification build = builder.build();
            build.getClass();

            // Android 14+ od služby chce deklarovaný typ popředí
            int i3 = Build.VERSION.SDK_INT;
            // On API 34+ the service starts with the special-use foreground type; earlier versions
            // call plain startForeground. Any exception, such as the platform refusing a
            // foreground start, is caught and only logged.
            try {
                if (i3 >= 34) {
                    if (i3 >= 34) {
                        o_2.a(this, NOTIFICATION_ID, build, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                    } else if (i3 >= 29) {
                        n_2.a(this, NOTIFICATION_ID, build, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                    } else {
                        startForeground(NOTIFICATION_ID, build);
                    }
                } else {
                    startForeground(NOTIFICATION_ID, build);
                }
                // Set only after the foreground call returns without throwing.
                foreground = true;
            } catch (Exception e) {
                foreground = false;
                Log.w(LOG_TAG, "Nepodařilo se přejít do popředí", e);
            }
            return;
        }
        it.next().getClass();
        b0.a_2.a();
    }
}

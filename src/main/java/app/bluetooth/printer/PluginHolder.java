/*
 * Wires the app's channels onto one messenger when the engine attaches, and keeps the context and
 * permission requester that other code reads statically. The printer channel comes from the
 * BluetoothPrinter constructor; the service, call bridge and apk method channels each get a
 * BridgeChannelHandler, with kind 2 on the context, kind 3 on the call bridge connection and kind
 * 1 on an ApkInspector. onServiceCreated and requester() let that static state exist even when a
 * service starts before any engine attaches.
 */
package app.bluetooth.printer;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.bridge.BridgeChannelHandler;
import app.bridge.PermissionRequester;

import channel.BinaryMessenger;
import channel.EventChannel;
import channel.MethodChannel;

import plugin.ApkInspector;

/** The app's Flutter plugin: registers the printer, service, call bridge and APK channels. */
public final class PluginHolder {

    /** Posts to the main thread, where Flutter takes replies and events. */
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * onAttachedToEngine always overwrites this; onServiceCreated sets it only while it is still
     * null.
     */
    public static volatile Context context;
    public static volatile PermissionRequester permissionRequester;

    /**
     * Builds the requester lazily from whatever context holds at that moment, which is null if
     * neither the engine nor the service has set it yet.
     */
    public static PermissionRequester requester() {
        if (permissionRequester == null) {
            permissionRequester = new PermissionRequester(context);
        }
        return permissionRequester;
    }

    /** Gives the holder the app context when the service starts before any activity. */
    public static void onServiceCreated(Service service) {
        if (context == null) {
            context = service.getApplicationContext();
        }
    }

    public void onAttachedToEngine(Context appContext, BinaryMessenger messenger) {
        context = appContext;
        // A fresh requester replaces any made earlier by requester(), so its pending-request and
        // request-time maps start empty.
        permissionRequester = new PermissionRequester(appContext);
        new BluetoothPrinter(messenger);
        new MethodChannel(messenger, "cz.lorrivio.kds/service", 1)
                .setMethodCallHandler(new BridgeChannelHandler(2, appContext));
        // One events object is shared by the call handler and all three value dispatchers, so
        // calls and state updates all go out through the single sink Dart holds on this event
        // channel.
        CallBridgeEvents events = new CallBridgeEvents();
        new EventChannel(messenger, "cz.lorrivio.kds/call_bridge_events").setStreamHandler(events);
        CallBridgeConnection connection = new CallBridgeConnection(new CallHandler(events),
                new ValueDispatcher(0, events), new ValueDispatcher(1, events), new ValueDispatcher(2, events));
        new MethodChannel(messenger, "cz.lorrivio.kds/call_bridge", 1)
                .setMethodCallHandler(new BridgeChannelHandler(3, connection));
        new MethodChannel(messenger, "cz.lorrivio.kds/apk", 1)
                .setMethodCallHandler(new BridgeChannelHandler(1, new ApkInspector(appContext)));
    }
}

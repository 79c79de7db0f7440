/*
 * Routes method-channel calls, and one message reply, for several channels; the kind field chosen
 * at construction decides which one. Each branch casts the target object to its own type: an
 * application context for service control (kind 2), a CallBridgeConnection for the call bridge
 * (kind 3), and an ApkInspector for every other kind. Each branch matches the method name and
 * answers through the MethodResult, falling back to notImplemented for names it does not know. The
 * reply path reads a handled flag from a JSON message and passes it to the BooleanResult held by a
 * parent handler.
 */
package app.bridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import app.bluetooth.printer.AutoStartRules;
import app.bluetooth.printer.CallBridgeConnection;
import app.bluetooth.printer.ConnectionLoop;
import app.bluetooth.printer.PairingSession;
import app.bluetooth.printer.PluginHolder;

import cz.lorrivio.kds.KdsService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Result.Failure;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.concurrent.ThreadsKt;

import channel.MessageReply;
import channel.MethodCall;
import channel.MethodCallHandler;
import compat.PermissionCompat;
import plugin.ApkInspector;
import plugin.MethodResult;
import signing.SignatureSet;
import util.IntentUtils;

/**
 * One instance serves one channel, so kind and target must fit together: every branch casts target
 * without checking, and a mismatch throws ClassCastException on the first call.
 */
public final class BridgeChannelHandler implements MessageReply, MethodCallHandler {
    /**
     * Selects the branch in onMethodCall: 2 and 3 are handled explicitly, and any other value
     * reaches the APK branch.
     */
    public final int kind;
    /**
     * Holds the collaborator for the chosen kind; its type differs per branch and per use as a
     * reply callback.
     */
    public final Object target;

    public BridgeChannelHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Used as a reply callback, where target must be another BridgeChannelHandler whose own target
     * is a BooleanResult. A null message completes it with false, and so does a JSON object whose
     * handled key is missing or not a boolean; the JSON error is logged rather than rethrown.
     */
    @Override
    public void reply(Object message) {
        BridgeChannelHandler parent = (BridgeChannelHandler) this.target;
        boolean handled = false;
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((BooleanResult) parent.target).complete(handled);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        // Inner switches compare the String hashCode and then check equals, so a name whose hash
        // collides with a known one falls through to break and ends in notImplemented.
        switch (this.kind) {
            case 2: {
                // Service control channel: target is the application context
                Context context = (Context) this.target;
                // Shared empty list, used as the fallback when no autostart components exist and
                // as the starting permission list.
                List emptyList = EmptyList.INSTANCE;
                String method = call.method;
                switch (method.hashCode()) {
                    case -898101372:
                        if (!method.equals("autostartManufacturer")) {
                            break;
                        }
                        // Replies with the device manufacturer only when AutoStartRules finds
                        // autostart components; otherwise it replies null.
                        result.success(AutoStartRules.findAutoStartComponents() != null ? Build.MANUFACTURER : null);
                        return;
                    case -25120724: {
                        if (!method.equals("openAutostartSettings")) {
                            break;
                        }
                        List components = AutoStartRules.findAutoStartComponents();
                        // A null component list is treated as empty, so the loop goes straight to
                        // the app-details fallback.
                        Iterator iterator = (components != null ? components : emptyList).iterator();
                        // Stays true when a vendor component starts, because the loop breaks right
                        // after the first component that resolves and starts.
                        boolean opened = true;
                        while (true) {
                            if (!iterator.hasNext()) {
                                // No vendor autostart screen could be opened, fall back to the app details
                                opened = IntentUtils.startIfResolvable(context,
                                        new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                                Uri.parse("package:" + context.getPackageName())));
                                break;
                            }
                            // Components are tried in list order. For example, with two components
                            // where the first does not resolve, the second is tried. Only if both
                            // fail is the app details screen opened, and whether it started
                            // becomes the reply.
                            if (IntentUtils.startIfResolvable(context,
                                    new Intent().setComponent((ComponentName) iterator.next()))) {
                                break;
                            }
                        }
                        result.success(opened);
                        return;
                    }
                    case 3540994:
                        if (!method.equals("stop")) {
                            break;
                        }
                        // The result of stopService is not checked; the reply is TRUE in every
                        // case.
                        context.stopService(new Intent(context, KdsService.class));
                        result.success(Boolean.TRUE);
                        return;
                    case 109757538:
                        if (!method.equals("start")) {
                            break;
                        }
                        // The reply is whatever IntentUtils.startService returns.
                        result.success(IntentUtils.startService(context));
                        return;
                    case 353475194: {
                        if (!method.equals("requestIgnoreBatteryOptimizations")) {
                            break;
                        }
                        PowerManager powerManager = (PowerManager) context.getSystemService("power");
                        // Replies true when the app is already exempt. Otherwise it first tries
                        // the direct request dialog, and only if that cannot start does it try the
                        // general optimization settings list, replying whether that started. For
                        // example, not exempt and the dialog starts gives true; not exempt with
                        // both intents failing gives false.
                        result.success(!powerManager.isIgnoringBatteryOptimizations(context.getPackageName())
                                && !IntentUtils.startIfResolvable(context,
                                        new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                                                Uri.parse("package:" + context.getPackageName())))
                                ? IntentUtils.startIfResolvable(context,
                                        new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"))
                                : true);
                        return;
                    }
                    case 476295833: {
                        if (!method.equals("requestNotifications")) {
                            break;
                        }
                        // The same requester from PluginHolder serves both the notification and
                        // the Bluetooth permission calls.
                        PermissionRequester requester = PluginHolder.requester();
                        if (requester.notificationsAllowed()) {
                            result.success(Boolean.TRUE);
                            return;
                        }
                        List permissions = emptyList;
                        // POST_NOTIFICATIONS is a runtime permission only from API 33. On older
                        // releases, or when it is already granted (check returns 0), the list
                        // stays empty.
                        if (Build.VERSION.SDK_INT >= 33
                                && PermissionCompat.check((Context) requester.context,
                                        "android.permission.POST_NOTIFICATIONS") != 0) {
                            permissions = CollectionsKt.listOf("android.permission.POST_NOTIFICATIONS");
                        }
                        if (permissions.isEmpty()) {
                            // Nothing to request at runtime, open the notification settings instead
                            Context appContext = (Context) requester.context;
                            Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                    .putExtra("android.provider.extra.APP_PACKAGE", appContext.getPackageName());
                            IntentUtils.startIfResolvable(appContext, intent);
                            // Notifications are still not allowed at this point, so the reply is
                            // false even when the settings screen opened.
                            result.success(Boolean.FALSE);
                            return;
                        }
                        // The requester answers result later. Code 9102 keeps this request apart
                        // from the 9101 request used by the call bridge branch.
                        requester.request(9102, permissions, result);
                        return;
                    }
                    case 725482328: {
                        if (!method.equals("batteryOptimizationIgnored")) {
                            break;
                        }
                        PowerManager powerManager = (PowerManager) context.getSystemService("power");
                        result.success(powerManager.isIgnoringBatteryOptimizations(context.getPackageName()));
                        return;
                    }
                    case 971005237:
                        if (!method.equals("isRunning")) {
                            break;
                        }
                        // The service counts as running only when both the running and the
                        // foreground flags are set.
                        result.success(KdsService.running && KdsService.foreground);
                        return;
                    case 1448226720:
                        if (!method.equals("notificationsAllowed")) {
                            break;
                        }
                        result.success(PluginHolder.requester().notificationsAllowed());
                        return;
                    default:
                        break;
                }
                result.notImplemented();
                return;
            }
            case 3: {
                // Call bridge channel: target is the bridge connection
                CallBridgeConnection connection = (CallBridgeConnection) this.target;
                String method = call.method;
                switch (method.hashCode()) {
                    case -565524517: {
                        if (!method.equals("bondedDevices")) {
                            break;
                        }
                        // Starts as an empty list, so a missing adapter or any failure while
                        // listing replies with an empty list instead of an error.
                        Object devices = EmptyList.INSTANCE;
                        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (defaultAdapter != null) {
                            Object outcome;
                            try {
                                Iterable<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
                                // Presized to the bonded set size, or to 10 when the iterable is
                                // not a Collection.
                                ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(bondedDevices, 10));
                                outcome = list;
                                for (BluetoothDevice device : bondedDevices) {
                                    // Devices without a name are reported under their address in
                                    // the name field.
                                    String name = device.getName();
                                    if (name == null) {
                                        name = device.getAddress();
                                    }
                                    list.add(MapsKt.mapOf(new Pair[]{
                                            new Pair("name", name),
                                            new Pair("address", device.getAddress())}));
                                }
                            } catch (Throwable throwable) {
                                // Any Throwable, including one caused by a missing Bluetooth
                                // permission, discards the partly filled list, and the empty
                                // default is sent.
                                outcome = new Failure(throwable);
                            }
                            if (!(outcome instanceof Failure)) {
                                devices = outcome;
                            }
                        }
                        result.success((List) devices);
                        return;
                    }
                    case -205807437: {
                        if (!method.equals("bluetoothEnabled")) {
                            break;
                        }
                        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                        // Replies false when the device has no Bluetooth adapter at all.
                        result.success(defaultAdapter != null && defaultAdapter.isEnabled());
                        return;
                    }
                    case 3540994:
                        if (!method.equals("stop")) {
                            break;
                        }
                        // Locking the connection keeps reset and the state push from interleaving
                        // with a concurrent start, which locks the same object.
                        synchronized (connection) {
                            connection.reset();
                            // Pushes the state after the reset to the state listener.
                            connection.stateSink.invoke(connection.buildState());
                        }
                        result.success(Boolean.TRUE);
                        return;
                    case 109757538: {
                        if (!method.equals("start")) {
                            break;
                        }
                        // Missing arguments become empty strings, so the check below covers both
                        // null and empty values.
                        String address = (String) call.argument("address");
                        if (address == null) {
                            address = "";
                        }
                        String secret = (String) call.argument("secret");
                        if (secret == null) {
                            secret = "";
                        }
                        String code = (String) call.argument("code");
                        if (code == null) {
                            code = "";
                        }
                        // An address is required, plus at least one of secret or code, because &&
                        // binds tighter than ||. For example, an address with an empty secret and
                        // code 1234 passes, while an empty address fails whatever else is given.
                        if (address.length() == 0 || secret.length() == 0 && code.length() == 0) {
                            result.error("args", "Chyb\u00ed adresa telefonu, tajemstv\u00ed ani k\u00f3d", null);
                            return;
                        }
                        synchronized (connection) {
                            PairingSession session = connection.session;
                            // Restart only when not running or the pairing data changed
                            if (!connection.running || session == null || !session.address.equals(address)
                                    || !session.secret.equals(secret) || !session.pairingCode.equals(code)) {
                                // Clears the previous session before the new one is installed.
                                connection.reset();
                                PairingSession newSession = new PairingSession(address);
                                newSession.secret = secret;
                                newSession.pairingCode = code;
                                // Each restart takes a new generation number, which is passed to
                                // the loop and used in the thread name; for example, generation 3
                                // runs as call-bridge-3.
                                int generation = connection.generation.incrementAndGet();
                                connection.session = newSession;
                                connection.running = true;
                                connection.error = null;
                                // The state is published with running true and no error before the
                                // worker thread exists.
                                connection.stateSink.invoke(connection.buildState());
                                String threadName = "call-bridge-" + generation;
                                ConnectionLoop loop = new ConnectionLoop(connection, generation, newSession);
                                // Created with start set to false, so the daemon flag and the name
                                // can be set before start is called.
                                Thread thread = ThreadsKt.thread(false, false, null, null, -1, loop);
                                thread.setDaemon(true);
                                thread.setName(threadName);
                                thread.start();
                            }
                        }
                        // Replies TRUE both when a new loop was started and when an identical
                        // running session was kept.
                        result.success(Boolean.TRUE);
                        return;
                    }
                    case 109757585:
                        if (!method.equals("state")) {
                            break;
                        }
                        // Returns a fresh snapshot built from the current connection fields.
                        result.success(connection.buildState());
                        return;
                    case 1503354686:
                        if (!method.equals("missingPermissions")) {
                            break;
                        }
                        // Lists the permissions the requester still reports as missing.
                        result.success(PluginHolder.requester().missingPermissions());
                        return;
                    case 1669188213: {
                        if (!method.equals("requestPermissions")) {
                            break;
                        }
                        PermissionRequester requester = PluginHolder.requester();
                        // Requests only the permissions that are currently missing, under code
                        // 9101; the requester replies on result.
                        requester.request(9101, requester.missingPermissions(), result);
                        return;
                    }
                    default:
                        break;
                }
                result.notImplemented();
                return;
            }
            default: {
                // APK channel: target is the APK inspector
                ApkInspector inspector = (ApkInspector) this.target;
                String path = (String) call.argument("path");
                if (path == null) {
                    path = "";
                }
                // Every APK method needs a path. An empty or missing path is reported as an args
                // error before the method name is checked, so an unknown method with no path also
                // gets that error.
                if (path.length() == 0) {
                    result.error("args", "Chyb\u00ed cesta k APK", null);
                } else {
                    String method = call.method;
                    if (method.equals("inspectApk")) {
                        Context context = (Context) inspector.context;
                        PackageManager packageManager = context.getPackageManager();
                        // The SDK level decides three things below: the signing flag, the
                        // PackageManager overload and the version code getter.
                        int sdk = Build.VERSION.SDK_INT;
                        // GET_SIGNING_CERTIFICATES on API 28+
                        int flags = sdk >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : 0;
                        Object archiveInfo;
                        try {
                            // API 33 adds the PackageInfoFlags overload; older levels use the int
                            // flags form.
                            if (sdk >= 33) {
                                archiveInfo = packageManager.getPackageArchiveInfo(path,
                                        PackageManager.PackageInfoFlags.of(flags));
                            } else {
                                archiveInfo = packageManager.getPackageArchiveInfo(path, flags);
                            }
                        } catch (Throwable e) {
                            archiveInfo = new Failure(e);
                        }
                        // If reading the archive fails or returns null, the reply is null.
                        PackageInfo info = (PackageInfo) (archiveInfo instanceof Failure ? null : archiveInfo);
                        Object response = null;
                        if (info != null) {
                            String versionName = info.versionName;
                            // getLongVersionCode exists from API 28; older releases fall back to
                            // the int versionCode.
                            long versionCode = sdk >= 28 ? info.getLongVersionCode() : info.versionCode;
                            Pair[] pairs = new Pair[3];
                            pairs[0] = new Pair("packageName", info.packageName);
                            pairs[1] = new Pair("versionName", versionName != null ? versionName : "");
                            pairs[2] = new Pair("versionCode", versionCode);
                            // Insertion order is kept, so packageName, versionName and versionCode
                            // come first, followed by the optional installed keys.
                            LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(3));
                            MapsKt.putAll(map, pairs);
                            Object installed;
                            try {
                                if (sdk >= 33) {
                                    // Reads this app's own installed package, so the comparison is
                                    // between the archive and the running app, not whatever
                                    // package the archive names.
                                    installed = packageManager.getPackageInfo(context.getPackageName(),
                                            PackageManager.PackageInfoFlags.of(flags));
                                } else {
                                    installed = packageManager.getPackageInfo(context.getPackageName(), flags);
                                }
                            } catch (Throwable e) {
                                installed = new Failure(e);
                            }
                            PackageInfo installedInfo = (PackageInfo) (installed instanceof Failure ? null : installed);
                            // If the app's own package info cannot be read, both installed keys
                            // are left out of the reply.
                            if (installedInfo != null) {
                                map.put("installedVersionCode",
                                        sdk >= 28 ? installedInfo.getLongVersionCode() : (long) installedInfo.versionCode);
                                // Stays null, and the key is left out, below API 28, when either
                                // signing info is missing, or when either digest set is empty.
                                Object signatureMatches = null;
                                if (sdk >= 28) {
                                    SigningInfo archiveSigning = info.signingInfo;
                                    if (archiveSigning != null) {
                                        SigningInfo installedSigning = installedInfo.signingInfo;
                                        if (installedSigning != null) {
                                            SignatureSet archiveDigests = ApkInspector.signatureDigests(archiveSigning);
                                            SignatureSet installedDigests = ApkInspector.signatureDigests(installedSigning);
                                            if (!archiveDigests.entries.isEmpty() && !installedDigests.entries.isEmpty()) {
                                                // Matches when both share at least one signing certificate
                                                boolean matches = false;
                                                // For example, archive digests {A, B} and installed
                                                // digests {B} match at B and give true, while {A}
                                                // and {C} give false.
                                                Iterator iterator = archiveDigests.iterator();
                                                while (iterator.hasNext()) {
                                                    if (installedDigests.entries.containsKey((String) iterator.next())) {
                                                        matches = true;
                                                        break;
                                                    }
                                                }
                                                signatureMatches = matches;
                                            }
                                        }
                                    }
                                }
                                if (signatureMatches != null) {
                                    map.put("signatureMatches", signatureMatches);
                                }
                            }
                            response = map;
                        }
                        // Replies with the version map, or null when the archive could not be
                        // parsed.
                        result.success(response);
                    } else if (method.equals("install")) {
                        Object outcome;
                        try {
                            // On success install returns a String, which is passed on as the
                            // reply.
                            outcome = ApkInspector.install(inspector, path);
                        } catch (Throwable e) {
                            outcome = new Failure(e);
                        }
                        // Exactly one of success or error is sent: success for a normal outcome,
                        // or an error with code install and the exception message when install
                        // throws.
                        if (!(outcome instanceof Failure)) {
                            result.success((String) outcome);
                        }
                        Throwable error = outcome instanceof Failure ? ((Failure) outcome).exception : null;
                        if (error != null) {
                            result.error("install", error.getMessage(), null);
                        }
                    } else {
                        // Any other method name with a valid path is reported as not implemented.
                        result.notImplemented();
                    }
                }
                return;
            }
        }
    }
}

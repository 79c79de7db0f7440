package app.bluetooth.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import channel.BinaryMessenger;
import channel.MethodCall;
import channel.MethodCallHandler;
import channel.MethodChannel;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import plugin.MethodResult;

/**
 * Bluetooth Classic tiskárna přes SPP (Serial Port Profile).
 *
 * Obsluhuje method channel tiskárny. Připojení a zápis běží na samostatném
 * jednovláknovém executoru (zápis do Bluetooth socketu je blokující), výsledek
 * se doručuje na hlavním vlákně. Zápis hlídá watchdog na plánovači, který po
 * `timeoutMs` zavře socket.
 */
final public class BluetoothPrinter implements MethodCallHandler {

    /**
     * Standard SPP service UUID, the short UUID 0x1101 on the Bluetooth base UUID.
     */
    static final public UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    final public Handler mainHandler;
    final public ExecutorService executor;
    final public ScheduledExecutorService scheduler;
    /**
     * Volatile because the executor, the scheduler, the main thread and the disconnect thread all
     * read and replace these.
     */
    public volatile BluetoothSocket connectingSocket;
    public volatile BluetoothSocket connectedSocket;

    public BluetoothPrinter(BinaryMessenger messenger) {
        MethodChannel channel = new MethodChannel(messenger, "cz.lorrivio.kds/bt_printer", 1);
        mainHandler = new Handler(Looper.getMainLooper());
        // One thread runs connect, write and check tasks in order, so they never overlap on the
        // socket.
        executor = Executors.newSingleThreadExecutor();
        // Separate from the executor so the watchdog can fire while the executor is blocked in
        // write().
        scheduler = Executors.newSingleThreadScheduledExecutor();
        channel.setMethodCallHandler(this);
    }

    /** Pošle `task` na executor vlákno; výsledek doručí callbacku na hlavním vlákně. */
    public void submit(MethodResult callback, Function0 task) {
        try {
            executor.execute(new TaskRunnable(task, this, callback, 0));
        } catch (RejectedExecutionException e) {
            // A rejected submission still answers the caller, with the error "closed".
            callback.error("closed", "Kanál tiskárny je ukončený", null);
        }
    }

    /**
     * Zapíše bytes; když zápis nedoběhne do `timeoutMs`, watchdog zavře socket
     * a metoda vyhodí {@link WriteTimeoutException}. Při jiné chybě zápisu
     * zavře socket a vrátí false.
     */
    public boolean writeWithTimeout(BluetoothSocket socket, byte[] bytes, long timeoutMs) {
        try {
            AtomicBoolean fired = new AtomicBoolean(false);
            // Po vypršení limitu watchdog zavře socket, čímž přeruší blokující zápis.
            Future<?> watchdog = scheduler.schedule(
                    new TaskRunnable(fired, this, socket, 1),
                    timeoutMs, TimeUnit.MILLISECONDS);
            try {
                socket.getOutputStream().write(bytes);
                socket.getOutputStream().flush();
                // True only means flush() returned, not that the printer has finished printing.
                return true;
            } catch (IOException e) {
                // Any write failure drops the connection, so later writes get false until a new
                // connect.
                if (connectedSocket == socket) connectedSocket = null;
                try { socket.close(); } catch (Throwable ignored) {}
                // Only a set flag means the watchdog closed the socket. Then a timeout exception
                // is thrown instead of false.
                if (fired.get()) throw new WriteTimeoutException();
                return false;
            } finally {
                // cancel(false) does not interrupt a watchdog that is already running; that
                // watchdog still closes the socket.
                watchdog.cancel(false);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // --- MethodCallHandler ---

    @Override public void onMethodCall(MethodCall call, MethodResult result) {
        String str = call.method;
        // Each case also checks equals because different names can share a hash. A mismatch breaks
        // out to result.notImplemented().
        switch (str.hashCode()) {
            case -246756956: {
            if (!str.equals("pairedDevices")) break;
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                Set<BluetoothDevice> set = adapter != null ? adapter.getBondedDevices() : null;
                // With no adapter or no bonded set, the list is built from an empty set
                // instead of null.
                Iterable<BluetoothDevice> collection = set != null ? set : (Iterable) EmptySet.INSTANCE;
                ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(collection, 10));
                for (BluetoothDevice device : collection) {
                    String name = device.getName();
                    // A device that reports no name is listed under its address.
                    if (name == null) name = device.getAddress();
                    list.add(MapsKt.mapOf(new Pair[]{
                            new Pair("name", name),
                            new Pair("address", device.getAddress())}));
                }
                result.success(list);
            } catch (SecurityException e3) {
                result.error("permission", "Chybí oprávnění k Bluetooth", null);
            }
            return;
        }
            case -205807437: {
            if (!str.equals("bluetoothEnabled")) break;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            result.success(adapter != null && adapter.isEnabled());
            return;
        }
            case 113399775: {
            if (!str.equals("write")) break;
            byte[] bytes = (byte[]) call.argument("bytes");
            // A missing argument sends an empty write, which still checks the connection.
            if (bytes == null) bytes = new byte[0];
            Number timeout = (Number) call.argument("timeoutMs");
            // Defaults to 30000 ms. Zero or a negative value schedules the watchdog at once.
            long timeoutMs = timeout != null ? timeout.longValue() : 30000L;
            submit(result, new WriteTask(this, bytes, timeoutMs));
            return;
        }
            case 530405532: {
            if (!str.equals("disconnect")) break;
            // Runs on its own thread instead of the executor, so it is not queued behind a blocked
            // write or connect.
            Thread t = new Thread(new ChannelRunnable(2, this, result)); t.start(); return;
        }
            case 599209215: {
            if (!str.equals("isConnected")) break;
            submit(result, new ConnectionCheckTask(0, this));
            return;
        }
            case 951351530: {
            if (!str.equals("connect")) break;
            String mac = (String) call.argument("mac");
            // A missing mac is passed on as an empty string rather than null.
            submit(result, new ConnectTask(this, mac == null ? "" : mac));
            return;
        }
        default:
            break;
        }
        // Reached for unknown method names and for hash matches whose equals check failed.
        result.notImplemented();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T) t; }
}

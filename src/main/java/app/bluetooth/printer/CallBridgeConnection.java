/*
 * Holds the shared state of one reconnecting Bluetooth RFCOMM link, together with the generation
 * counter that retires old connection loops. Each loop captures a generation id. fail and
 * publishState compare that id with the counter under this object's monitor, so only the current
 * loop may change state. reset bumps the counter, closes the socket and wakes the backoff wait.
 * Every change is pushed to stateSink as a fresh buildState map while the monitor is held.
 * computeProof turns a secret and a challenge into the hex SHA-256 answer sent during
 * authentication.
 */
package app.bluetooth.printer;

import android.bluetooth.BluetoothSocket;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.text.Charsets;

public final class CallBridgeConnection {
    public static final UUID serviceUuid;
    public final CallHandler callHandler;
    public final ValueDispatcher secretStore;
    public final ValueDispatcher errorSink;
    /**
     * Bumped by every reset. A loop whose captured id no longer equals this value is stale and
     * stops at its next check.
     */
    public final AtomicInteger generation;
    /**
     * Used only for the backoff wait in ConnectionLoop and the notifyAll in reset. It is separate
     * from the monitor on this object that guards state writes.
     */
    public final Object stateLock;
    public final ValueDispatcher stateSink;

    public BluetoothSocket socket;
    public volatile boolean connected;
    public volatile PairingSession session;
    public volatile String error;
    public volatile boolean running;

    public CallBridgeConnection(
            CallHandler callHandler,
            ValueDispatcher stateSink,
            ValueDispatcher secretStore,
            ValueDispatcher errorSink) {
        this.callHandler = callHandler;
        this.stateSink = stateSink;
        this.secretStore = secretStore;
        this.errorSink = errorSink;
        this.generation = new AtomicInteger(0);
        this.stateLock = new Object();
    }

    /**
     * Hashes secret + ":" + challenge as UTF-8 with SHA-256 and joins the digest bytes as
     * two-digit lowercase hex, with no separator and no limit. For example, secret "abc" and
     * challenge "42" hash "abc:42", and the 32-byte digest becomes 64 characters.
     */
    public static String  computeProof(String secret, String challenge) throws NoSuchAlgorithmException {
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        String message = secret + ":" + challenge;
        Charset charset = Charsets.UTF_8;
        byte[] bytes = message.getBytes(charset);
        bytes.getClass();
        byte[] digest = sha256.digest(bytes);
        digest.getClass();
        HexByteFormatter hexFormatter = new HexByteFormatter();
        return ArraysKt.joinToString(digest, "", "", "", -1, "...", hexFormatter);
    }

    /**
     * The generation check and the reset run together under this object's monitor, so a stale
     * caller changes nothing. The reset also retires the calling loop. errorSink runs only after
     * the monitor is released.
     */
    public final void fail(String error, int generationId) {
        synchronized (this) {
            if (!isCurrent(generationId)) {
                return;
            }
            reset();
            this.error = error;
            this.stateSink.invoke(buildState());
        }
        this.errorSink.invoke(error);
    }

    public final void reset() {
        // The counter is incremented first, so every loop holding the old id is already stale when
        // the socket closes. Closing the socket aborts a loop blocked in connect or readLine,
        // which then sees the new generation. Close failures are ignored.
        this.generation.incrementAndGet();
        this.running = false;
        this.connected = false;
        try {
            BluetoothSocket bluetoothSocket = this.socket;
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (Throwable ignored) {
        }
        this.socket = null;
        // Wakes a loop sleeping in its backoff wait, so it rechecks the generation at once instead
        // of sleeping out the delay.
        synchronized (this.stateLock) {
            this.stateLock.notifyAll();
        }
    }

    public final boolean isCurrent(int generationId) {
        return this.generation.get() == generationId;
    }

    // mask bit 2 keeps the current error, bit 4 keeps the connected flag (otherwise it is cleared)
    public static void publishState(CallBridgeConnection callBridgeConnection, int generationId, String error, int mask) {
        // Both values are chosen before the generation check, and nothing is written if the
        // generation is stale. The check and the writes hold the lock that fail and reset's callers
        // use. With mask 4 the given error is set and connected is kept. With mask 2 the error is
        // kept and connected is cleared.
        String newError = (mask & 2) != 0 ? callBridgeConnection.error : error;
        boolean newConnected = (mask & 4) != 0 ? callBridgeConnection.connected : false;
        synchronized (callBridgeConnection) {
            if (!callBridgeConnection.isCurrent(generationId)) {
                return;
            }
            callBridgeConnection.error = newError;
            callBridgeConnection.connected = newConnected;
            callBridgeConnection.stateSink.invoke(callBridgeConnection.buildState());
        }
    }

    /**
     * Builds a snapshot with the keys running, connected, address and error. address is "" when no
     * session is set, and error may be null.
     */
    public final Map buildState() {
        Boolean runningValue = Boolean.valueOf(this.running);
        Pair runningEntry = new Pair("running", runningValue);
        Boolean connectedValue = Boolean.valueOf(this.connected);
        Pair connectedEntry = new Pair("connected", connectedValue);
        PairingSession pairingSession = this.session;
        String address = pairingSession != null ? pairingSession.address : "";
        Pair addressEntry = new Pair("address", address);
        Pair errorEntry = new Pair("error", this.error);
        return MapsKt.mapOf(runningEntry, connectedEntry, addressEntry, errorEntry);
    }

    static {
        // Fixed service UUID that ConnectionLoop passes to createRfcommSocketToServiceRecord. The
        // remote side must advertise the same value for the lookup to succeed.
        UUID uuid = UUID.fromString("7b1e4f20-9c3a-4d51-8f66-2a0c5d7e1b93");
        uuid.getClass();
        serviceUuid = uuid;
    }
}

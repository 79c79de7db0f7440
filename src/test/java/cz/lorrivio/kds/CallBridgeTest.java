/*
 * Exercises the call bridge channel over Robolectric's Bluetooth shadows. setUp grants the
 * permissions, enables the adapter and takes the CallBridgeConnection out of the channel's
 * handler, so tests can read its socket, generation and session. Phone waits for the loop's next
 * connected socket and exchanges newline-terminated JSON over that socket's shadow streams. The
 * tests cover bonded device listing, pairing by code, the reconnect with challenge and proof,
 * forwarding calls only after auth_ok, a pairing error ending the loop, and when start restarts.
 */
package cz.lorrivio.kds;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.bluetooth.printer.CallBridgeConnection;
import app.bridge.BridgeChannelHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class CallBridgeTest {
    private static final String BRIDGE = "cz.lorrivio.kds/call_bridge";
    private static final String ADDRESS = "00:11:22:33:44:55";
    private DartSide dart;
    private CallBridgeConnection connection;

    @Before
    public void setUp() {
        // The two Bluetooth runtime permissions that PermissionRequester.missingPermissions checks
        // from API 31.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        dart = new DartSide();
        // The handler's target is the connection PluginHolder built for this channel.
        connection = (CallBridgeConnection) ((BridgeChannelHandler) dart.handler(BRIDGE)).target;
    }

    /** The phone's end of the next socket that the loop connects. */
    private final class Phone {
        final BluetoothSocket socket;
        final OutputStream says;
        final BufferedReader hears;

        /**
         * previous is null for the first socket; passing the old socket makes the wait skip it
         * until the loop has connected a different one.
         */
        Phone(BluetoothSocket previous) {
            DartSide.await(() -> connection.socket != null && connection.socket != previous
                    && connection.socket.isConnected());
            socket = connection.socket;
            // Bytes written to the feeder reach the loop as socket input; the sink yields what the
            // loop writes.
            says = shadowOf(socket).getInputStreamFeeder();
            hears = new BufferedReader(new InputStreamReader(shadowOf(socket).getOutputStreamSink(), UTF_8));
        }

        void say(String json) throws IOException {
            says.write((json + "\n").getBytes(UTF_8));
            says.flush();
        }

        /**
         * Blocks until the loop has written a whole line, then parses it as one JSON message.
         */
        JSONObject hear() throws IOException, JSONException {
            return new JSONObject(hears.readLine());
        }
    }

    private Map<?, ?> state() {
        return (Map<?, ?>) dart.call(BRIDGE, "state", null).value;
    }

    @Test
    public void reportsBondedDevicesAdapterAndState() {
        BluetoothDevice named = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01");
        shadowOf(named).setName("Pixel");
        BluetoothDevice unnamed = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:02");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(named, unnamed));
        List<?> devices = (List<?>) dart.call(BRIDGE, "bondedDevices", null).value;
        // A device without a name is reported with its address as the name; a set is compared
        // because the bonded devices come in no fixed order.
        assertEquals(Set.of(Map.of("name", "Pixel", "address", "AA:BB:CC:DD:EE:01"),
                Map.of("name", "AA:BB:CC:DD:EE:02", "address", "AA:BB:CC:DD:EE:02")), Set.copyOf(devices));
        assertEquals(true, dart.call(BRIDGE, "bluetoothEnabled", null).value);

        dart.call(BRIDGE, "start", Map.of("address", ADDRESS, "secret", "s"));
        assertEquals(true, state().get("running"));
        assertEquals(ADDRESS, state().get("address"));
        assertEquals(true, dart.call(BRIDGE, "stop", null).value);
        assertEquals(false, state().get("running"));
        // stop's state change is pushed as an event equal to what state then answers.
        assertEquals(state(), dart.events.get(dart.events.size() - 1));
    }

    @Test
    public void pairsWithACodeThenAuthenticatesAndForwardsCalls() throws Exception {
        // Starting with a code instead of a secret makes the loop pair rather than authenticate.
        assertEquals(true, dart.call(BRIDGE, "start", Map.of("address", ADDRESS, "code", "4711")).value);
        Phone phone = new Phone(null);
        phone.say("{\"type\":\"hello\"}");
        JSONObject pair = phone.hear();
        assertEquals("pair", pair.getString("type"));
        // The loop answers the phone's hello with a pair message carrying the start code.
        assertEquals("4711", pair.getString("code"));
        // the phone takes the reconnect on a new socket
        ShadowBluetoothDevice.reset();
        phone.say("{\"type\":\"paired\",\"secret\":\"s3cret\"}");
        // The secret the phone sends is handed to Dart in a paired event.
        assertEquals(Map.of("type", "paired", "secret", "s3cret"), dart.event("paired"));

        // After pairing, the loop connects again; waiting on a socket other than the first one
        // proves it reconnected.
        phone = new Phone(phone.socket);
        phone.say("{\"type\":\"hello\",\"challenge\":\"c1\"}");
        JSONObject auth = phone.hear();
        assertEquals("auth", auth.getString("type"));
        // With a challenge in hello, the loop answers auth with the proof computed from the paired
        // secret and that challenge.
        assertEquals(CallBridgeConnection.computeProof("s3cret", "c1"), auth.getString("proof"));
        // a call before auth_ok is not forwarded
        phone.say("{\"type\":\"call\",\"phone\":\"+420111\",\"at\":1}");
        phone.say("{\"type\":\"auth_ok\"}");
        phone.say("{\"type\":\"call\",\"phone\":\"+420222\",\"at\":2}");
        // Only the second call, sent after auth_ok, reaches Dart; its time arrives as Long 2.
        assertEquals(Map.of("type", "call", "phone", "+420222", "at", 2L), dart.event("call"));
        // At some point a state event reported the connection as connected.
        assertTrue(dart.events.stream().anyMatch(event -> Boolean.TRUE.equals(((Map<?, ?>) event).get("connected"))));
        dart.call(BRIDGE, "stop", null);
    }

    @Test
    public void anErrorWhilePairingEndsTheLoop() throws Exception {
        dart.call(BRIDGE, "start", Map.of("address", ADDRESS, "code", "0000"));
        Phone phone = new Phone(null);
        phone.say("{\"type\":\"hello\"}");
        phone.hear();
        phone.say("{\"type\":\"error\",\"message\":\"wrong code\"}");
        // An error message during pairing is passed to Dart as pair_failed, the loop stops and the
        // state keeps the message as its error.
        assertEquals(Map.of("type", "pair_failed", "error", "wrong code"), dart.event("pair_failed"));
        assertEquals(false, state().get("running"));
        assertEquals("wrong code", state().get("error"));
    }

    @Test
    public void startChecksItsArgumentsAndRestartsOnlyForNewPairingData() {
        // start needs an address and either a code or a secret; missing one answers "args".
        assertEquals("args", dart.call(BRIDGE, "start", Map.of("code", "1")).code);
        assertEquals("args", dart.call(BRIDGE, "start", Map.of("address", ADDRESS)).code);
        Map<String, String> pairing = Map.of("address", ADDRESS, "secret", "s");
        dart.call(BRIDGE, "start", pairing);
        // Repeating start with the same pairing data leaves the generation unchanged; a new secret
        // bumps it and replaces the session's secret.
        int generation = connection.generation.get();
        dart.call(BRIDGE, "start", pairing);
        assertEquals(generation, connection.generation.get());
        dart.call(BRIDGE, "start", Map.of("address", ADDRESS, "secret", "t"));
        assertNotEquals(generation, connection.generation.get());
        assertEquals("t", connection.session.secret);
        dart.call(BRIDGE, "stop", null);
    }

    @Test
    public void proofIsTheHexSha256OfSecretColonChallenge() throws Exception {
        // The fixed expected digest pins the proof format, so any change to computeProof breaks
        // this test.
        assertEquals("ada2c96fa6369f7e33b8f4ec728133c80468ab52d21827349fed8bc89a15ff55",
                CallBridgeConnection.computeProof("secret", "challenge"));
    }
}

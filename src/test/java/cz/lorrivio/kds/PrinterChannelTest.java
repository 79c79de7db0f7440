/*
 * Checks the Bluetooth printer channel against Robolectric's Bluetooth shadows. It covers listing
 * bonded devices, connecting over an RFCOMM socket, writing bytes, probing the link and
 * disconnecting. Failures come back as false or as an error code such as permission or timeout.
 * The handler's connectedSocket field lets the tests read what reached the printer and check that
 * it is cleared.
 */
package cz.lorrivio.kds;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.bluetooth.printer.BluetoothPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class PrinterChannelTest {
    private static final String PRINTER = "cz.lorrivio.kds/bt_printer";
    private static final String MAC = "66:55:44:33:22:11";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private DartSide dart;
    private BluetoothPrinter printer;

    @Before
    public void setUp() {
        // Each test starts with the connect permission granted and the adapter on, and undoes
        // either to check a failure.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        shadowOf(adapter).setEnabled(true);
        dart = new DartSide();
        // The handler registered on the printer channel, used to reach its socket.
        printer = dart.handler(PRINTER);
    }

    private DartSide.Reply call(String method, Map<String, ?> arguments) {
        return dart.call(PRINTER, method, arguments);
    }

    /** What the printer received, once the app has written that many bytes. */
    private static byte[] received(BluetoothSocket socket, int count) throws IOException {
        // readNBytes blocks until count bytes arrive, so each read takes exactly what one call
        // wrote.
        return shadowOf(socket).getOutputStreamSink().readNBytes(count);
    }

    @Test
    public void listsPairedPrintersOrAnswersPermission() {
        BluetoothDevice printerDevice = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(printerDevice).setName("TM-P20");
        shadowOf(adapter).setBondedDevices(Set.of(printerDevice));
        assertEquals(List.of(Map.of("name", "TM-P20", "address", MAC)), call("pairedDevices", null).value);
        assertEquals(true, call("bluetoothEnabled", null).value);
        // With both the device and the permission refusing, the list answers the permission error
        // code instead of devices.
        shadowOf(printerDevice).setShouldThrowSecurityExceptions(true);
        shadowOf(app).denyPermissions("android.permission.BLUETOOTH_CONNECT");
        assertEquals("permission", call("pairedDevices", null).code);
    }

    @Test
    public void connectsWritesProbesAndDisconnects() throws IOException {
        assertEquals(false, call("isConnected", null).value);
        assertEquals(true, call("connect", Map.of("mac", MAC)).value);
        BluetoothSocket socket = printer.connectedSocket;
        // A non-ASCII receipt checks that the bytes pass through unchanged.
        byte[] receipt = "Objednávka 12\n".getBytes(UTF_8);
        assertEquals(true, call("write", Map.of("bytes", receipt, "timeoutMs", 2000)).value);
        assertArrayEquals(receipt, received(socket, receipt.length));
        assertEquals(true, call("isConnected", null).value);
        // isConnected probes the link by writing one space, which the printer receives after the
        // receipt.
        assertArrayEquals(new byte[]{' '}, received(socket, 1));

        assertEquals(true, call("disconnect", null).value);
        assertNull(printer.connectedSocket);
        assertEquals(false, call("isConnected", null).value);
        // After disconnect, a write answers false.
        assertEquals(false, call("write", Map.of("bytes", receipt)).value);
        assertTrue(call("print", null).notImplemented);
    }

    @Test
    public void connectAnswersFalseForABadAddressAFailedLinkOrADisabledAdapter() throws IOException {
        // An address that is not a MAC answers false.
        assertEquals(false, call("connect", Map.of("mac", "printer")).value);
        // the printer's end is already gone, so connect() fails
        ShadowBluetoothDevice.newInstance(MAC).createRfcommSocketToServiceRecord(BluetoothPrinter.SERIAL_UUID).close();
        assertEquals(false, call("connect", Map.of("mac", MAC)).value);
        // With the adapter off, even a valid address answers false.
        shadowOf(adapter).setEnabled(false);
        assertEquals(false, call("connect", Map.of("mac", MAC)).value);
    }

    @Test
    public void aWriteThatNeverDrainsAnswersTimeout() throws IOException {
        call("connect", Map.of("mac", MAC));
        BluetoothSocket socket = printer.connectedSocket;
        // more than the link buffers: the write blocks until the watchdog closes the socket
        DartSide.Reply reply = dart.send(PRINTER, "write", Map.of("bytes", new byte[8192], "timeoutMs", 100));
        // Waits until the watchdog closes the socket after the 100 ms timeout.
        DartSide.await(() -> !socket.isConnected());
        // Closing the sink unblocks the pending write so the call can answer.
        shadowOf(socket).getOutputStreamSink().close();
        DartSide.await(() -> reply.answered);
        assertEquals("timeout", reply.code);
        // A timeout also drops the stored socket.
        assertNull(printer.connectedSocket);
    }
}

/*
 * Runs a connect request on the executor thread. It closes any pending and any connected socket,
 * then opens an RFCOMM socket to the given address and stores it in the printer's shared volatile
 * fields. TaskRunnable turns the returned Boolean into the method reply, and later write and
 * isConnected tasks read the connectedSocket set here.
 */
package app.bluetooth.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import kotlin.jvm.functions.Function0;

/**
 * Připojí tiskárnu s adresou {@code mac} (běží na executor vlákně).
 * Nejprve zavře rozpracovaný i dosud připojený socket. Při chybě připojení
 * zavře nový socket a vrátí false.
 */
final public class ConnectTask implements Function0 {

    final public BluetoothPrinter printer;
    final public String mac;

    public ConnectTask(BluetoothPrinter printer, String mac) {
        this.printer = printer;
        this.mac = mac;
    }

    @Override
    public Object invoke() {
        try {
            BluetoothPrinter printer = this.printer;
            String mac = this.mac;

            BluetoothSocket connectingSocket = printer.connectingSocket;
            if (connectingSocket != null) {
                try { connectingSocket.close(); } catch (Throwable ignored) {}
            }
            BluetoothSocket oldSocket = printer.connectedSocket;
            if (oldSocket != null) {
                // The field is cleared only if it still holds the same object, because the write
                // watchdog on the scheduler thread may also clear it.
                if (printer.connectedSocket == oldSocket) printer.connectedSocket = null;
                try { oldSocket.close(); } catch (Throwable ignored) {}
            }

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A blank address, which is what is sent when the call has no mac, fails
            // checkBluetoothAddress, so the task returns false after the old sockets are already
            // closed.
            if (adapter != null && adapter.isEnabled() && BluetoothAdapter.checkBluetoothAddress(mac)) {
                BluetoothDevice device = adapter.getRemoteDevice(mac);
                BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(BluetoothPrinter.SERIAL_UUID);
                printer.connectingSocket = newSocket;
                // Discovery is cancelled before connecting because an active discovery scan slows
                // down RFCOMM connections.
                try { adapter.cancelDiscovery(); } catch (Throwable ignored) {}
                try {
                    newSocket.connect();
                    printer.connectingSocket = null;
                    printer.connectedSocket = newSocket;
                    return Boolean.TRUE;
                } catch (IOException e) {
                    try { newSocket.close(); } catch (Throwable ignored) {}
                    printer.connectingSocket = null;
                } catch (Throwable t) {
                    printer.connectingSocket = null;
                    throw t;
                }
            }
            return Boolean.FALSE;
        } catch (Throwable thrown) {
            // Checked exceptions are rethrown unwrapped, because invoke declares none.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T { throw (T) t; }
}

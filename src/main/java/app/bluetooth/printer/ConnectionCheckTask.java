/*
 * A two-mode Function0 run through BluetoothPrinter.submit. Mode 0 checks whether the printer
 * connection is alive. Any other mode casts target to n_2 and calls start on its field e when n is
 * set.
 */
package app.bluetooth.printer;

import android.bluetooth.BluetoothSocket;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import x2.h_2;
import x2.n_2;

final public class ConnectionCheckTask implements Function0 {

    public final int mode;
    public final Object target;

    public ConnectionCheckTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public Object invoke() {
        switch (mode) {
            case 0: {
                BluetoothPrinter p = (BluetoothPrinter) target;
                BluetoothSocket socket = p.connectedSocket;
                // Without a socket, or with a socket that is not connected, the task returns false
                // without writing.
                if (socket == null || !socket.isConnected()) return Boolean.FALSE;
                // Spojení se ověří zápisem jedné mezery (0x20) s limitem 3 s.
                try {
                    // WriteTimeoutException se šíří bez deklarace; tento řádek umožňuje její catch
                    if (false) throw (WriteTimeoutException) null;
                    // A failed write also closes the socket and clears connectedSocket, so a
                    // failed check leaves the printer disconnected.
                    return p.writeWithTimeout(socket, new byte[]{0x20}, 3000L);
                } catch (WriteTimeoutException ignored) {
                    return Boolean.FALSE;
                }
            }
            default: {
                n_2 rx = (n_2) target;
                if (rx.n) {
                    h_2 tick = rx.e;
                    if (tick != null) tick.start();
                }
                return Unit.INSTANCE;
            }
        }
    }
}

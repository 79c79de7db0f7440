package app.bluetooth.printer;

import android.bluetooth.BluetoothSocket;

import kotlin.jvm.functions.Function0;

/**
 * Volá {@code BluetoothPrinter.writeWithTimeout()} funkci a vrací její výsledek jako Boolean.
 * Bez připojeného socketu vrací false.
 */
final public class WriteTask implements Function0 {

    final public BluetoothPrinter printer;
    final public byte[] bytes;
    final public long timeoutMs;

    public WriteTask(BluetoothPrinter printer, byte[] bytes, long timeoutMs) {
        this.printer = printer;
        this.bytes = bytes;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public Object invoke() {
        // The field is read once, so a disconnect between the null check and the write cannot pass
        // null.
        BluetoothSocket socket = printer.connectedSocket;
        return socket == null ? false : printer.writeWithTimeout(socket, bytes, timeoutMs);
    }
}

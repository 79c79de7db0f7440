package m;

import android.bluetooth.BluetoothSocket;

import app.bluetooth.printer.BluetoothPrinter;
import app.bluetooth.printer.ErrorReplyRunnable;

import channel.EventSink;

import java.util.Map;

import plugin.MethodResult;

/**
 * kind 1: answers result a with the message of exception b. kind 2: disconnects printer a, then
 * answers result b with true on the main thread. kind 3: sends state map b to the call bridge's
 * event sink a while Dart listens.
 */
public final class f_2 implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;

    public f_2(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                ((MethodResult) a).error("error", ((Exception) b).getMessage(), null);
                break;
            case 2: {
                BluetoothPrinter printer = (BluetoothPrinter) a;
                // Each field is cleared only if it still holds the socket closed here.
                BluetoothSocket connecting = printer.connectingSocket;
                if (connecting != null) {
                    if (printer.connectingSocket == connecting) printer.connectingSocket = null;
                    try { connecting.close(); } catch (Throwable ignored) {}
                }
                BluetoothSocket connected = printer.connectedSocket;
                if (connected != null) {
                    if (printer.connectedSocket == connected) printer.connectedSocket = null;
                    try { connected.close(); } catch (Throwable ignored) {}
                }
                printer.mainHandler.post(new ErrorReplyRunnable((MethodResult) b, 0));
                break;
            }
            default: {
                EventSink sink = ((f2.o_2) a).f;
                if (sink != null) sink.success((Map) b);
                break;
            }
        }
    }
}

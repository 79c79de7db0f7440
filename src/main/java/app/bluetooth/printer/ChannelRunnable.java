package app.bluetooth.printer;

import android.bluetooth.BluetoothSocket;

import channel.EventSink;

import java.util.Map;

import plugin.MethodResult;

/**
 * kind 1: answers result target with the message of exception value. kind 2: disconnects printer
 * target, then answers result value with true on the main thread. kind 3: sends state map value to
 * the call bridge's event sink target while Dart listens.
 */
public final class ChannelRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public ChannelRunnable(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                ((MethodResult) target).error("error", ((Exception) value).getMessage(), null);
                break;
            case 2: {
                BluetoothPrinter printer = (BluetoothPrinter) target;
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
                printer.mainHandler.post(new ErrorReplyRunnable((MethodResult) value, 0));
                break;
            }
            default: {
                EventSink sink = ((CallBridgeEvents) target).sink;
                if (sink != null) sink.success((Map) value);
                break;
            }
        }
    }
}

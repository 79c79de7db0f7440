package app.bluetooth.printer;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;
import plugin.MethodResult;

/**
 * Režim 0: provede task na executor vlákně a doručí výsledek callbacku na main vlákně.
 * Jinak: watchdog zápisu, který označí vypršení a zavře socket.
 */
final public class TaskRunnable implements Runnable {

    public final int mode;
    public final Object state;
    public final BluetoothPrinter printer;
    public final Object target;

    public TaskRunnable(Object state, BluetoothPrinter printer, Object target, int mode) {
        this.mode = mode;
        this.state = state;
        this.printer = printer;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                Function0 task = (Function0) state;
                android.os.Handler mainHandler = printer.mainHandler;
                MethodResult callback = (MethodResult) target;
                try {
                    // WriteTimeoutException se šíří bez deklarace; tento řádek umožňuje její catch
                    if (false) throw (WriteTimeoutException) null;
                    // task.invoke() must return a non-null Boolean. A null or another type fails the
                    // unboxing and falls to the generic catch.
                    boolean result = (Boolean) task.invoke();
                    mainHandler.post(new ResultReplyRunnable(callback, result));
                } catch (WriteTimeoutException timeout) {
                    // Codes 1 and 2 match the kinds that ErrorReplyRunnable interprets.
                    mainHandler.post(new ErrorReplyRunnable(callback, 1)); /* timeout */
                } catch (SecurityException se) {
                    mainHandler.post(new ErrorReplyRunnable(callback, 2)); /* permission */
                } catch (Exception e) {
                    // Any other failure, including a cast or unboxing error, goes to the callback
                    // through ChannelRunnable.
                    mainHandler.post(new ChannelRunnable(1, callback, e));
                }
                break;
            }
            default: {
                AtomicBoolean fired = (AtomicBoolean) state;
                BluetoothPrinter p = printer;
                BluetoothSocket socket = (BluetoothSocket) target;
                // Set before the close so writeWithTimeout can tell an IOException caused by this
                // close from other write failures.
                fired.set(true);
                // Compared first so a socket connected later is not cleared.
                if (p.connectedSocket == socket) p.connectedSocket = null;
                try { socket.close(); } catch (Throwable ignored) {}
            }
        }
    }
}

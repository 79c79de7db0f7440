/*
 * Finishes a method call with a fixed reply. TaskRunnable posts kind 1 for a write timeout and
 * kind 2 for a SecurityException to the main handler.
 */
package app.bluetooth.printer;

import plugin.MethodResult;

/** {@code kind}: 0 = úspěch, 1 = timeout, jinak chybějící oprávnění. */
final public class ErrorReplyRunnable implements Runnable {

    public final int kind;
    public final MethodResult callback;

    public ErrorReplyRunnable(MethodResult callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: callback.success(Boolean.TRUE);
                break;
            case 1: callback.error("timeout", "Tiskárna nepřevzala data včas", null);
                break;
            // Every kind other than 0 and 1 lands here, including the 2 posted by TaskRunnable.
            default: callback.error("permission", "Chybí oprávnění k Bluetooth", null);
                break;
        }
    }
}

/*
 * Reports a task's Boolean through success. TaskRunnable posts it to the main handler, so the
 * reply runs on the main thread.
 */
package app.bluetooth.printer;

import plugin.MethodResult;

final public class ResultReplyRunnable implements Runnable {

    final public MethodResult callback;
    final public boolean result;

    public ResultReplyRunnable(MethodResult callback, boolean result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        Boolean v = result;
        callback.success(v);
    }
}

package app.bluetooth.printer;

import k1.j_2;

final public class ResultReplyRunnable implements Runnable {

    final public j_2 callback;
    final public boolean result;

    public ResultReplyRunnable(j_2 callback, boolean result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        // Runs on the main thread. False means the operation ended without an exception but did
        // not succeed.
        Boolean v = result;
        callback.d(v);
    }
}

/*
 * Delivers a pairing outcome to owner.sink as a map. Kind 0 sends type "paired" with the message
 * as the secret, and any other kind sends "pair_failed" with the message as the error. As a
 * Runnable, it calls the sink on whichever thread runs it.
 */
package app.bluetooth.printer;

import channel.EventSink;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ResultPoster implements Runnable {
    public final int kind;
    public final CallBridgeEvents owner;
    public final String message;

    public ResultPoster(CallBridgeEvents owner, String message, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Nothing is sent while owner.sink is null, and the message is not kept for later.
                EventSink sink = owner.sink;
                if (sink != null) {
                    sink.success(MapsKt.mapOf(
                        new Pair("type", "paired"),
                        new Pair("secret", message)
                    ));
                }
                return;

            case 1:
            // Kind 1 and every unknown kind share this branch, so any value other than 0 reports a
            // failure. Like case 0, it drops the event while the sink is null.
            default:
                EventSink failureSink = owner.sink;
                if (failureSink != null) {
                    failureSink.success(MapsKt.mapOf(
                        new Pair("type", "pair_failed"),
                        new Pair("error", message)
                    ));
                }
                return;
        }
    }
}

package app.bluetooth.printer;

import channel.EventSink;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class CallEventPoster implements Runnable {
    public final CallBridgeEvents owner;
    public final String phone;
    public final long timestamp;

    public CallEventPoster(CallBridgeEvents owner, String phone, long timestamp) {
        this.owner = owner;
        this.phone = phone;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        // Builds a map with type "call", the phone and "at". The event is dropped when owner.sink is
        // null.
        EventSink sink = owner.sink;
        if (sink != null) {
            sink.success(MapsKt.mapOf(
                    new Pair("type", "call"),
                    new Pair("phone", phone),
                    new Pair("at", Long.valueOf(timestamp))
            ));
        }
    }
}

package app.bluetooth.printer;

import channel.EventSink;
import channel.StreamHandler;

/** Stream handler of the call bridge's event channel. */
public final class CallBridgeEvents implements StreamHandler {
    /** The sink while Dart listens, else null. */
    public volatile EventSink sink;

    @Override
    public void onListen(Object arguments, EventSink events) {
        sink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        sink = null;
    }
}

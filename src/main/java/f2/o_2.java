package f2;

import channel.EventSink;
import channel.StreamHandler;

/** Stream handler of the call bridge's event channel. */
public final class o_2 implements StreamHandler {
    /** The sink while Dart listens, else null. */
    public volatile EventSink f;

    @Override
    public void onListen(Object arguments, EventSink events) {
        f = events;
    }

    @Override
    public void onCancel(Object arguments) {
        f = null;
    }
}

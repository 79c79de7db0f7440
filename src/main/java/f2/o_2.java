package f2;

import channel.StreamHandler;

import l1.g_2;

/** Stream handler of the call bridge's event channel. */
public final class o_2 implements StreamHandler {
    /** The sink while Dart listens, else null. */
    public volatile g_2 f;

    @Override
    public void onListen(Object arguments, g_2 events) {
        f = events;
    }

    @Override
    public void onCancel(Object arguments) {
        f = null;
    }
}

package channel;

import a0.a_2;

/** Stand-in for Flutter's EventChannel: binds a stream handler to a channel name on the messenger. */
public final class EventChannel {
    public final a_2 messenger;
    public final String name;

    public EventChannel(a_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setStreamHandler(name, handler);
    }
}

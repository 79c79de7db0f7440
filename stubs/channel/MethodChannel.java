package channel;

/**
 * Stand-in for Flutter's MethodChannel: binds a handler to a channel name on the messenger. The int
 * picks the engine's codec, which the stand-in messenger does not use.
 */
public final class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name, int codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }
}

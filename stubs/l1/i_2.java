package l1;

import a0.a_2;
import channel.MethodCallHandler;

/**
 * Stand-in for Flutter's MethodChannel: binds a handler to a channel name on the messenger. The int
 * picks the engine's codec, which the stand-in messenger does not use.
 */
public final class i_2 {
    public final a_2 messenger;
    public final String name;

    public i_2(a_2 messenger, String name, int codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void b(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }
}

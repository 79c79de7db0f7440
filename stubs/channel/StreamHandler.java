package channel;

import l1.g_2;

/** Stand-in for Flutter's EventChannel.StreamHandler: told when Dart starts and stops listening. */
public interface StreamHandler {
    void onListen(Object arguments, g_2 events);

    void onCancel(Object arguments);
}

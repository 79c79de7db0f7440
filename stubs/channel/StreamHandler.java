package channel;

/** Stand-in for Flutter's EventChannel.StreamHandler: told when Dart starts and stops listening. */
public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
}

package channel;

/** Stand-in for Flutter's EventSink: takes each event sent to the Dart side. */
public interface EventSink {
    void success(Object event);
}

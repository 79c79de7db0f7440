package l1;

/** Stand-in for Flutter's EventSink: takes each event sent to the Dart side. */
public interface g_2 {
    void a(Object event);
}

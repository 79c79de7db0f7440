package app.bridge;

/** Stand-in for the Flutter engine's key event result: whether the framework handled the key. */
public interface BooleanResult {
    void complete(boolean handled);
}

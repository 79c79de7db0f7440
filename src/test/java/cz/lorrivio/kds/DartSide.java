package cz.lorrivio.kds;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import channel.BinaryMessenger;
import plugin.MethodResult;

/**
 * Starts MainActivity as the device would and plays the Dart side on the Flutter stand-in: calls on
 * the real channels, and the events of cz.lorrivio.kds/call_bridge_events.
 */
public final class DartSide {
    public final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = controller.get();
    public final BinaryMessenger messenger = activity.messenger;
    public final List<Object> events = new CopyOnWriteArrayList<>();

    public DartSide() {
        messenger.listen("cz.lorrivio.kds/call_bridge_events", events::add);
    }

    /** Calls a method and waits for its answer. */
    public Reply call(String channel, String method, Map<String, ?> arguments) {
        Reply reply = send(channel, method, arguments);
        await(() -> reply.answered);
        return reply;
    }

    /** Calls a method without waiting for its answer. */
    public Reply send(String channel, String method, Map<String, ?> arguments) {
        Reply reply = new Reply();
        messenger.invokeMethod(channel, method, arguments, reply);
        return reply;
    }

    /** The first event of the given type, once it has arrived. */
    public Map<?, ?> event(String type) {
        await(() -> events.stream().anyMatch(e -> type.equals(((Map<?, ?>) e).get("type"))));
        return (Map<?, ?>) events.stream().filter(e -> type.equals(((Map<?, ?>) e).get("type"))).findFirst().get();
    }

    @SuppressWarnings("unchecked")
    public <T> T handler(String channel) {
        return (T) messenger.methodHandlers.get(channel);
    }

    /** Runs what is posted to the main thread until the condition holds, for up to ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One answer to a method call, as Dart receives it. */
    public static final class Reply implements MethodResult {
        public volatile boolean answered;
        public Object value;
        public String code;
        public String message;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            message = errorMessage;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }

        @Override
        public String toString() {
            if (notImplemented) return "not implemented";
            return code != null ? "error " + code + ": " + message : "value: " + value;
        }
    }
}

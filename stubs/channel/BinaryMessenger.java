package channel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import plugin.MethodResult;

/**
 * Stand-in for the Flutter engine's BinaryMessenger (the engine is served by no registry). It keeps
 * the platform side's handlers by channel name and plays the Dart side: it invokes a method and
 * hands over the reply, listens to an event channel and answers the messages sent to Dart. Values
 * pass as they are, without the engine's codecs.
 */
public final class BinaryMessenger {
    public final Map<String, MethodCallHandler> methodHandlers = new HashMap<>();
    public final Map<String, StreamHandler> streamHandlers = new HashMap<>();
    public final Map<String, Function<Object, Object>> dartAnswers = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    public void setStreamHandler(String channel, StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    /** Dart side: calls a method; a channel with no handler answers not implemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodResult result) {
        MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /** Dart side: listens to an event channel; each event reaches the sink. */
    public void listen(String channel, EventSink sink) {
        streamHandlers.get(channel).onListen(null, sink);
    }

    public void cancel(String channel) {
        streamHandlers.get(channel).onCancel(null);
    }

    /** Dart side: how Dart answers each message sent to it on the channel. */
    public void answer(String channel, Function<Object, Object> answer) {
        dartAnswers.put(channel, answer);
    }

    /** Platform side: sends a message to Dart; a channel that Dart does not answer replies null. */
    public void send(String channel, Object message, MessageReply reply) {
        Function<Object, Object> answer = dartAnswers.get(channel);
        reply.reply(answer == null ? null : answer.apply(message));
    }
}

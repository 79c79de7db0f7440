package app.bluetooth.printer;

/** CallBridgeConnection's call handler: hands each forwarded call to Dart on the main thread. */
public final class CallHandler {
    public final CallBridgeEvents events;

    public CallHandler(CallBridgeEvents events) {
        this.events = events;
    }

    public final void onCall(String phone, long at) {
        PluginHolder.handler.post(new CallEventPoster(events, phone, at));
    }
}

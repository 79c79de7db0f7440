package m2;

import app.bluetooth.printer.CallEventPoster;
import app.bluetooth.printer.PluginHolder;

/** CallBridgeConnection's call handler: hands each forwarded call to Dart on the main thread. */
public final class l_2 {
    public final f2.o_2 events;

    public l_2(f2.o_2 events) {
        this.events = events;
    }

    public final void f(String phone, long at) {
        PluginHolder.handler.post(new CallEventPoster(events, phone, at));
    }
}

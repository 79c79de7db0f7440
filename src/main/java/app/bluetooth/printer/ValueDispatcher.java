/*
 * Adapts one Function1 to several callbacks chosen by kind. Kinds 0, 1 and 2 cast target to
 * CallBridgeEvents and post a Runnable to PluginHolder.handler, so the invoking thread only
 * enqueues work. Kind 0 forwards a state map, kind 1 a secret as a "paired" result, and kind 2 an
 * error as "pair_failed". Every call returns Unit.
 */
package app.bluetooth.printer;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ValueDispatcher implements Function1 {
    public final int kind;
    public final Object target;

    public ValueDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                CallBridgeEvents holder0 = (CallBridgeEvents) target;
                Map map0 = (Map) obj;
                PluginHolder.handler.post(new ChannelRunnable(3, holder0, map0));
                break;
            case 1:
                CallBridgeEvents holder1 = (CallBridgeEvents) target;
                String secret = (String) obj;
                ResultPoster poster1 = new ResultPoster(holder1, secret, 0);
                PluginHolder.handler.post(poster1);
                break;
            case 2:
                CallBridgeEvents holder2 = (CallBridgeEvents) target;
                String error = (String) obj;
                ResultPoster poster2 = new ResultPoster(holder2, error, 1);
                PluginHolder.handler.post(poster2);
                break;
            // Any other kind treats target as x2.n_2 and obj as a Boolean. true calls a() on its e
            // field when that field is non-null, and false calls d().
            default:
                x2.n_2 monitor = (x2.n_2) target;
                boolean charging = ((Boolean) obj).booleanValue();
                if (charging) {
                    x2.h_2 handler = monitor.e;
                    if (handler != null) {
                        handler.a();
                    }
                } else {
                    monitor.d();
                }
                break;
        }
        return Unit.INSTANCE;
    }
}

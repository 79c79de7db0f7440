package channel;

import plugin.MethodResult;

/** Stand-in for Flutter's MethodCallHandler: serves the calls on one method channel. */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}

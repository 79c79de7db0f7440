package app.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import channel.BinaryMessenger;

import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for Flutter's FlutterActivity (engine and embedding are served by no registry). onCreate
 * makes the messenger and registers the app's plugins through the generated registrant. Each key
 * event goes to Dart on flutter/keyevent first; one that Dart did not handle goes on to the Activity.
 */
public class FlutterActivity extends Activity {
    public BinaryMessenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new BinaryMessenger();
        GeneratedPluginRegistrant.registerWith(getApplicationContext(), messenger);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean[] handled = new boolean[1];
        JSONObject message = new JSONObject(Map.of(
                "type", event.getAction() == KeyEvent.ACTION_UP ? "keyup" : "keydown",
                "keymap", "android",
                "keyCode", event.getKeyCode()));
        BooleanResult result = value -> handled[0] = value;
        messenger.send("flutter/keyevent", message, new BridgeChannelHandler(0, new BridgeChannelHandler(0, result)));
        return handled[0] || super.dispatchKeyEvent(event);
    }
}

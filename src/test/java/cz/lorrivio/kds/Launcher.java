package cz.lorrivio.kds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the device would (Robolectric plays the device) and does the Dart side's part:
 * each call in -Dcalls, "channel method [JSON arguments]" separated by ';', goes through the real
 * channel and its reply is printed, and so is each event of cz.lorrivio.kds/call_bridge_events.
 * Not a test: the plain test command does not run it (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        DartSide dart = new DartSide();
        dart.messenger.listen("cz.lorrivio.kds/call_bridge_events", event -> System.out.println("event: " + event));
        for (String line : System.getProperty("calls", "").split(";")) {
            if (line.isBlank()) continue;
            String[] call = line.trim().split("\\s+", 3);
            Map<String, Object> arguments = call.length > 2 ? toMap(new JSONObject(call[2])) : null;
            System.out.println(call[0] + " " + call[1] + " -> " + dart.call(call[0], call[1], arguments));
        }
        // events that arrive after the last reply
        long end = System.currentTimeMillis() + Long.getLong("waitMs", 500);
        DartSide.await(() -> System.currentTimeMillis() > end);
    }

    /** JSON arguments as the Flutter codec hands them over: a Map, and a number array as bytes. */
    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                byte[] bytes = new byte[array.length()];
                for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) array.getInt(i);
                value = bytes;
            }
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }
}

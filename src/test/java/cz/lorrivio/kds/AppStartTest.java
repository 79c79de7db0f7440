/*
 * Checks that starting MainActivity registers every channel: one call each on the service,
 * printer, apk and call bridge channels answers, and stop on the call bridge publishes a state map
 * on its event channel.
 */
package cz.lorrivio.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainActivityRegistersEveryChannel() {
        DartSide dart = new DartSide();
        assertEquals(false, dart.call("cz.lorrivio.kds/service", "isRunning", null).value);
        assertEquals(false, dart.call("cz.lorrivio.kds/bt_printer", "bluetoothEnabled", null).value);
        assertEquals("args", dart.call("cz.lorrivio.kds/apk", "inspectApk", Map.of()).code);
        // The state is compared without its error entry, which holds a message only after a
        // failure.
        assertEquals(Map.of("running", false, "connected", false, "address", ""),
                withoutError(dart.call("cz.lorrivio.kds/call_bridge", "state", null).value));
        // stop publishes the state on the event channel
        dart.call("cz.lorrivio.kds/call_bridge", "stop", null);
        DartSide.await(() -> !dart.events.isEmpty());
        assertTrue(dart.events.get(0) instanceof Map);
    }

    /**
     * Copies the map before removing "error", and asserts that entry was null or absent.
     */
    private static Map<?, ?> withoutError(Object state) {
        Map<?, ?> map = new java.util.HashMap<>((Map<?, ?>) state);
        assertEquals(null, map.remove("error"));
        return map;
    }
}

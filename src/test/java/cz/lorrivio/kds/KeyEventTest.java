/*
 * Checks that each key event goes to Dart on flutter/keyevent before the activity sees it. A reply
 * with handled true consumes the key. A reply with handled false, without handled, or null lets
 * the key through to the activity.
 */
package cz.lorrivio.kds;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyEventTest {
    private final DartSide dart = new DartSide();

    private void dartAnswers(Object reply) {
        // Sets the answer for every later message on flutter/keyevent, replacing the previous one,
        // so the loop below can try each reply in turn.
        dart.messenger.answer("flutter/keyevent", message -> reply);
    }

    @Test
    public void aKeyThatDartHandledIsConsumed() {
        dartAnswers(new JSONObject(Map.of("handled", true)));
        // the activity itself does not consume A
        assertTrue(dart.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void anUnhandledOrMalformedAnswerLetsTheKeyThrough() {
        // The empty object and null carry no handled value, so each must count as not handled.
        for (Object reply : new Object[]{new JSONObject(Map.of("handled", false)), new JSONObject(), null}) {
            dartAnswers(reply);
            assertFalse(dart.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
            // back reaches the activity, which tracks it
            assertTrue(dart.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        }
    }
}

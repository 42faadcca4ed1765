/*
 * Runs the exit path on the shared MIDlet. From the start item, UP wraps to item 6, and selecting
 * it sets the menu state to 2. The right soft key and two selects then answer the prompt. Handset
 * never starts the MIDlet a second time, so any test run after this one in the same JVM finds no
 * game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Menu > exit asks first, and yes ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitAsksAndThenEndsTheMidlet() {
        GameScreen2 menu = Handset.menu();
        Handset.press(Handset.key(Canvas.UP));
        Handset.select();
        assertEquals(2, Handset.intField(menu, "state"));
        Handset.press(Handset.key(Canvas.DOWN));
        assertEquals(6, Handset.intField(menu, "selectedIndex"));
        Handset.press(Handset.RIGHT_SOFT);
        assertEquals(-1, Handset.intField(menu, "state"));
        Handset.select();
        Handset.select();
        // Shutdown is not immediate. The loop polls in 50 ms steps, at most 100 rounds or about
        // five seconds, before both statics must be null.
        for (int i = 0; i < 100 && SoundManager.game != null; i++) {
            Handset.pause(50);
        }
        assertNull(SoundManager.game);
        assertNull(Registration.registry);
    }
}

/*
 * Checks two key paths on the running GameScreen2 screens through Handset. The first is typed
 * digits gathering in the menu's inputBuffer until star clears it. The second is the options page:
 * its level chooser, its rows, the held volume key and the effects toggle. Both tests share the
 * one MIDlet, so each leaves the menu on screen for the next.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** GameScreen2's menu and options key paths. */
public class GameScreen2Test {

    @Test
    public void menuCollectsTypedKeysUntilStar() {
        GameScreen2 menu = Handset.menu();
        Handset.press(Canvas.KEY_NUM1);
        Handset.press(Canvas.KEY_NUM9);
        assertEquals("19", menu.inputBuffer);
        Handset.press(Canvas.KEY_STAR);
        assertEquals("", menu.inputBuffer);
        // Clearing the buffer leaves the cursor on the start item, 0.
        assertEquals(0, Handset.intField(menu, "selectedIndex"));
    }

    @Test
    public void optionsKeysWalkRowsAndChoosers() {
        GameScreen2 menu = Handset.menu();
        // Only DOWN is used. From start the down order is 3, 4, 5, so item 5 takes three presses.
        while (Handset.intField(menu, "selectedIndex") != 5) {
            Handset.press(Handset.key(Canvas.DOWN));
        }
        Handset.select();
        GameScreen2 options = Handset.screen(5);
        int[] levels = new int[4];
        // Each right soft key press moves the stored level. The expected reads 2, 3, 2, 1 show
        // that it turns back at 3 instead of wrapping.
        for (int i = 0; i < 4; i++) {
            Handset.press(Handset.RIGHT_SOFT);
            levels[i] = ScoreStore.getLevel();
        }
        assertArrayEquals(new int[] {2, 3, 2, 1}, levels);
        Handset.press(Canvas.KEY_NUM0);
        assertEquals(-1, Handset.intField(options, "selectedIndex"));
        Handset.press(Handset.key(Canvas.UP));
        assertEquals(3, Handset.intField(options, "selectedIndex"));
        // The key is held for a second rather than pressed once. The volume must then lie on the
        // grid 12 + 4k, stay below 36 and equal ScoreStore flag 2.
        GameView.instance.keyPressed(Handset.key(Canvas.LEFT));
        Handset.pause(1000);
        GameView.instance.keyReleased(Handset.key(Canvas.LEFT));
        int volume = GameScreen2.volume;
        assertEquals(0, (volume - 12) % 4);
        assertEquals(true, volume < 40 - 4);
        assertEquals(new Integer(volume), ScoreStore.getFlags()[2]);
        Handset.press(Handset.key(Canvas.UP));
        // On the row above, RIGHT turns effects off and LEFT turns them back on.
        Handset.press(Handset.key(Canvas.RIGHT));
        assertEquals(false, GameScreen2.effectsOn);
        Handset.press(Handset.key(Canvas.LEFT));
        assertEquals(true, GameScreen2.effectsOn);
        Handset.press(Handset.key(Canvas.DOWN));
        Handset.press(Handset.key(Canvas.DOWN));
        assertEquals(0, Handset.intField(options, "selectedIndex"));
        // Selecting on row 0 must bring back screen 1, the menu, which the next test expects to
        // find.
        Handset.select();
        Handset.screen(1);
    }
}

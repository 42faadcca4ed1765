/*
 * Walks each menu job on the shared MIDlet. open moves the cursor down to an item and waits for
 * the screen with the same number. back selects to leave that screen and steps the cursor round to
 * start, so every test leaves the menu as the next one expects. Private widgets are fetched with
 * Handset.field and cast to Widget.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The menu's jobs, one short test each, on the MIDlet as the emulator starts it. */
public class JobsTest {

    /** Moves the menu cursor to the item with the given screen number and selects it. */
    static GameScreen2 open(int item) {
        GameScreen2 menu = Handset.menu();
        // Only DOWN is used. The down order cycles 0, 3, 4, 5, 7, 6, so any item is reached within
        // five presses.
        while (Handset.intField(menu, "selectedIndex") != item) {
            Handset.press(Handset.key(Canvas.DOWN));
        }
        Handset.select();
        return Handset.screen(item);
    }

    /** Leaves a page and puts the menu cursor back on start. */
    static void back() {
        // Assumes the select key on the open page goes back to the menu. The loop then steps down
        // until the cursor wraps to 0.
        Handset.select();
        GameScreen2 menu = Handset.screen(1);
        while (Handset.intField(menu, "selectedIndex") != 0) {
            Handset.press(Handset.key(Canvas.DOWN));
        }
    }

    static Widget widget(GameScreen2 screen, String name) {
        return (Widget) Handset.field(screen, name);
    }

    @Test
    public void startUpEndsOnTheMenuWithTheCursorOnStart() {
        GameScreen2 menu = Handset.menu();
        Widget start = widget(menu, "startItem");
        assertEquals(0, Handset.intField(menu, "selectedIndex"));
        // The cursor sits its own width plus two pixels left of the start item, and one pixel
        // below the item's y.
        assertEquals(start.x - menu.cursor.width - 2, menu.cursor.posX);
        assertEquals(start.y + 1, menu.cursor.posY);
        // Phase 0 is the normal start; LicenceTest expects 1 after a past expiry.
        assertEquals(0, SoundManager.game.getPhase());
    }

    @Test
    public void menuCursorWrapsBothWays() {
        GameScreen2 menu = Handset.menu();
        int[] down = new int[6];
        for (int i = 0; i < 6; i++) {
            Handset.press(Handset.key(Canvas.DOWN));
            down[i] = Handset.intField(menu, "selectedIndex");
        }
        // From start, six downs visit 3, 4, 5, 7, 6 and then 0, so the visiting order differs from
        // the item numbers. One UP from 0 wraps to 6, the exit item.
        assertArrayEquals(new int[] {3, 4, 5, 7, 6, 0}, down);
        Handset.press(Handset.key(Canvas.UP));
        assertEquals(6, Handset.intField(menu, "selectedIndex"));
        assertEquals(widget(menu, "exitItem").y + 1, menu.cursor.posY);
        Handset.press(Handset.key(Canvas.DOWN));
        assertEquals(0, Handset.intField(menu, "selectedIndex"));
    }

    @Test
    public void rulesScrollAndKeepTheirPlace() {
        GameScreen2 rules = open(3);
        assertEquals("OBJECTIVES", widget(rules, "headerLabel").text);
        Widget panel = widget(rules, "textPanel");
        // DOWN is held for a second and must scroll the rules text. Leaving and reopening through
        // the menu must then find the same scrollY.
        GameView.instance.keyPressed(Handset.key(Canvas.DOWN));
        Handset.pause(1000);
        GameView.instance.keyReleased(Handset.key(Canvas.DOWN));
        int scrolled = panel.scrollY;
        assertTrue(scrolled > 0);
        Handset.select();
        // After leaving, the menu cursor stays on item 3, so a single select reopens the rules.
        assertEquals(3, Handset.intField(Handset.screen(1), "selectedIndex"));
        Handset.select();
        assertEquals(scrolled, widget(Handset.screen(3), "textPanel").scrollY);
        back();
    }

    @Test
    public void creditsFitAndStayPut() {
        GameScreen2 credits = open(7);
        assertEquals("CREDITS", widget(credits, "headerLabel").text);
        GameView.instance.keyPressed(Handset.key(Canvas.DOWN));
        Handset.pause(1000);
        GameView.instance.keyReleased(Handset.key(Canvas.DOWN));
        // Even with DOWN held, the credits panel must keep scrollY at 0.
        assertEquals(0, widget(credits, "textPanel").scrollY);
        back();
    }

    @Test
    public void highScoresListTheChosenLevel() throws Exception {
        // Two level-1 scores are stored first. The table lists them under its header row, best
        // first, so 900 comes before 300.
        new ScoreStore(1).addScore(300, 2, 5000);
        new ScoreStore(1).addScore(900, 1, 7000);
        GameScreen2 scores = open(4);
        Widget table = widget(scores, "scoresTable");
        String[][] rows = (String[][]) Handset.field(table, "table");
        assertEquals("900", rows[1][0]);
        assertEquals("300", rows[2][0]);
        Widget level = widget(scores, "levelSelector");
        int[] cycle = new int[4];
        // Each right soft key moves the level selector, and selectedIndex plus 1 gives the level:
        // 2, 3, 2, 1. A fifth press moves on again, and row 1 must then show the three
        // placeholders of an empty store.
        for (int i = 0; i < 4; i++) {
            Handset.press(Handset.RIGHT_SOFT);
            cycle[i] = level.selectedIndex + 1;
        }
        assertArrayEquals(new int[] {2, 3, 2, 1}, cycle);
        Handset.press(Handset.RIGHT_SOFT);
        assertArrayEquals(new String[] {"...", "...", "..."}, ((String[][]) Handset.field(table, "table"))[1]);
        back();
    }

    @Test
    public void optionsStoreLevelAtOnceAndSoundOnRelease() {
        GameScreen2 options = open(5);
        // One DOWN puts the options cursor on row 0, where RIGHT changes the level.
        Handset.press(Handset.key(Canvas.DOWN));
        assertEquals(0, Handset.intField(options, "selectedIndex"));
        // The level is stored as soon as the key goes down. The music row is different: musicOn
        // changes on press, but ScoreStore flag 0 keeps TRUE until the key is released.
        GameView.instance.keyPressed(Handset.key(Canvas.RIGHT));
        assertEquals(2, ScoreStore.getLevel());
        GameView.instance.keyReleased(Handset.key(Canvas.RIGHT));
        Handset.press(Handset.key(Canvas.DOWN));
        GameView.instance.keyPressed(Handset.key(Canvas.RIGHT));
        assertFalse(GameScreen2.musicOn);
        assertEquals(Boolean.TRUE, ScoreStore.getFlags()[0]);
        GameView.instance.keyReleased(Handset.key(Canvas.RIGHT));
        assertEquals(Boolean.FALSE, ScoreStore.getFlags()[0]);
        // LEFT on the music row turns it back on, UP returns to the level row, and LEFT there
        // restores level 1. This leaves the settings the way other tests expect them.
        Handset.press(Handset.key(Canvas.LEFT));
        Handset.press(Handset.key(Canvas.UP));
        Handset.press(Handset.key(Canvas.LEFT));
        assertEquals(1, ScoreStore.getLevel());
        assertEquals(Boolean.TRUE, ScoreStore.getFlags()[0]);
        back();
    }

    @Test
    public void versionShowsForAboutFiveSeconds() {
        GameScreen2 menu = Handset.menu();
        // Typing these six digits on the menu sets its state to 1. Six seconds later it is back at
        // -1 with an empty buffer.
        int[] code = {Canvas.KEY_NUM1, Canvas.KEY_NUM9, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM4, Canvas.KEY_NUM6};
        for (int i = 0; i < code.length; i++) {
            Handset.press(code[i]);
        }
        assertEquals(1, Handset.intField(menu, "state"));
        Handset.pause(6000);
        assertEquals(-1, Handset.intField(menu, "state"));
        assertEquals("", menu.inputBuffer);
    }

    @Test
    public void hiddenMenuRepaintsWholeWhenShown() {
        GameScreen2 menu = Handset.menu();
        // Hiding the canvas sets pauseFrames to 25 and marks a full redraw. A second after
        // showNotify, the mark is cleared and the menu is still current.
        GameView.instance.hideNotify();
        assertEquals(25, menu.pauseFrames);
        assertTrue(menu.redrawPending);
        GameView.instance.showNotify();
        Handset.pause(1000);
        assertFalse(menu.redrawPending);
        assertSame(menu, GameView.currentScreen);
    }

    @Test
    public void audioAlertShowsOnceAndAnyKeyDismissesIt() {
        GameScreen2 menu = Handset.menu();
        // Command 15 is dispatched, as in SoundManagerTest's blocked-device test. After 16 seconds
        // the menu must show its alert. A key, here DOWN, closes it without moving the cursor, and
        // command 16 afterwards lifts the block for later tests.
        SoundManager.dispatchCommand(15);
        Handset.pause(16000);
        assertTrue(GameScreen2.audioBlockShown);
        assertTrue((Boolean) Handset.field(menu, "alertShown"));
        Handset.press(Handset.key(Canvas.DOWN));
        assertFalse((Boolean) Handset.field(menu, "alertShown"));
        assertEquals(0, Handset.intField(menu, "selectedIndex"));
        SoundManager.dispatchCommand(16);
    }
}

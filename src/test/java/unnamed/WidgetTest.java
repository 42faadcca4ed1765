/*
 * Builds Widgets directly once Handset.menu() has started the game. panel makes a text panel of
 * short lines, and stepsToEnd focuses it and counts selectNext calls until one returns false. The
 * scroll tests compare those counts and scrollY with the overflow or the thumb size.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Widget's word wrap, the scroll steps of its text panel, and a table of only the header. */
public class WidgetTest {

    @BeforeClass
    public static void startGame() {
        Handset.menu();
    }

    /** A 100 pixel wide text panel holding the given number of short lines. */
    static Widget panel(int height, int lines) {
        Widget panel = new Widget(Widget.TYPE_SCROLL_TEXT);
        panel.initScrollText(0, 0, 100, height);
        String[] text = new String[lines];
        Arrays.fill(text, "line");
        panel.setItems(text, 50);
        return panel;
    }

    @Test
    public void wrapBreaksAtTheLastSpaceThatFits() {
        Widget panel = panel(200, 1);
        // One pixel wider than "aaa bbb", so two words fit on a line but not three. The empty
        // string stays a line of its own, giving five lines of one font height each.
        int width = panel.font.stringWidth("aaa bbb") + 1;
        panel.setItems(new String[] {"aaa bbb ccc ddd eee", "", "fff"}, width);
        assertArrayEquals(new String[] {"aaa bbb", "ccc ddd", "eee", "", "fff"}, panel.items);
        assertEquals(5 * panel.font.getHeight(), panel.contentHeight);
    }

    /** Steps a focused panel down to its end and counts the steps. */
    static int stepsToEnd(Widget panel) {
        assertTrue(panel.onSelectChanged(true));
        int steps = 0;
        while (panel.selectNext()) {
            steps++;
        }
        return steps;
    }

    @Test
    public void shortOverflowScrollsFourPixelsAStep() {
        Widget panel = panel(60, 6);
        // How far the padded content, plus one, exceeds the 60 pixel height; for example, an
        // overflow of 21 expects 5 steps.
        int overflow = panel.contentHeight + 2 * panel.padding + 1 - 60;
        assertEquals(overflow / 4, stepsToEnd(panel));
        assertFalse(panel.selectNext());
        assertTrue(panel.selectPrevious());
        // The last step backs off by one, so scrollY here counts steps, not pixels.
        assertEquals(overflow / 4 - 1, panel.scrollY);
    }

    @Test
    public void longOverflowScrollsOneThumbStepAtATime() {
        Widget panel = panel(40, 40);
        // With 40 lines in 40 pixels the thumb sets the count: a 12 pixel thumb gives (40 - 12) /
        // 4 = 7 steps.
        assertEquals((40 - panel.thumbSize) / 4, stepsToEnd(panel));
    }

    @Test
    public void tableOfOnlyTheHeaderIsShown() {
        Widget table = new Widget(Widget.TYPE_TABLE);
        table.initTable(0, 0, 100, 100);
        table.setTable(new String[][] {{"points", "time"}});
        // There is no assert here: the test passes if painting a header-only table does not throw.
        table.paint(Image.createImage(176, 208).getGraphics());
    }

    @Test
    public void unfocusedOrFittingPanelsDoNotScroll() {
        Widget fitting = panel(200, 1);
        assertFalse(fitting.onSelectChanged(true));
        assertFalse(fitting.selectNext());
        // This panel was never focused with onSelectChanged(true), so selectNext gives false even
        // with ten lines.
        assertFalse(panel(40, 10).selectNext());
    }
}

package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Widget's word wrap and the scroll steps of its text panel. */
public class WidgetTest {

    @BeforeClass
    public static void startGame() {
        Handset.menu();
    }

    static Widget panel(int height) {
        Widget panel = new Widget(Widget.TYPE_SCROLL_TEXT);
        panel.initScrollText(0, 0, 100, height);
        return panel;
    }

    @Test
    public void wrapBreaksAtTheLastSpaceThatFits() {
        Widget panel = panel(200);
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
        Widget panel = panel(60);
        String[] lines = new String[6];
        java.util.Arrays.fill(lines, "line");
        panel.setItems(lines, 50);
        int overflow = panel.contentHeight + 2 * panel.padding + 1 - 60;
        assertEquals(overflow / 4, stepsToEnd(panel));
        assertFalse(panel.selectNext());
        assertTrue(panel.selectPrevious());
        assertEquals(overflow / 4 - 1, panel.scrollY);
    }

    @Test
    public void longOverflowScrollsOneThumbStepAtATime() {
        Widget panel = panel(40);
        String[] lines = new String[40];
        java.util.Arrays.fill(lines, "line");
        panel.setItems(lines, 50);
        assertEquals((40 - panel.thumbSize) / 4, stepsToEnd(panel));
    }

    @Test
    public void unfocusedOrFittingPanelsDoNotScroll() {
        Widget fitting = panel(200);
        fitting.setItems(new String[] {"one line"}, 50);
        assertFalse(fitting.onSelectChanged(true));
        assertFalse(fitting.selectNext());
        Widget tall = panel(40);
        String[] lines = new String[10];
        java.util.Arrays.fill(lines, "line");
        tall.setItems(lines, 50);
        assertFalse(tall.selectNext());
    }
}

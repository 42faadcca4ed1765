package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** On MicroEmulator's own 176x220 device the splash stops on the resolution error. */
public class StartUpChecksTest {

    @Test
    public void otherCanvasSizeShowsTheResolutionError() {
        Handset.start(null);
        GameScreen2 splash = Handset.screen(0);
        Handset.pause(2000);
        assertTrue(GameView.instance.getHeight() != 208);
        assertEquals(1, SoundManager.game.getPhase());
        assertTrue(Handset.intField(splash, "fadeStep") > 19);
        assertTrue(GameView.currentScreen == splash);
    }
}

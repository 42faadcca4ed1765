/*
 * Starts the game on MicroEmulator's device and reads the first screen's texts twice. The first
 * read has no store and expects only the resolution message. The second read comes after
 * ScoreStore.initStore writes a store, uses a newly built GameScreen2(0), and expects only the
 * licence message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * On MicroEmulator's own 176x220 device the splash stops on the resolution error, and only a past
 * expiry that is stored turns it into the licence error.
 */
public class StartUpChecksTest {

    @Test
    public void otherCanvasSizeShowsTheResolutionErrorUnlessAPastExpiryIsStored() throws Exception {
        Handset.start(null);
        GameScreen2 splash = Handset.screen(0);
        // After the pause, these checks fix the state the texts are read in: a canvas height other
        // than 208, sound phase 1, fadeStep past 19, and the splash still current.
        Handset.pause(2000);
        assertTrue(GameView.instance.getHeight() != 208);
        assertEquals(1, SoundManager.game.getPhase());
        assertTrue(Handset.intField(splash, "fadeStep") > 19);
        assertTrue(GameView.currentScreen == splash);
        // No store yet: its expiry reads -1, which is no expiry.
        String texts = Handset.texts(splash);
        assertTrue(texts, texts.contains("Resolution: 176x220\nExpected: 176x208\nConsult the manual!"));
        assertFalse(texts, texts.contains("Expired"));

        ScoreStore.initStore(1, 140, true, true, 40, 1L);
        texts = Handset.texts(new GameScreen2(0));
        assertTrue(texts, texts.contains("Expired license!\nContact the reseller.\nThank you"));
        assertFalse(texts, texts.contains("Resolution"));
    }
}

/*
 * Sets the stored expiry one second in the past and builds a splash screen. The game phase must
 * then be 1, fadeStep 100 and the stored timer reset to 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The licence expiry stays in force: a stored expiry in the past sends the splash to its error. */
public class LicenceTest {

    @Test
    public void pastExpiryShowsTheLicenceError() throws Exception {
        // The MIDlet must already be running so SoundManager.game exists.
        Handset.menu();
        ScoreStore.setTimer(System.currentTimeMillis() - 1000L);
        GameScreen2 splash = new GameScreen2(0);
        assertEquals(1, SoundManager.game.getPhase());
        assertEquals(100, Handset.intField(splash, "fadeStep"));
        assertEquals(0L, ScoreStore.getTimer());
    }
}

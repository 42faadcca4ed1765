/*
 * Plays levels through the real frame loop. open stores a level and selects start, hint waits out
 * the level-start hint box, and back presses the left soft key until the menu returns. Tests set
 * points or gameOver directly and then poll GameScreen3.state, so all timing rests on 50 ms
 * polling. Each test ends with back so the next test finds the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The play jobs, one short test each, started from the menu as a player starts them. */
public class PlayTest {

    /** Stores the level, chooses start on the menu and waits through the level-start hint box. */
    static GameScreen3 start(int level) {
        GameScreen3 play = open(level);
        hint(play);
        return play;
    }

    /** Stores the level and chooses start on the menu; the level-start hint box is still to come. */
    static GameScreen3 open(int level) {
        Handset.menu();
        // The level is written to ScoreStore before start is selected, and the new level's mode
        // must match it.
        ScoreStore.setLevel(level);
        Handset.select();
        GameScreen3 play = Handset.level();
        assertEquals(level, play.mode);
        return play;
    }

    /** Waits for the hint box of a new level, then for play. */
    static void hint(GameScreen3 play) {
        // Waits up to three seconds for SoundManager to report a state. Its screenType must be 6,
        // and it must be null again once play runs.
        for (int i = 0; i < 60 && SoundManager.getCurrentState() == null; i++) {
            Handset.pause(50);
        }
        assertEquals(6, SoundManager.getCurrentState().screenType);
        waitFor(play, -1);
        // Waits up to five seconds more until play runs with no finish pending.
        for (int i = 0; i < 100 && (!play.playing || (Boolean) Handset.field(play, "finishPending")); i++) {
            Handset.pause(50);
        }
        assertEquals(null, SoundManager.getCurrentState());
    }

    static void waitFor(GameScreen3 play, int state) {
        // Up to 200 polls of 50 ms, ten seconds in all. The assert then reports both values if the
        // state never came.
        for (int i = 0; i < 200 && play.state != state; i++) {
            Handset.pause(50);
        }
        assertEquals(state, play.state);
    }

    /**
     * Leaves play with the back key once the player has stood still for half a second. Opponents
     * move at random and may end the round (the ball taken, a hit in level 3) before the key
     * lands; then the next round is waited for and the key pressed again.
     */
    static void back() {
        GameScreen3 play = (GameScreen3) GameView.currentScreen;
        // At most five tries, each waiting for state -1, half a second of standing still, then the
        // left soft key. The loop stops as soon as the screen changes or the view stops running.
        for (int i = 0; i < 5 && GameView.currentScreen == play && GameView.instance.running; i++) {
            waitFor(play, -1);
            Handset.pause(600);
            Handset.press(Handset.LEFT_SOFT);
        }
        Handset.screen(1);
    }

    @Test
    public void levelOneScoresIntoHighScoresAndPassesAt4000() throws Exception {
        // Play already runs behind the hint box, so the lives are read before it.
        GameScreen3 play = open(1);
        assertEquals(10, play.lives);
        hint(play);
        // Level-1 rewards stand still, unlike level 2's.
        assertEquals(0, play.pieces[GameScreen3.firstRewardIndex].dx);
        GameView.instance.keyPressed(Handset.key(Canvas.RIGHT));
        // RIGHT sets the player's dx to 5 while held. Key 7 gives dx -5 and dy 5, a diagonal step.
        assertEquals(5, play.pieces[GameScreen3.playerIndex].dx);
        GameView.instance.keyReleased(Handset.key(Canvas.RIGHT));
        GameView.instance.keyPressed(Canvas.KEY_NUM7);
        assertEquals(-5, play.pieces[GameScreen3.playerIndex].dx);
        assertEquals(5, play.pieces[GameScreen3.playerIndex].dy);
        GameView.instance.keyReleased(Canvas.KEY_NUM7);
        // An opponent may have taken the ball by now; the pass needs it with the player.
        play.controlledIndex = (short) GameScreen3.playerIndex;
        GameView.instance.keyPressed(Canvas.KEY_NUM5);
        // With the ball on the player, key 5 clears controlledIndex to -1.
        assertEquals(-1, play.controlledIndex);
        GameView.instance.keyReleased(Canvas.KEY_NUM5);
        // Forcing 4000 points and gameOver lets the frame loop finish the round. By state 3 the
        // score is saved as the top row of the level-1 table, and the right soft key then goes
        // back to play.
        play.points = 4000;
        play.gameOver = true;
        waitFor(play, 3);
        assertEquals("4000", new ScoreStore(1).getScores()[1][0]);
        Handset.press(Handset.RIGHT_SOFT);
        waitFor(play, -1);
        back();
    }

    @Test
    public void levelTwoTargetsMoveAndTheRoundRepeatsBelow3000() {
        GameScreen3 play = start(2);
        // In level 2 the first reward already moves.
        assertTrue(play.pieces[GameScreen3.firstRewardIndex].dx != 0);
        // 2990 is below level 2's 3000 line. After state 1 the round restarts at -1 with points
        // back to 0 and lives to 10.
        play.points = 2990;
        play.gameOver = true;
        waitFor(play, 1);
        waitFor(play, -1);
        assertEquals(0, play.points);
        assertEquals(10, play.lives);
        back();
    }

    @Test
    public void levelThreeTimeLandsInHighScores() throws Exception {
        GameScreen3 play = start(3);
        // Level 3 holds eight pieces.
        assertEquals(8, play.pieceCount);
        // After about 1.5 s the stored time must have 1 to 9 in its second field, as 1000 ms reads
        // 00:01:00 in ScoreStoreTest.
        Handset.pause(1500);
        play.gameOver = true;
        waitFor(play, 1);
        String time = new ScoreStore(3).getTimes()[1][0];
        assertTrue(time, time.matches("00:0[1-9]:\\d\\d"));
        waitFor(play, -1);
        back();
    }

    @Test
    public void passedLevelLeadsToTheNextWithItsHint() {
        GameScreen3 play = start(1);
        play.points = 4000;
        play.gameOver = true;
        waitFor(play, 3);
        // Answering the pass prompt with the left soft key starts a new GameScreen3 in mode 2,
        // with its own hint, and stores level 2.
        Handset.press(Handset.LEFT_SOFT);
        GameScreen3 next = Handset.level();
        assertEquals(2, next.mode);
        hint(next);
        assertEquals(2, ScoreStore.getLevel());
        back();
    }

    @Test
    public void exitPromptAnsweredNoReturnsToPlay() {
        GameScreen3 play = start(1);
        // The right soft key during play raises the exit prompt, state 6. The right soft key again
        // answers no, and play resumes with the view still running.
        Handset.press(Handset.RIGHT_SOFT);
        waitFor(play, 6);
        Handset.press(Handset.RIGHT_SOFT);
        waitFor(play, -1);
        assertTrue(play.playing);
        assertTrue(GameView.instance.running);
        back();
    }

    @Test
    public void shownAgainPlayWaitsBehindThePauseOverlay() {
        GameScreen3 play = start(1);
        // Hiding and showing the canvas puts play behind the overlay. The first key only dismisses
        // it, so DOWN leaves the player's dy at 0. The test then waits five seconds before back.
        GameView.instance.hideNotify();
        GameView.instance.showNotify();
        assertTrue((Boolean) Handset.field(play, "overlayShown"));
        Handset.press(Handset.key(Canvas.DOWN));
        assertFalse((Boolean) Handset.field(play, "overlayShown"));
        assertEquals(0, play.pieces[GameScreen3.playerIndex].dy);
        Handset.pause(5000);
        back();
    }
}

/*
 * Checks GameScreen3's rules outside the frame loop. Each test builds its own level with
 * level(mode) on a 176 by 208 area and sets public fields directly. It then either calls the
 * private resolveContact by reflection or renders one frame into an offscreen Graphics. startGame
 * starts the MIDlet once so GameView.instance exists, and release frees the level after each test,
 * so every test must call level before anything else.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GameScreen3's scoring, lives, game over, level-pass thresholds, the level-3 ball, the view's
 * own screen after a level, and prompts.
 */
public class GameScreen3Test {

    private GameScreen3 play;
    /**
     * An offscreen image of the same 176 by 208 size gives render a Graphics to draw into.
     */
    private final Graphics g = Image.createImage(176, 208).getGraphics();

    @BeforeClass
    public static void startGame() {
        Handset.menu();
        // Set by hand because the prompt test reads GameView.instance.running. That test puts it
        // back to true after the exit answer clears it.
        GameView.instance.running = true;
    }

    GameScreen3 level(int mode) {
        play = new GameScreen3(mode, 176, 208, GameView.instance);
        return play;
    }

    @After
    public void release() {
        play.release();
    }

    void contact(int q, int m, int type) throws Exception {
        // resolveContact is private, so it is reached by reflection and called with pieces q and m
        // and a contact type. These tests use type 3 for a reward and type 1 for an opponent.
        Method resolve = GameScreen3.class.getDeclaredMethod("resolveContact", ShapeSprite.class, ShapeSprite.class, int.class);
        resolve.setAccessible(true);
        resolve.invoke(play, play.pieces[q], play.pieces[m], type);
    }

    @Test
    public void shownTargetsScoreTheirValueAndHiddenOnesDoNot() throws Exception {
        level(1);
        int first = GameScreen3.firstRewardIndex;
        // Worked case: 480 points plus the reward value 70 gives 550. Setting rewards[0] to 0 lets
        // this contact count. The contact raises it to at least 30, which is why the second,
        // identical contact adds nothing.
        play.points = 480;
        play.rewards[0] = 0;
        play.rewardValues[0] = 70;
        contact(GameScreen3.playerIndex, first, 3);
        assertEquals(550, play.points);
        assertEquals(70, play.lastReward);
        assertTrue(play.rewards[0] >= 30);
        assertEquals(1, play.bonusTimers[1][0]);
        assertEquals(0, play.bonusTimers[2][0]);
        contact(GameScreen3.playerIndex, first, 3);
        assertEquals(550, play.points);
    }

    @Test
    public void opponentTouchCostsALifeAndTheLastOneEndsTheGame() throws Exception {
        level(1);
        // Touching piece 2 takes lives from 10 to 9. With one life left, the same touch reaches 0
        // and sets gameOver.
        contact(GameScreen3.playerIndex, 2, 1);
        assertEquals(9, play.lives);
        assertFalse(play.gameOver);
        play.lives = 1;
        contact(GameScreen3.playerIndex, 2, 1);
        assertEquals(0, play.lives);
        assertTrue(play.gameOver);
    }

    @Test
    public void angryOpponentCostsNoLifeButStartsTheFoul() throws Exception {
        level(1);
        // The same contact with piece 1 leaves all 10 lives and sets foulFrames to 0.
        contact(GameScreen3.playerIndex, 1, 1);
        assertEquals(10, play.lives);
        assertEquals(0, Handset.intField(play, "foulFrames"));
    }

    /** Shows the results of a finished round and lets them time out. */
    int results(int points, long playTime) {
        play.playing = false;
        play.gameOver = true;
        play.state = 1;
        play.points = points;
        play.playTime = playTime;
        // minDisplayTime -1 lets a single render settle the round, and the returned state shows
        // the outcome. In the next test, -1 is a repeat and 2 a pass.
        play.minDisplayTime = -1;
        play.render(g);
        return play.state;
    }

    @Test
    public void levelsPassAt4000And3000PointsAndTwoMinutes() {
        level(1);
        // Level 1 passes at 4000: 3999 gives -1 and resets points to 0, while 4000 gives 2. Level
        // 2's line is 3000. Level 3 goes by play time: 119000 ms fails and 120000 ms, two minutes,
        // passes.
        assertEquals(-1, results(3999, 1000));
        assertEquals(0, play.points);
        assertEquals(2, results(4000, 1000));
        // Each level is released before the next one is built, because the After method only frees
        // the one left in play.
        play.release();
        level(2);
        assertEquals(-1, results(2999, 1000));
        assertEquals(2, results(3000, 1000));
        play.release();
        level(3);
        assertEquals(-1, results(0, 119000));
        assertEquals(2, results(0, 120000));
    }

    @Test
    public void levelThreeBallTakesThePlayersSpeedOnEachAxis() throws Exception {
        level(3);
        play.playing = true;
        // finishPending is private, so reflection clears it before the frame is rendered.
        Field finishPending = GameScreen3.class.getDeclaredField("finishPending");
        finishPending.setAccessible(true);
        finishPending.set(play, Boolean.FALSE);
        // With the player moving at dx 5 and dy 0, one frame must give the ball the same dx and
        // dy.
        play.pieces[GameScreen3.playerIndex].dx = 5;
        play.pieces[GameScreen3.playerIndex].dy = 0;
        play.render(g);
        assertEquals(play.pieces[GameScreen3.playerIndex].dx, play.pieces[GameScreen3.ballIndex].dx);
        assertEquals(play.pieces[GameScreen3.playerIndex].dy, play.pieces[GameScreen3.ballIndex].dy);
    }

    @Test
    public void finishedLevelHandsTheViewBackToItsOwnScreen() throws Exception {
        level(1);
        GameView view = GameView.instance;
        // currentScreen is static and read by Handset's waits, so the shown screen is saved here
        // and restored at the end.
        GameScreen shown = GameView.currentScreen;
        view.level = play;
        view.gameThread = new Thread();
        GameView.currentScreen = play;
        // With the level, a game thread and currentScreen set as during play, finishLevel must
        // make the view itself the current screen.
        view.finishLevel();
        assertSame(view, GameView.currentScreen);
        GameView.currentScreen = shown;
    }

    @Test
    public void promptsAnswerWithTheSoftKeys() {
        level(1);
        // State 3 answered with the right soft key gives state 8. State 6 answered with the left
        // soft key sets exitCode 3 and stops the view, so running is restored afterwards for later
        // tests.
        play.state = 3;
        play.onKeyPressed(Handset.RIGHT_SOFT);
        assertEquals(8, play.state);
        play.state = 6;
        play.onKeyPressed(Handset.LEFT_SOFT);
        assertEquals(3, play.exitCode);
        assertFalse(GameView.instance.running);
        GameView.instance.running = true;
    }
}

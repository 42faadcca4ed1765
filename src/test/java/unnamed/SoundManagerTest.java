/*
 * Runs a fresh SoundManager on its own thread for each test and swaps its static players for
 * Recorders. Each test dispatches numbered commands and counts how often each player was started.
 * lastActionTime is moved forward or back to land inside or outside the manager's time windows.
 * Every test ends with command 9, which the last test shows closes the players and ends the
 * thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** SoundManager's command slots and time windows, with the test's own players. */
public class SoundManagerTest {

    /** A player that only records what the sound thread asks of it. */
    static class Recorder implements Player {
        int starts;
        boolean closed;
        /**
         * Starts prefetched. start, stop and close move the state, so the manager sees the same
         * state changes a player would report.
         */
        int state = PREFETCHED;

        public void start() { starts++; state = STARTED; }
        public void stop() { state = PREFETCHED; }
        public void close() { closed = true; state = CLOSED; }
        public int getState() { return state; }
        public void realize() { }
        public void prefetch() { }
        public void deallocate() { }
        public long setMediaTime(long now) { return now; }
        public long getMediaTime() { return 0; }
        public long getDuration() { return 0; }
        public String getContentType() { return "audio/midi"; }
        public void setLoopCount(int count) { }
        public void addPlayerListener(PlayerListener listener) { }
        public void removePlayerListener(PlayerListener listener) { }
        public Control[] getControls() { return new Control[0]; }
        public Control getControl(String type) { return null; }
    }

    private final Recorder track = new Recorder();
    private final Recorder select = new Recorder();
    private final Recorder ok = new Recorder();
    private final Recorder collect = new Recorder();
    private final Recorder points = new Recorder();
    private final Recorder record = new Recorder();
    private final Recorder end = new Recorder();
    private SoundManager manager;
    private Thread thread;

    @Before
    public void startSoundThread() {
        // lastUpdateTime is reset and then polled until the new thread writes it, so the Recorders
        // are installed only once the loop is running.
        SoundManager.lastUpdateTime = 0L;
        manager = new SoundManager();
        thread = new Thread(manager);
        thread.start();
        while (SoundManager.lastUpdateTime == 0L) {
            Handset.pause(20);
        }
        SoundManager.trackPlayer = track;
        SoundManager.selectPlayer = select;
        SoundManager.okPlayer = ok;
        SoundManager.collectPlayer = collect;
        SoundManager.pointsPlayer = points;
        SoundManager.recordPlayer = record;
        SoundManager.endPlayer = end;
        // screenMode 1 and ready are set last. Tests for other modes overwrite screenMode before
        // dispatching.
        SoundManager.screenMode = 1;
        SoundManager.ready = true;
    }

    @After
    public void stopSoundThread() throws InterruptedException {
        SoundManager.dispatchCommand(9);
        // join waits up to three seconds, so this manager's thread is normally gone before the
        // next test starts another.
        thread.join(3000);
    }

    /** Puts the last sound action the given number of milliseconds from now. */
    void lastAction(long fromNow) {
        // A future time makes the last sound look just played; a past time makes it look long
        // over.
        manager.lastActionTime = System.currentTimeMillis() + fromNow;
    }

    @Test
    public void menuDropsACommandWithin300msOfTheLast() {
        // Command 3 starts select once. With the last action set to now, command 2 within 300 ms
        // is dropped rather than held: after 500 ms in total, a fresh command 2 starts ok only
        // once, and select is back to prefetched.
        SoundManager.dispatchCommand(3);
        Handset.pause(300);
        assertEquals(1, select.starts);
        lastAction(0);
        SoundManager.dispatchCommand(2);
        Handset.pause(300);
        assertEquals(0, ok.starts);
        Handset.pause(200);
        SoundManager.dispatchCommand(2);
        Handset.pause(300);
        assertEquals(1, ok.starts);
        assertEquals(Player.PREFETCHED, select.state);
    }

    @Test
    public void musicRestartsOnlyAfterASecondOfQuietAndNeverDisplacesACommand() {
        // Command 14 right after 3 must not displace it, so select still starts once. select is
        // then stopped by hand. With the last action 500 ms ago, 14 starts nothing; at 1500 ms ago
        // the track starts.
        SoundManager.dispatchCommand(3);
        SoundManager.dispatchCommand(14);
        Handset.pause(300);
        assertEquals(1, select.starts);
        select.stop();
        lastAction(-500);
        SoundManager.dispatchCommand(14);
        Handset.pause(300);
        assertEquals(0, track.starts);
        lastAction(-1500);
        SoundManager.dispatchCommand(14);
        Handset.pause(300);
        assertEquals(1, track.starts);
    }

    @Test
    public void playRetriesTheEndSoundButDropsACollision() {
        // In mode 3, with the last action 2 s ahead, commands 5 and 6 play nothing. Once the last
        // action is a second past, end plays without a new dispatch, while collect never starts.
        SoundManager.screenMode = 3;
        lastAction(2000);
        SoundManager.dispatchCommand(5);
        Handset.pause(300);
        SoundManager.dispatchCommand(6);
        Handset.pause(300);
        assertEquals(0, end.starts);
        lastAction(-1000);
        Handset.pause(300);
        assertEquals(0, collect.starts);
        assertEquals(1, end.starts);
    }

    @Test
    public void blockedDeviceHoldsCommandsAndItsReturnReloads() {
        // After command 15, command 3 leaves select unstarted. Command 16 then closes both the
        // track and select players.
        SoundManager.screenMode = 2;
        SoundManager.dispatchCommand(15);
        Handset.pause(250);
        SoundManager.dispatchCommand(3);
        Handset.pause(400);
        assertEquals(0, select.starts);
        SoundManager.dispatchCommand(16);
        Handset.pause(400);
        assertTrue(track.closed);
        assertTrue(select.closed);
    }

    @Test
    public void stopReleasesThePlayersAndEndsTheThread() throws InterruptedException {
        // Command 9 ends the thread within two seconds, closes ok and clears okPlayer. The After
        // method then sends 9 again to a thread that has already ended.
        SoundManager.dispatchCommand(9);
        thread.join(2000);
        assertFalse(thread.isAlive());
        assertTrue(ok.closed);
        assertEquals(null, SoundManager.okPlayer);
    }
}

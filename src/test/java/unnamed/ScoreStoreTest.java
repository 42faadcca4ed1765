/*
 * Exercises ScoreStore against the emulator's in-memory record stores, which need the MIDlet
 * running, hence startGame. score and time build raw records, two ints and a long or a single
 * long, so compare can be checked without storing anything. The last test deletes record store "0"
 * and checks that the settings getters answer -1 or null until initStore creates it again.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** ScoreStore's orders, trimming, settings records and empty-store answers. */
public class ScoreStoreTest {

    @BeforeClass
    public static void startGame() {
        Handset.menu();
    }

    static byte[] score(int points, int lives, long time) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(points);
        out.writeInt(lives);
        out.writeLong(time);
        return bytes.toByteArray();
    }

    static byte[] time(long time) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeLong(time);
        return bytes.toByteArray();
    }

    @Test
    public void comparatorOrdersByPointsLivesThenTime() throws Exception {
        ScoreStore scores = new ScoreStore(1);
        // Points decide first, so 300 with 9 lives gives -1 against 400 with 1 life. With equal
        // points, lives decide, then time: 30 against 40 gives 1 at 400 points but -1 at 0 points.
        // A two-byte record compares as 0.
        assertEquals(-1, scores.compare(score(300, 9, 10), score(400, 1, 10)));
        assertEquals(1, scores.compare(score(400, 2, 10), score(400, 1, 10)));
        assertEquals(1, scores.compare(score(400, 2, 30), score(400, 2, 40)));
        assertEquals(-1, scores.compare(score(0, 2, 30), score(0, 2, 40)));
        assertEquals(0, scores.compare(new byte[2], score(1, 1, 1)));
        // Store 3 compares single-long times, 10 against 20 giving -1. Store 4 returns 0 for the
        // same pair.
        assertEquals(-1, new ScoreStore(3).compare(time(10), time(20)));
        assertEquals(0, new ScoreStore(4).compare(time(10), time(20)));
    }

    @Test
    public void storesKeepTheBestFive() throws Exception {
        ScoreStore scores = new ScoreStore(2);
        // Six scores go into store 2. The header row plus five rows come back in descending
        // points, so 10 is dropped, and 1000 ms shows as 00:01:00.
        int[] points = {50, 700, 10, 300, 900, 20};
        for (int i = 0; i < points.length; i++) {
            scores.addScore(points[i], 3, 1000);
        }
        String[][] rows = scores.getScores();
        assertEquals(6, rows.length);
        assertArrayEquals(new String[] {"points      ", "lifes      ", "time"}, rows[0]);
        String[] listed = new String[5];
        for (int i = 0; i < 5; i++) {
            listed[i] = rows[i + 1][0];
        }
        assertArrayEquals(new String[] {"900", "700", "300", "50", "20"}, listed);
        assertEquals("00:01:00", rows[1][2]);
        ScoreStore times = new ScoreStore(3);
        // Six times from 1000 to 6000 ms keep 6000 first and 2000 last, so 1000 is dropped.
        for (long t = 1000; t <= 6000; t += 1000) {
            times.addTime(t);
        }
        String[][] timeRows = times.getTimes();
        assertEquals("00:06:00", timeRows[1][0]);
        assertEquals("00:02:00", timeRows[5][0]);
    }

    @Test
    public void emptyStoresAnswerWithPlaceholders() throws Exception {
        // Store 4 holds no records, so both tables give placeholder rows. The loop visits only ids
        // 0 and 5, and both must be refused with the message Incorrect data store!
        assertArrayEquals(new String[] {"...", "...", "..."}, new ScoreStore(4).getScores()[1]);
        assertArrayEquals(new String[][] {{"time"}, {"..."}}, new ScoreStore(4).getTimes());
        for (int id = 0; id <= 5; id += 5) {
            try {
                new ScoreStore(id);
                fail("store " + id);
            } catch (Exception expected) {
                assertEquals("Incorrect data store!", expected.getMessage());
            }
        }
    }

    @Test
    public void settingsRecordsAreSeededOnceAndOverwritten() throws Exception {
        // With the settings store already present, initStore returns false and does not write its
        // timer of 1: the timer still reads Long.MAX_VALUE. Level, frame period and flags set
        // afterwards read back as written.
        assertFalse(ScoreStore.initStore(3, 1, false, false, 1, 1L));
        ScoreStore.setLevel(3);
        ScoreStore.setFramePeriod(98);
        ScoreStore.setFlags(false, true, 64);
        assertEquals(3, ScoreStore.getLevel());
        assertEquals(98, ScoreStore.getFramePeriod());
        assertArrayEquals(new Object[] {Boolean.FALSE, Boolean.TRUE, new Integer(64)}, ScoreStore.getFlags());
        assertEquals(Long.MAX_VALUE, ScoreStore.getTimer());

        // Once store "0" is deleted, setLevel leaves nothing readable and every getter answers -1
        // or null. initStore then returns true and seeds level 1 and period 140.
        RecordStore.deleteRecordStore("0");
        ScoreStore.setLevel(2);
        assertEquals(-1, ScoreStore.getLevel());
        assertEquals(-1, ScoreStore.getFramePeriod());
        assertNull(ScoreStore.getFlags());
        assertEquals(-1L, ScoreStore.getTimer());
        assertTrue(ScoreStore.initStore(1, 140, true, true, 40, Long.MAX_VALUE));
        assertEquals(1, ScoreStore.getLevel());
        assertEquals(140, ScoreStore.getFramePeriod());
    }
}

/*
 * Persists game data in MIDP record stores. An instance, for store id 1 to 4, appends ranked
 * records to the store named by its id, trims it to five and lists the records as string tables;
 * it is also the RecordComparator that orders them. addScore writes int, int, long records, ranked
 * by compareByHeader for ids 1 and 2, and addTime writes single long records, ranked by
 * compareByLong for id 3. The static methods read and overwrite the settings store "0", whose
 * records 1 to 4 come from initStore; its setters write nothing until initStore has run. Every
 * method opens its store, does its work and closes it, printing and swallowing exceptions.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import lanvaVik.ImpGame;

public final class ScoreStore implements RecordComparator {

    /**
     * Highest store id the constructor accepts; ids run from 1 up to this value.
     */
    private int modeLimit = 4;
    /**
     * Doubles as the record store name via String.valueOf, so id 2 uses store "2", and selects the
     * comparison in compare.
     */
    public int storeId = 0;

    public ScoreStore(int storeId) throws Exception {
        // Ids outside 1 to 4 throw; id 0 is rejected, so an instance never opens the settings
        // store "0". Id 4 is accepted, but compare has no case for it and ranks all its records
        // equal.
        if (storeId > 0 && storeId <= modeLimit) {
            this.storeId = storeId;
            return;
        } else {
            throw new Exception("Incorrect data store!");
        }
    }

    /**
     * Returns -1, 1 or 0, which match RecordComparator.PRECEDES, FOLLOWS and EQUIVALENT, so an
     * enumeration built with this comparator lists records in ascending rank, lowest first.
     */
    public final int compare(byte[] record1, byte[] record2) {
        int ret = 0;

        // Ids 1 and 2 share the header comparison, id 3 uses the leading long, and id 4 falls
        // through and returns 0.
        switch (this.storeId) {
        case 1:
        case 2:
            ret = compareByHeader(record1, record2);
            break;
        case 3:
            ret = compareByLong(record1, record2);
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * Orders int, int, long records ascending by the first int, then the second int, then the
     * long. A record too short to read raises an IOException before ret is set, so the error is
     * printed and the pair is treated as equal.
     */
    private static int compareByHeader(byte[] record1, byte[] record2) {
        int ret = 0;

        try {
            // extract stored raw data
            ByteArrayInputStream raw1 = new ByteArrayInputStream(record1);
            DataInputStream raw1Converter = new DataInputStream(raw1);

            ByteArrayInputStream raw2 = new ByteArrayInputStream(record2);
            DataInputStream raw2Converter = new DataInputStream(raw2);

            // Both streams are read in step, so each readInt or readLong compares the same field
            // of the two records.
            int input1 = raw1Converter.readInt();
            int input2 = raw2Converter.readInt();

            // compares records
            if (input1 < input2) {
                ret = -1;
            } else {
                if (input1 > input2) {
                    ret = 1;
                } else {
                    // Reached only when the first ints are equal; the second int decides next.
                    int secondary1 = raw1Converter.readInt();
                    int secondary2 = raw2Converter.readInt();

                    if (secondary1 < secondary2) {
                        ret = -1;
                    } else {
                        if (secondary1 > secondary2) {
                            ret = 1;
                        } else {
                            // Both ints tie here, so input1 also equals the other record's first
                            // value and the long decides. Example: (100, 3, 5000) against (100, 3,
                            // 4000) gives -1, putting the larger long first; with a first value of
                            // 0, the smaller long comes first.
                            long input3 = raw1Converter.readLong();
                            long input4 = raw2Converter.readLong();

                            // a non-zero first value reverses the order of the long values
                            if (input1 != 0) {
                                if (input3 > input4) {
                                    ret = -1;
                                } else if (input3 < input4) {
                                    ret = 1;
                                } else {
                                    ret = 0;
                                }
                            } else {
                                if (input3 < input4) {
                                    ret = -1;
                                } else if (input3 > input4) {
                                    ret = 1;
                                } else {
                                    ret = 0;
                                }
                            }
                        }
                    }
                }
            }
            // close converters
            raw1.close();
            raw1Converter.close();

            raw2.close();
            raw2Converter.close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }
        return ret;
    }

    /**
     * Orders records ascending by their leading long; any bytes after it are ignored, and an
     * unreadable record compares as equal.
     */
    private static int compareByLong(byte[] record1, byte[] record2) {
        int ret = 0;

        try {
            // extract stored raw data
            ByteArrayInputStream raw1 = new ByteArrayInputStream(record1);
            DataInputStream raw1Converter = new DataInputStream(raw1);

            ByteArrayInputStream raw2 = new ByteArrayInputStream(record2);
            DataInputStream raw2Converter = new DataInputStream(raw2);

            // the first data available is a long
            long input1 = raw1Converter.readLong();
            long input2 = raw2Converter.readLong();

            // compares records
            if (input1 < input2) {
                ret = -1;
            } else {
                if (input1 > input2) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            }
            // close converters
            raw1.close();
            raw1Converter.close();

            raw2.close();
            raw2Converter.close();
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }
        return ret;
    }

    /**
     * Writes a 16-byte record holding score, globalLifes and timer, in the order compareByHeader
     * and getScores read them.
     */
    public final void addScore(int score, int globalLifes, long timer) {
        RecordStore scoreStore = null;
        ByteArrayOutputStream rawData;
        DataOutputStream dataIn;

        try {
            // open score store
            scoreStore = RecordStore.openRecordStore(String.valueOf(this.storeId), true);
            // prepares data
            rawData = new ByteArrayOutputStream();
            dataIn = new DataOutputStream(rawData);

            dataIn.writeInt(score);
            dataIn.writeInt(globalLifes);
            dataIn.writeLong(timer);
            dataIn.flush();
            // adds a new record
            byte[] rawByteData = rawData.toByteArray();
            // The new record joins the store before ranking, so it can itself be the one deleted
            // below if it ranks lowest.
            scoreStore.addRecord(rawByteData, 0, rawByteData.length);
            // close streams
            rawData.close();
            dataIn.close();
            // stores only five records
            RecordEnumeration toBeDeleted;
            // Enumerates in ascending rank, so the first id is the lowest-ranked record. Only one
            // record is deleted per call, which keeps the store at five as long as it held at most
            // five before this add.
            if ((toBeDeleted = scoreStore.enumerateRecords(null, this, false)).numRecords() > 5) {
                scoreStore.deleteRecord(toBeDeleted.nextRecordId());
            }
            // Releases the enumeration; an earlier exception skips this, but the store is still
            // closed below.
            toBeDeleted.destroy();
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        // Closes whether or not the work above failed; scoreStore is null only when opening
        // failed.
        if (scoreStore != null) {
            try {
                scoreStore.closeRecordStore();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Writes an 8-byte record holding only timer, the layout compareByLong and getTimes read. The
     * trim below then drops the lowest-ranked record when there are more than five.
     */
    public final void addTime(long timer) {
        RecordStore scoreStore = null;
        ByteArrayOutputStream rawData;
        DataOutputStream dataIn;

        try {
            // open score store
            scoreStore = RecordStore.openRecordStore(String.valueOf(this.storeId), true);
            // prepares data
            rawData = new ByteArrayOutputStream();
            dataIn = new DataOutputStream(rawData);

            dataIn.writeLong(timer);
            dataIn.flush();
            // adds a new record
            byte[] rawByteData = rawData.toByteArray();
            // As in addScore, the new time is added first and may itself be trimmed.
            scoreStore.addRecord(rawByteData, 0, rawByteData.length);
            // close streams
            rawData.close();
            dataIn.close();
            // stores only five records
            RecordEnumeration toBeDeleted;
            // For store 3, compareByLong puts the smallest time first, so that record is the one
            // removed.
            if ((toBeDeleted = scoreStore.enumerateRecords(null, this, false)).numRecords() > 5) {
                scoreStore.deleteRecord(toBeDeleted.nextRecordId());
            }
            toBeDeleted.destroy();
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        if (scoreStore != null) {
            try {
                scoreStore.closeRecordStore();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Overwrites record 1 with the level as a 4-byte int. Nothing is written while the store is
     * empty, so initStore must run first; record ids in a new MIDP store start at 1, which makes
     * initStore's first added record id 1.
     */
    public static void setLevel(int level) {
        RecordStore gameStore = null;
        ByteArrayOutputStream rawData;
        DataOutputStream dataIn;

        try {
            // open game data store
            gameStore = RecordStore.openRecordStore(String.valueOf(0), true);
            // prepares data
            rawData = new ByteArrayOutputStream();
            dataIn = new DataOutputStream(rawData);

            dataIn.writeInt(level);
            dataIn.flush();
            // updates data
            byte[] rawByteData = rawData.toByteArray();
            if (gameStore.getNumRecords() > 0) {
                gameStore.setRecord(1, rawByteData, 0, rawByteData.length);
            }
            // closes streams
            rawData.close();
            dataIn.close();
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        if (gameStore != null) {
            try {
                gameStore.closeRecordStore();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Overwrites record 4, the timer, of store "0". It has the same precondition as setLevel.
     */
    public static void setTimer(long timer) {
        RecordStore gameStore = null;
        ByteArrayOutputStream rawData;
        DataOutputStream dataIn;

        try {
            // open game data store
            gameStore = RecordStore.openRecordStore(String.valueOf(0), true);
            // prepares data
            rawData = new ByteArrayOutputStream();
            dataIn = new DataOutputStream(rawData);

            dataIn.writeLong(timer);
            dataIn.flush();
            // updates data
            byte[] rawByteData = rawData.toByteArray();
            if (gameStore.getNumRecords() > 0) {
                gameStore.setRecord(4, rawByteData, 0, rawByteData.length);
            }
            // closes streams
            rawData.close();
            dataIn.close();
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        if (gameStore != null) {
            try {
                gameStore.closeRecordStore();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Overwrites record 2 of store "0". It has the same precondition as setLevel.
     */
    public static void setFramePeriod(int framePeriod) {
        RecordStore gameStore = null;
        ByteArrayOutputStream rawData;
        DataOutputStream dataIn;

        try {
            // open game data store
            gameStore = RecordStore.openRecordStore(String.valueOf(0), true);
            // prepares data
            rawData = new ByteArrayOutputStream();
            dataIn = new DataOutputStream(rawData);

            dataIn.writeInt(framePeriod);
            dataIn.flush();
            // updates data
            byte[] rawByteData = rawData.toByteArray();
            if (gameStore.getNumRecords() > 0) {
                gameStore.setRecord(2, rawByteData, 0, rawByteData.length);
            }
            // closes streams
            rawData.close();
            dataIn.close();
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        if (gameStore != null) {
            try {
                gameStore.closeRecordStore();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Overwrites record 3 of store "0" with two booleans and an int, 6 bytes, in the order
     * getFlags reads them. It has the same precondition as setLevel.
     */
    public static void setFlags(boolean musicOn, boolean effectsOn, int volume) {
        RecordStore gameStore = null;
        ByteArrayOutputStream rawData;
        DataOutputStream dataIn;

        try {
            // open game data store
            gameStore = RecordStore.openRecordStore(String.valueOf(0), true);
            // prepares data
            rawData = new ByteArrayOutputStream();
            dataIn = new DataOutputStream(rawData);

            dataIn.writeBoolean(musicOn);
            dataIn.writeBoolean(effectsOn);
            dataIn.writeInt(volume);
            dataIn.flush();
            // updates data
            byte[] rawByteData = rawData.toByteArray();
            if (gameStore.getNumRecords() > 0) {
                gameStore.setRecord(3, rawByteData, 0, rawByteData.length);
            }
            // closes streams
            rawData.close();
            dataIn.close();
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        if (gameStore != null) {
            try {
                gameStore.closeRecordStore();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Seeds store "0" with record 1 the level, 2 the frame period, 3 flags and 4 timer. Returns true when
     * the store was empty or writing failed part way. Returns false, changing nothing, when
     * records already exist.
     */
    public static boolean initStore(int level, int framePeriod, boolean musicOn, boolean effectsOn, int volume, long timer) {
        boolean load = true;
        RecordStore gameStore = null;
        ByteArrayOutputStream rawData;
        DataOutputStream dataIn;

        try {
            // creates game data store
            gameStore = RecordStore.openRecordStore(String.valueOf(0), true);
            // prepares data
            if (gameStore.getNumRecords() == 0) {
                rawData = new ByteArrayOutputStream();
                dataIn = new DataOutputStream(rawData);

                dataIn.writeInt(level);
                dataIn.flush();

                byte[] rawByteData = rawData.toByteArray();
                gameStore.addRecord(rawByteData, 0, rawByteData.length);

                // Clears the buffer so the next toByteArray holds only the next value. Without it,
                // record 2 would be 8 bytes starting with level, and getFramePeriod would read
                // level.
                rawData.reset();

                dataIn.writeInt(framePeriod);
                dataIn.flush();

                rawByteData = rawData.toByteArray();
                gameStore.addRecord(rawByteData, 0, rawByteData.length);

                // Cleared so record 3 holds only the 6 flag bytes.
                rawData.reset();

                dataIn.writeBoolean(musicOn);
                dataIn.writeBoolean(effectsOn);
                dataIn.writeInt(volume);
                dataIn.flush();

                rawByteData = rawData.toByteArray();
                gameStore.addRecord(rawByteData, 0, rawByteData.length);

                // Cleared again so record 4 holds only the 8-byte timer.
                rawData.reset();

                dataIn.writeLong(timer);
                dataIn.flush();

                rawByteData = rawData.toByteArray();
                gameStore.addRecord(rawByteData, 0, rawByteData.length);

                rawData.close();
                dataIn.close();
            } else {
                load = false;
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }

        if (gameStore != null) {
            try {
                gameStore.closeRecordStore();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        // Stays true if opening or writing threw, since only the non-empty branch sets it false.
        return load;
    }

    /**
     * Returns rows of strings: row 0 holds the column labels and rows 1 to n the records, best
     * ranked first, each as score, lives and formatted time. An empty store gives one placeholder
     * row. A failure to open returns null, and a failure while reading can leave rows null.
     */
    public final String[][] getScores() {
        String[][] scoresStr = null;

        RecordStore scoreStore = null;
        RecordEnumeration records;
        ByteArrayInputStream rawData;
        DataInputStream dataOut;

        try {
            // open score store
            scoreStore = RecordStore.openRecordStore(String.valueOf(this.storeId), true);
            // The record count sizes the table before the loop: one row per record plus the label
            // row.
            int loadIndex = (records = scoreStore.enumerateRecords(null, this, false)).numRecords();

            if (loadIndex > 0) {
                scoresStr = new String[loadIndex + 1][];
                byte[] rawByteData = null;

                // Records arrive in ascending rank and fill rows from the bottom up. Example:
                // scores 50, 80 and 120 give loadIndex 3, so 50 lands in row 3, 80 in row 2 and
                // 120 in row 1.
                while (records.hasNextElement()) {
                    String[] temp = new String[3];
                    rawByteData = records.nextRecord();

                    // extract stored data
                    rawData = new ByteArrayInputStream(rawByteData);
                    dataOut = new DataInputStream(rawData);

                    // Fields are read in write order: score, lives, then the timer long.
                    int input1 = dataOut.readInt();
                    temp[0] = String.valueOf(input1);
                    input1 = dataOut.readInt();
                    temp[1] = String.valueOf(input1);
                    long input2 = dataOut.readLong();
                    temp[2] = GameScreen3.formatTime(input2);

                    // stores in right order
                    scoresStr[loadIndex] = temp;
                    loadIndex -= 1;

                    // close streams
                    rawData.close();
                    dataOut.close();
                }
            } else {
                // Two rows: row 1 is the placeholder and row 0 gets the labels below.
                scoresStr = new String[2][];
                String[] nullData = {"...", "...", "..."};
                scoresStr[1] = nullData;
            }

            records.destroy();

            String[] str = {};

            // Header labels follow ImpGame.language. Any other value than 1 or 2 leaves row 0 as an
            // empty array.
            if (ImpGame.language == 1) {
                String[] labels = {"pontos      ", "vidas      ", "tempos"};

                str = labels;
            } else if (ImpGame.language == 2) {
                String[] labels = {"points      ", "lifes      ", "time"};

                str = labels;
            }
            // Row 0 is filled on both the empty and non-empty paths.
            scoresStr[0] = str;
        } catch (RecordStoreException ex1) {
            ex1.printStackTrace();
        } catch (IOException ex2) {
           ex2.printStackTrace();
        }

        if (scoreStore != null) {
            try {
                scoreStore.closeRecordStore();
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
        }
        return scoresStr;
    }

    /**
     * Same table layout as getScores with one column; each row holds a record's leading long as
     * formatted time. For store 3, ranked by compareByLong, the largest time lands in row 1.
     */
    public final String[][] getTimes() {
        String[][] scoresStr = null;

        RecordStore scoreStore = null;
        RecordEnumeration records;
        ByteArrayInputStream rawData;
        DataInputStream dataOut;

        try {
            // open score store
            scoreStore = RecordStore.openRecordStore(String.valueOf(this.storeId), true);
            int loadIndex = (records = scoreStore.enumerateRecords(null, this, false)).numRecords();

            if (loadIndex > 0) {
                scoresStr = new String[loadIndex + 1][];
                byte[] rawByteData = null;

                while (records.hasNextElement()) {
                    String[] temp = new String[1];
                    rawByteData = records.nextRecord();
                    // extract stored data
                    rawData = new ByteArrayInputStream(rawByteData);
                    dataOut = new DataInputStream(rawData);

                    // Only the first 8 bytes of each record are read.
                    long input2 = dataOut.readLong();

                    temp[0] = GameScreen3.formatTime(input2);

                    // stores in right order
                    scoresStr[loadIndex] = temp;
                    // Counts down as in getScores, so the last record in ascending order lands in
                    // row 1.
                    loadIndex -= 1;
                    // close streams
                    rawData.close();
                    dataOut.close();
                }
            } else {
                scoresStr = new String[2][];
                // An empty store gives a single placeholder row.
                String[] nullData = {"..."};
                scoresStr[1] = nullData;
            }
            records.destroy();

            String[] str = {};

            // Label choice follows ImpGame.language as in getScores; other values leave row 0
            // empty.
            if (ImpGame.language == 1) {
                String[] labels = {"tempos"};

                str = labels;
            } else if (ImpGame.language == 2) {
                String[] labels = {"time"};

                str = labels;
            }
            scoresStr[0] = str;
        } catch (RecordStoreException ex1) {
            ex1.printStackTrace();
        } catch (IOException ex2) {
            ex2.printStackTrace();
        }

        if (scoreStore != null) {
            try {
                scoreStore.closeRecordStore();
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
        }
        return scoresStr;
    }

    /**
     * Reads the int in record 1 and returns -1 when the store is empty or reading fails. The true
     * flag to openRecordStore creates an empty store "0" if none exists, so calling this first
     * leaves that store for initStore to seed.
     */
    public static int getLevel() {
        int ret = -1;

        RecordStore gameStore = null;
        ByteArrayInputStream rawData;
        DataInputStream dataOut;

        try {
            // open game data store
            gameStore = RecordStore.openRecordStore(String.valueOf(0), true);
            // restores data
            if (gameStore.getNumRecords() > 0) {
                // Any record count above zero is taken to mean initStore wrote all four records,
                // so record 1 is read by its fixed id.
                byte[] rawByteData = gameStore.getRecord(1);
                rawData = new ByteArrayInputStream(rawByteData);
                dataOut = new DataInputStream(rawData);
                ret = dataOut.readInt();
                rawData.close();
                dataOut.close();
            }
        } catch (RecordStoreException ex1) {
            ex1.printStackTrace();
        } catch (IOException ex2) {
            ex2.printStackTrace();
        }

        if (gameStore != null) {
            try {
                gameStore.closeRecordStore();
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Reads the int frame period from record 2; returns -1 when the store is empty or reading
     * fails.
     */
    public static int getFramePeriod() {
        int ret = -1;

        RecordStore gameStore = null;
        ByteArrayInputStream rawData;
        DataInputStream dataOut;

        try {
            // open game data store
            gameStore = RecordStore.openRecordStore(String.valueOf(0), true);
            // restores data
            if (gameStore.getNumRecords() > 0) {
                byte[] rawByteData = gameStore.getRecord(2);
                rawData = new ByteArrayInputStream(rawByteData);
                dataOut = new DataInputStream(rawData);
                ret = dataOut.readInt();
                rawData.close();
                dataOut.close();
            }
        } catch (RecordStoreException ex1) {
            ex1.printStackTrace();
        } catch (IOException ex2) {
            ex2.printStackTrace();
        }

        if (gameStore != null) {
            try {
                gameStore.closeRecordStore();
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns three objects, a Boolean music flag, a Boolean effects flag and an Integer volume,
     * read in the order setFlags and initStore write them. Returns null when the store is empty or
     * opening fails; if a read fails part way, the array comes back with null entries.
     */
    public static Object[] getFlags() {
        Object[] ret = null;

        RecordStore gameStore = null;
        ByteArrayInputStream rawData;
        DataInputStream dataOut;

        try {
            // open game data store
            gameStore = RecordStore.openRecordStore(String.valueOf(0), true);
            // restores data
            if (gameStore.getNumRecords() > 0) {
                byte[] rawByteData = gameStore.getRecord(3);
                rawData = new ByteArrayInputStream(rawByteData);
                dataOut = new DataInputStream(rawData);
                ret = new Object[3];

                // Boxed because the array holds Objects; callers must cast back to Boolean and
                // Integer.
                ret[0] = new Boolean(dataOut.readBoolean());
                ret[1] = new Boolean(dataOut.readBoolean());
                ret[2] = new Integer(dataOut.readInt());
                rawData.close();
                dataOut.close();
            }
        } catch (RecordStoreException ex1) {
            ex1.printStackTrace();
        } catch (IOException ex2) {
            ex2.printStackTrace();
        }

        if (gameStore != null) {
            try {
                gameStore.closeRecordStore();
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Reads the long timer from record 4; returns -1 when the store is empty or reading fails.
     */
    public static long getTimer() {
        long ret = -1;

        RecordStore gameStore = null;
        ByteArrayInputStream rawData;
        DataInputStream dataOut;

        try {
            // open game data store
            gameStore = RecordStore.openRecordStore(String.valueOf(0), true);
            // restores data
            if (gameStore.getNumRecords() > 0) {
                byte[] rawByteData = gameStore.getRecord(4);
                rawData = new ByteArrayInputStream(rawByteData);
                dataOut = new DataInputStream(rawData);
                ret = dataOut.readLong();
                rawData.close();
                dataOut.close();
            }
        } catch (RecordStoreException ex1) {
            ex1.printStackTrace();
        } catch (IOException ex2) {
            ex2.printStackTrace();
        }

        if (gameStore != null) {
            try {
                gameStore.closeRecordStore();
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
        }
        return ret;
    }
}

/*
 * Stand-in for MicroEmulator's MIDI player, which closes itself when its sound ends. Like an
 * MMAPI player, this one goes back to PREFETCHED at the end of its media, and start() plays it
 * again from the beginning. It plays through javax.sound.midi, all players sharing one
 * synthesizer, and its VolumeControl scales the velocity of the notes it sends.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;

class MidiAudioPlayer implements Player, MetaEventListener {

    /** The shared synthesizer's one receiver: each getReceiver() call adds another to it. */
    private static Receiver output;

    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private Sequence sequence;
    private Sequencer sequencer;
    private int loopCount = 1;
    private int level = 100;

    public boolean open(InputStream stream, String type) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            for (int n; (n = stream.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            sequence = MidiSystem.getSequence(new ByteArrayInputStream(bytes.toByteArray()));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Once close() has set CLOSED, realize, prefetch and start return quietly here, where an MMAPI
     * player throws IllegalStateException.
     */
    public void realize() {
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state != REALIZED) {
            return;
        }
        try {
            synchronized (MidiAudioPlayer.class) {
                if (output == null) {
                    Synthesizer opened = MidiSystem.getSynthesizer();
                    opened.open();
                    output = opened.getReceiver();
                }
            }
            sequencer = MidiSystem.getSequencer(false);
            sequencer.open();
            sequencer.getTransmitter().setReceiver(new Notes());
            sequencer.setSequence(sequence);
            sequencer.addMetaEventListener(this);
            state = PREFETCHED;
        } catch (MidiUnavailableException e) {
            throw new MediaException(e.toString());
        } catch (InvalidMidiDataException e) {
            throw new MediaException(e.toString());
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == PREFETCHED) {
            sequencer.setLoopCount(loopCount == -1 ? Sequencer.LOOP_CONTINUOUSLY : loopCount - 1);
            sequencer.start();
            state = STARTED;
        }
    }

    public synchronized void stop() {
        if (state == STARTED) {
            sequencer.stop();
            state = PREFETCHED;
        }
    }

    public synchronized void deallocate() {
        stop();
        if (state == PREFETCHED) {
            sequencer.close();
            sequencer = null;
            state = REALIZED;
        }
    }

    public synchronized void close() {
        deallocate();
        state = CLOSED;
        listeners.removeAllElements();
    }

    public int getState() {
        return state;
    }

    /**
     * Stored without MMAPI's checks, which reject 0 and any change while STARTED; start passes
     * count - 1, so 0 becomes -1, LOOP_CONTINUOUSLY.
     */
    public void setLoopCount(int count) {
        loopCount = count;
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Only the short name matches and null gives null, whereas MMAPI also takes the full class
     * name and throws IllegalArgumentException for null.
     */
    public Control getControl(String type) {
        return "VolumeControl".equals(type) ? new Volume() : null;
    }

    /** End of track: the sound is over, and the player rewinds for the next start. */
    public void meta(MetaMessage message) {
        if (message.getType() != 47) {
            return;
        }
        synchronized (this) {
            if (state != STARTED) {
                return;
            }
            sequencer.setTickPosition(0);
            state = PREFETCHED;
        }
        // This stub only ever sends END_OF_MEDIA, with null where MMAPI passes the media time; it
        // posts no STARTED, STOPPED or CLOSED events.
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, null);
        }
    }

    /** Passes the sequencer's messages to the synthesizer, with note velocities set to the volume. */
    private class Notes implements Receiver {
        public void send(MidiMessage message, long timeStamp) {
            try {
                if (message instanceof ShortMessage && ((ShortMessage) message).getCommand() == ShortMessage.NOTE_ON) {
                    ShortMessage note = (ShortMessage) message;
                    message = new ShortMessage(ShortMessage.NOTE_ON, note.getChannel(), note.getData1(), note.getData2() * level / 100);
                }
                output.send(message, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void close() {
        }
    }

    // Player members that SoundManager does not call.
    public long setMediaTime(long now) { throw new IllegalStateException(); }
    public long getMediaTime() { return TIME_UNKNOWN; }
    public long getDuration() { return TIME_UNKNOWN; }
    public String getContentType() { return "audio/midi"; }
    public void removePlayerListener(PlayerListener listener) { listeners.removeElement(listener); }
    public Control[] getControls() { return new Control[0]; }

    private class Volume implements VolumeControl {
        public int setLevel(int newLevel) {
            level = Math.max(0, Math.min(100, newLevel));
            return level;
        }

        public int getLevel() {
            return level;
        }

        /**
         * Muting is ignored here, and isMuted always returns false, unlike a real VolumeControl.
         */
        public void setMute(boolean mute) {
        }

        public boolean isMuted() {
            return false;
        }
    }
}

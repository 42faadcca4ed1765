/*
 * Runs the game's MIDI sound effects on a polling thread and starts threads that switch between
 * screens. Any thread records a request with dispatchCommand, which only stores a code in one of
 * several static slots. The run loop reads those slots about every 100 ms. It loads or releases
 * players according to screenMode, stops players, or plays one sound after a debounce window.
 * playerUpdate turns player device events into the same kind of request. runCommand shuts the
 * current GameScreen2 down on a new thread and opens the next one, using the registration stack in
 * Registration.registry. currentState is read and replaced only through static synchronized
 * methods.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import lanvaVik.ImpGame;

/**
 * Its run method is the sound polling loop, and as a player listener it turns device events into
 * requests for that loop. The push and pop methods come from Stack.
 */
public final class SoundManager
    extends Stack
    implements PlayerListener, Runnable
{

    /**
     * Every pending slot starts at -1, which the loop reads as "nothing requested". The slots are
     * static, so building a second instance also drops any requests already queued. screenMode -1
     * matches none of the mode branches in run until it is set to 1, 2 or 3.
     */
    public SoundManager()
    {
        lastActionTime = 0L;
        running = true;
        pendingCommand = -1;
        pendingReset = -1;
        pendingStopAll = -1;
        pendingReload = -1;
        pendingLoad = -1;
        pendingStop = -1;
        screenMode = -1;
        registrations = new Hashtable();
    }

    /**
     * A registration with a negative index is ignored. A duplicate index replaces the earlier
     * entry.
     */
    public final void addScene(Registration registration)
    {
        if(registration.index > -1)
            registrations.put(new Integer(registration.index), registration);
    }

    /**
     * Returns null when no registration was added under i. The int is boxed because Hashtable keys
     * must be objects.
     */
    public final Registration getScene(int i)
    {
        return (Registration)registrations.get(new Integer(i));
    }

    /**
     * Each call starts a fresh thread, so the caller never waits on shutdown or screen
     * construction. Command codes are 0 (open sceneIndex), 1 (reopen the registration popped from
     * the stack), 2 (push the current screen's registration and pop it again, which reopens that
     * same registration), 3 (run level sceneIndex) and 4 (exit). For example, command 2 on a
     * screen whose menuState is R pushes R, pops R and builds a new GameScreen2 for R.index.
     */
    public final void runCommand(final int commandId, final GameScreen2 newScreen, final int sceneIndex)
    {
        (new Thread()
        {

            public final void run()
            {
                execute();
            }

            // The lock here belongs to this one-off thread object, so it does not order separate
            // runCommand calls. The screen lock below is what stops two transitions of the same
            // screen.
            private synchronized void execute()
            {
                try
                {
                    // A command of -1 does nothing. Command 1, 2 or 0 with a null screen skips the
                    // teardown and goes straight to choosing the next registration.
                    if(command != -1)
                    {
                        if(screen != null)
                        {
                            // A screen that is no longer active makes the whole command do
                            // nothing. The check and the clear hold the screen's lock, so a second
                            // transition on the same screen cannot run twice.
                            synchronized(screen)
                            {
                                if(!screen.active)
                                    return;
                                screen.active = false;
                            }
                            // Commands 1 and 4 do not push, so command 1 returns to the entry
                            // below the current one and exit leaves no entry behind.
                            if(command != 1 && command != 4)
                                Registration.registry.push(screen.menuState);
                            // The screen is marked inactive before it is shut down. Any other
                            // transition for it that arrives later sees active false and returns
                            // early.
                            screen.shutdown();
                            screen = null;
                        }
                        Registration registration = null;
                        // Command 0 with a negative sceneId leaves registration null, so the old
                        // screen is closed and nothing new is opened.
                        if(command == 0)
                        {
                            if(sceneId > -1)
                                registration = Registration.registry.getScene(sceneId);
                        } else
                        if(command == 1 || command == 2)
                        {
                            // Commands 1 and 2 take the top registration, and a null entry means
                            // no screen is opened.
                            registration = (Registration)Registration.registry.pop();
                        } else
                        if(command == 3)
                        {
                            // Running the level and getting 3 back ends the game. Either way no
                            // new screen is built, and command is not reset because the method
                            // returns here.
                            if(SoundManager.game.runLevel(sceneId) == 3)
                                SoundManager.game.exit();
                            return;
                        } else
                        if(command == 4)
                        {
                            SoundManager.game.exit();
                            return;
                        }
                        // If ImpGame has not finished initialising, the game exits instead of
                        // building a screen for the chosen registration.
                        if(registration != null)
                            if(ImpGame.initialized)
                            {
                                // The new screen keeps its registration as menuState, so a later
                                // transition away from it can push that registration back onto the
                                // stack.
                                GameScreen2 nextScreen;
                                (nextScreen = new GameScreen2(registration.index)).menuState = registration;
                                nextScreen.update();
                            } else
                            {
                                SoundManager.game.exit();
                            }
                        // Reached only for commands 0, 1 and 2. Command 3 and any exception leave
                        // command unchanged, which has no effect because this thread runs execute
                        // only once.
                        command = -1;
                    }
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }

            // The final parameters are copied into fields so that execute can clear screen and
            // command as it works.
            private int command = commandId;
            private GameScreen2 screen = newScreen;
            private int sceneId = sceneIndex;
        }).start();
    }

    /**
     * Only records the request, and the run loop carries it out later. Codes 1 to 7 and 14 are
     * play requests. Codes 4 to 7 also set skipPolling so the housekeeping block is skipped on the
     * next pass. Codes 15 and 16 are device events. Code 0 loads, 9 stops the loop, 10 stops every
     * player, 11 reloads, and 12 or 13 resets. Other codes are ignored. Each slot holds one value,
     * so several calls before the loop wakes leave only the last one.
     */
    public static void dispatchCommand(int i)
    {
        switch(i)
        {
        case 1:
            pendingCommand = i;
            break;

        case 2:
            pendingCommand = i;
            break;

        case 3:
            pendingCommand = i;
            break;

        case 4:
            skipPolling = true;
            pendingCommand = i;
            break;

        case 5:
            skipPolling = true;
            pendingCommand = i;
            break;

        case 6:
            skipPolling = true;
            pendingCommand = i;
            break;

        case 7:
            skipPolling = true;
            pendingCommand = i;
            break;

        // Code 14 is queued only into an empty slot, so it never replaces a real sound request
        // waiting to be played.
        case 14:
            if(pendingCommand == -1)
                pendingCommand = i;
            break;

        case 15:
            pendingDeviceEvent = i;
            break;

        case 16:
            pendingDeviceEvent = i;
            break;

        case 0:
            pendingLoad = i;
            break;

        case 9:
            pendingStop = i;
            break;

        case 10:
            pendingStopAll = i;
            break;

        case 11:
            pendingReload = i;
            break;

        case 12:
            pendingReset = 12;
            break;

        case 13:
            pendingReset = i;
            break;
        }
    }

    /**
     * Releases every player, then loads the set for mode i. Mode 1 adds the background track with
     * loop count -1, which repeats it without end. Mode 3 adds four one-shot game sounds. Every
     * mode except 3 loads the select sound, and every mode loads the ok sound. For example, mode 2
     * ends with only select and ok.
     */
    private void loadTracks(int i)
    {
        try
        {
            releasePlayers();
            if(i == 1)
                trackPlayer = loadPlayer("/trilha.mid", -1);
            if(i == 3)
            {
                collectPlayer = loadPlayer("/col.mid", 1);
                pointsPlayer = loadPlayer("/points.mid", 1);
                recordPlayer = loadPlayer("/record.mid", 1);
                endPlayer = loadPlayer("/end.mid", 1);
            }
            if(i != 3)
                selectPlayer = loadPlayer("/sel.mid", 1);
            okPlayer = loadPlayer("/ok.mid", 1);
            // ready becomes true only when every load for the mode succeeded. An exception part
            // way through leaves the players loaded so far in place and ready false.
            ready = true;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            ready = false;
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
            ready = false;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            ready = false;
        }
    }

    /**
     * ready is cleared first so the loop does not try to play a player while it is being closed.
     * Each player is deallocated, closed and set to null.
     */
    private static void releasePlayers()
        throws MediaException
    {
        boolean flag = false;
        ready = false;
        if(trackPlayer != null)
        {
            flag = true;
            trackPlayer.deallocate();
            trackPlayer.close();
            trackPlayer = null;
        }
        if(selectPlayer != null)
        {
            flag = true;
            selectPlayer.deallocate();
            selectPlayer.close();
            selectPlayer = null;
        }
        if(okPlayer != null)
        {
            flag = true;
            okPlayer.deallocate();
            okPlayer.close();
            okPlayer = null;
        }
        if(collectPlayer != null)
        {
            flag = true;
            collectPlayer.deallocate();
            collectPlayer.close();
            collectPlayer = null;
        }
        if(pointsPlayer != null)
        {
            flag = true;
            pointsPlayer.deallocate();
            pointsPlayer.close();
            pointsPlayer = null;
        }
        if(recordPlayer != null)
        {
            flag = true;
            recordPlayer.deallocate();
            recordPlayer.close();
            recordPlayer = null;
        }
        if(endPlayer != null)
        {
            flag = true;
            endPlayer.deallocate();
            endPlayer.close();
            endPlayer = null;
        }
        // The collection and the 100 ms pause happen only when at least one player was released.
        // With nothing loaded the method returns at once.
        if(flag)
        {
            System.gc();
            try
            {
                Thread.sleep(100L);
            }
            catch(InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
        }
    }

    /**
     * DEVICE_UNAVAILABLE and ERROR both become event 15, and DEVICE_AVAILABLE becomes event 16.
     * Every other event is ignored. The event name is also written to ImpGame.statusText.
     */
    public final void playerUpdate(Player player, String s, Object obj)
    {
        int event;
        if(s == PlayerListener.DEVICE_UNAVAILABLE)
        {
            ImpGame.statusText = s;
            event = 15;
        } else
        if(s == PlayerListener.ERROR)
        {
            ImpGame.statusText = s;
            event = 15;
        } else
        if(s == PlayerListener.DEVICE_AVAILABLE)
        {
            ImpGame.statusText = s;
            event = 16;
        } else
        {
            return;
        }
        dispatchCommand(event);
    }

    /**
     * Detaches the current screen through swapState, which also marks it inactive, and then shuts
     * it down. It waits 600 ms first unless i is 3, 4 or 7. The class lock is held during that
     * wait, so swapState and getCurrentState callers block until it ends. It does nothing when no
     * screen is current.
     */
    public static synchronized void exitCurrentState(int i)
    {
        boolean flag = true;
        if(i == 3 || i == 7 || i == 4)
            flag = false;
        GameScreen2 previous;
        if((previous = swapState(null)) != null)
            try
            {
                if(flag)
                    Thread.sleep(600L);
                previous.shutdown();
            }
            catch(InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
    }

    /**
     * Clearing active on the outgoing screen makes a runCommand already aimed at it return without
     * doing anything. Passing null leaves no current screen.
     */
    public static synchronized GameScreen2 swapState(GameScreen2 state)
    {
        GameScreen2 previous;
        if((previous = currentState) != null)
            previous.active = false;
        currentState = state;
        return previous;
    }

    public static synchronized GameScreen2 getCurrentState()
    {
        return currentState;
    }

    /**
     * Loads the ok sound once and closes it straight away; failures there are only printed. The
     * loop then runs until code 9 stops it or the thread is interrupted.
     */
    public final void run()
    {
    	
        try
        {
            okPlayer = loadPlayer("/ok.mid", 1);
            if(okPlayer != null)
            {
                okPlayer.close();
                okPlayer = null;
            }
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        try
        {
            while(running) 
            {
                Thread.sleep(100L);
                
                // Device available after a loss queues a load, so the players are rebuilt. A
                // repeated available event while already available only clears the slot. Device
                // unavailable makes the loop idle.
                if(pendingDeviceEvent == 16)
                {
                    if(!deviceAvailable)
                    {
                        pendingLoad = 0;
                        deviceAvailable = true;
                    }
                    pendingDeviceEvent = -1;
                } else
                if(pendingDeviceEvent == 15)
                {
                    deviceAvailable = false;
                    pendingDeviceEvent = -1;
                }
                // While the device is unavailable, every other slot keeps its request until the
                // device returns.
                if(!deviceAvailable)
                {
                    Thread.sleep(100L);
                    continue;
                }
                try
                {
                	
                    // lastUpdateTime records the time of each pass made while the device is
                    // available.
                    lastUpdateTime = System.currentTimeMillis();
                    // When a play code from 4 to 7 set skipPolling, this pass skips stop, load,
                    // reset and the ready wait and goes straight to the queued sound. The flag is
                    // cleared right after this block.
                    if(!skipPolling)
                    {
                        // Stopping ends the loop for good. The players are released and the thread
                        // returns.
                        if(pendingStop == 9)
                        {
                            pendingStop = -1;
                            running = false;
                            releasePlayers();
                            return;
                        }
                        if(pendingLoad == 0)
                        {
                            pendingLoad = -1;
                            // keep the menu players if the track is already started or prefetched
                            if(screenMode == 1 && trackPlayer != null && selectPlayer != null && okPlayer != null && (trackPlayer.getState() == Player.STARTED || trackPlayer.getState() == Player.PREFETCHED))
                                continue;
                            // loadTracks reads screenMode, so a load requested before screenMode
                            // is set to a known mode loads only the ok sound (and the select sound
                            // for any mode other than 3).
                            loadTracks(screenMode);
                            Thread.sleep(500L);
                        }
                        // Reset 13 reloads the current mode even when the players already exist.
                        if(pendingReset == 13) 
                        {
                            pendingReset = -1;
                            loadTracks(screenMode);
                            Thread.sleep(500L);
                        }
                        // Until a load succeeds, stop, reload and play requests wait in their
                        // slots.
                        if(!ready)
                        {
                            Thread.sleep(100L);
                            continue;
                        }
                        // The reload happens only in mode 2 with ok and select loaded. Afterwards
                        // it queues an ok sound (command 2) when GameScreen2.effectsOn is set.
                        if(pendingReload == 11) 
                        {
                            pendingReload = -1;
                            if(screenMode == 2 && okPlayer != null && selectPlayer != null)
                            {
                                loadTracks(2);
                                if(GameScreen2.effectsOn)
                                    pendingCommand = 2;
                            }
                            Thread.sleep(300L);
                        }
                        // The players stay loaded and ready stays true, so later play requests can
                        // start them again. The continue leaves any queued play request for the
                        // next pass.
                        if(pendingStopAll == 10) 
                        {
                            pendingStopAll = -1;
                            if(trackPlayer != null)
                                trackPlayer.stop();
                            if(okPlayer != null)
                                okPlayer.stop();
                            if(selectPlayer != null)
                                selectPlayer.stop();
                            if(collectPlayer != null)
                                collectPlayer.stop();
                            if(pointsPlayer != null)
                                pointsPlayer.stop();
                            if(endPlayer != null)
                                endPlayer.stop();
                            if(recordPlayer != null)
                                recordPlayer.stop();
                            continue;
                        }
                        // Reset 12 also clears ready. Nothing plays again until a load (0) or
                        // reset 13 reloads the players, and the loop waits at the ready check in
                        // the meantime.
                        if(pendingReset == 12) 
                        {
                            pendingReset = -1;
                            ready = false;
                            if(trackPlayer != null)
                                trackPlayer.stop();
                            if(okPlayer != null)
                                okPlayer.stop();
                            if(selectPlayer != null)
                                selectPlayer.stop();
                            if(collectPlayer != null)
                                collectPlayer.stop();
                            if(pointsPlayer != null)
                                pointsPlayer.stop();
                            if(endPlayer != null)
                                endPlayer.stop();
                            if(recordPlayer != null)
                                recordPlayer.stop();
                            continue;
                        }
                    }
                    skipPolling = false;
                    int command;
                    // The queued request is taken and its slot cleared in one step, so each
                    // request is handled at most once.
                    if((command = pendingCommand) == -1)
                        continue;
                    pendingCommand = -1;
                    // A request taken while ready is false, which a skipPolling pass allows, is
                    // dropped. For example, code 5 queued just after a reset 12 never plays.
                    if(ready)
                    {
                        long l = System.currentTimeMillis();
                        // Mode 3 measures its 300 ms window from the last sound it accepted,
                        // because a rejected request does not move lastActionTime. For example,
                        // with requests at 0, 250 and 350 ms, the 250 ms one is dropped (unless it
                        // is 6 or 7) and the 350 ms one plays.
                        if(screenMode == 3)
                        {
                            if(l - lastActionTime <= 300L)
                            {
                                // end and record sounds are retried on the next pass
                                if(command == 7 || command == 6)
                                    pendingCommand = command;
                                continue;
                            }
                            lastActionTime = l;
                            // All five game players must be loaded. Each case stops the other four
                            // if they are playing and then starts its own, so only one game sound
                            // plays at a time.
                            if(okPlayer != null && collectPlayer != null && pointsPlayer != null && endPlayer != null && recordPlayer != null)
                                switch(command)
                                {
                                case 5:
                                    if(okPlayer.getState() == Player.STARTED)
                                        okPlayer.stop();
                                    if(pointsPlayer.getState() == Player.STARTED)
                                        pointsPlayer.stop();
                                    if(recordPlayer.getState() == Player.STARTED)
                                        recordPlayer.stop();
                                    if(endPlayer.getState() == Player.STARTED)
                                        endPlayer.stop();
                                    collectPlayer.start();
                                    break;

                                case 2:
                                    if(collectPlayer.getState() == Player.STARTED)
                                        collectPlayer.stop();
                                    if(pointsPlayer.getState() == Player.STARTED)
                                        pointsPlayer.stop();
                                    if(recordPlayer.getState() == Player.STARTED)
                                        recordPlayer.stop();
                                    if(endPlayer.getState() == Player.STARTED)
                                        endPlayer.stop();
                                    okPlayer.start();
                                    break;

                                case 4:
                                    if(okPlayer.getState() == Player.STARTED)
                                        okPlayer.stop();
                                    if(collectPlayer.getState() == Player.STARTED)
                                        collectPlayer.stop();
                                    if(recordPlayer.getState() == Player.STARTED)
                                        recordPlayer.stop();
                                    if(endPlayer.getState() == Player.STARTED)
                                        endPlayer.stop();
                                    pointsPlayer.start();
                                    break;

                                case 7:
                                    if(collectPlayer.getState() == Player.STARTED)
                                        collectPlayer.stop();
                                    if(pointsPlayer.getState() == Player.STARTED)
                                        pointsPlayer.stop();
                                    if(okPlayer.getState() == Player.STARTED)
                                        okPlayer.stop();
                                    if(endPlayer.getState() == Player.STARTED)
                                        endPlayer.stop();
                                    recordPlayer.start();
                                    break;

                                case 6:
                                    if(collectPlayer.getState() == Player.STARTED)
                                        collectPlayer.stop();
                                    if(pointsPlayer.getState() == Player.STARTED)
                                        pointsPlayer.stop();
                                    if(okPlayer.getState() == Player.STARTED)
                                        okPlayer.stop();
                                    if(recordPlayer.getState() == Player.STARTED)
                                        recordPlayer.stop();
                                    endPlayer.start();
                                    break;
                                }
                        } else
                        if(screenMode == 1)
                        {
                            // Code 14 skips the 300 ms window. For other codes a rejected request
                            // still moves lastActionTime, so a steady stream of requests keeps the
                            // window open. For example, requests at 0, 200 and 400 ms play only
                            // the first.
                            if(command != 14)
                            {
                                if(l - lastActionTime <= 300L)
                                {
                                    lastActionTime = l;
                                    continue;
                                }
                                lastActionTime = l;
                            }
                            if(trackPlayer != null && okPlayer != null && selectPlayer != null)
                                switch(command)
                                {
                                case 2:
                                    if(trackPlayer.getState() == Player.STARTED)
                                        trackPlayer.stop();
                                    if(selectPlayer.getState() == Player.STARTED)
                                        selectPlayer.stop();
                                    okPlayer.start();
                                    break;

                                case 3:
                                    if(trackPlayer.getState() == Player.STARTED)
                                        trackPlayer.stop();
                                    if(okPlayer.getState() == Player.STARTED)
                                        okPlayer.stop();
                                    selectPlayer.start();
                                    break;

                                case 1:
                                    if(selectPlayer.getState() == Player.STARTED)
                                        selectPlayer.stop();
                                    if(okPlayer.getState() == Player.STARTED)
                                        okPlayer.stop();
                                    trackPlayer.start();
                                    break;

                                case 14:
                                    // Code 14 restarts the background track only when none of the
                                    // three menu players is playing and more than 1000 ms have
                                    // passed since the last action. For example, a request 800 ms
                                    // after a select sound is skipped.
                                    if(trackPlayer.getState() == Player.STARTED || selectPlayer.getState() == Player.STARTED || okPlayer.getState() == Player.STARTED)
                                        break;
                                    if(l - lastActionTime <= 1000L)
                                        continue;
                                    lastActionTime = l;
                                    trackPlayer.start();
                                    break;
                                }
                        } else
                        if(screenMode == 2)
                        {
                            // Mode 2 uses the same sliding window as mode 1 but 200 ms long, and
                            // it plays only the ok and select sounds.
                            if(l - lastActionTime <= 200L)
                            {
                                lastActionTime = l;
                                continue;
                            }
                            lastActionTime = l;
                            if(okPlayer != null && selectPlayer != null)
                                switch(command)
                                {
                                case 2:
                                    if(selectPlayer.getState() == Player.STARTED)
                                        selectPlayer.stop();
                                    okPlayer.start();
                                    break;

                                case 3:
                                    if(okPlayer.getState() == Player.STARTED)
                                        okPlayer.stop();
                                    selectPlayer.start();
                                    break;
                                }
                        }
                    }
                }
                catch(MediaException mediaexception)
                {
                    // A media failure clears ready, so no sound plays until a load or reset 13
                    // rebuilds the players.
                    ready = false;
                    mediaexception.printStackTrace();
                }
                Thread.sleep(100L);
            }
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
            return;
        }
    }

    /**
     * Opens the named resource and throws an IOException naming the file when it cannot be opened.
     * Otherwise it creates a MIDI player, registers Registration.registry as listener when that is
     * set, prefetches and realizes it, and applies GameScreen2.volume and loop count i. The stream
     * is closed on success and on each failure. Failures are thrown again as a new exception of
     * the same kind that carries only the original's text. A missing VolumeControl fails at the
     * cast and is thrown again as a plain Exception.
     */
    private static Player loadPlayer(String s, int i)
        throws IOException, MediaException, Exception
    {
        ResourceInputStream stream;
        if((stream = new ResourceInputStream(s)).open)
        {
            try
            {
                Player player;
                if((player = Manager.createPlayer(stream, "audio/midi")) != null)
                {
                    if(Registration.registry != null)
                        player.addPlayerListener(Registration.registry);
                    player.prefetch();
                    player.realize();
                    ((VolumeControl) player.getControl("VolumeControl")).setLevel(GameScreen2.volume);
                    player.setLoopCount(i);
                }
                stream.close();
                return player;
            }
            catch(MediaException mediaexception)
            {
                stream.close();
                throw new MediaException(mediaexception.toString());
            }
            catch(IOException ioexception)
            {
                stream.close();
                throw new IOException(ioexception.toString());
            }
            catch(Exception exception)
            {
                stream.close();
                throw new Exception(exception.toString());
            }
        }
        
        throw new IOException((new StringBuffer()).append("Unable read file ").append(s).toString());
    }

    /**
     * Time of the last accepted (or, in modes 1 and 2, last rejected) play request, which the
     * debounce windows in run are measured from. It is per instance, unlike the other sound state.
     */
    public long lastActionTime;
    private boolean running;
    public Hashtable registrations;
    /**
     * Set on each pass of the loop while the device is available.
     */
    public static long lastUpdateTime = 0L;
    /**
     * True only after loadTracks loaded a full set. Release, reset 12 and media errors clear it.
     */
    public static boolean ready = false;
    public static Display display;
    public static ImpGame game;
    /**
     * Default screen size used until other code assigns real dimensions.
     */
    public static int screenWidth = 100;
    public static int screenHeight = 133;
    /**
     * Read and replaced only under the class lock, through swapState and getCurrentState.
     */
    private static GameScreen2 currentState = null;
    /**
     * The seven players are null while not loaded. loadTracks decides which of them exist for the
     * current screenMode.
     */
    public static Player trackPlayer = null;
    public static Player okPlayer = null;
    public static Player selectPlayer = null;
    public static Player collectPlayer = null;
    public static Player pointsPlayer = null;
    public static Player endPlayer = null;
    public static Player recordPlayer = null;
    public static Thread thread = null;
    /**
     * Selects the sound set: 1 loads track, select and ok; 2 loads select and ok; 3 loads ok and
     * the four game sounds.
     */
    public static int screenMode;
    /**
     * Each pending slot holds a code from dispatchCommand, or -1 once the loop has handled it.
     */
    private static int pendingDeviceEvent;
    private static int pendingStop;
    private static int pendingLoad;
    private static int pendingReload;
    private static int pendingStopAll;
    private static int pendingReset;
    private static int pendingCommand;
    /**
     * Set by play codes 4 to 7 so the next pass goes straight to the sound, and cleared on that
     * pass.
     */
    private static boolean skipPolling = false;
    /**
     * While false, the loop only sleeps and checks for device events.
     */
    private static boolean deviceAvailable = true;

}

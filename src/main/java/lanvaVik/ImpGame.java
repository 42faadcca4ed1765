/*
 * The MIDlet entry point starts the program, runs its level loop and shuts it down. The
 * constructor starts the SoundManager registry on its own thread, fixes the screen size at
 * 176x208, and shows a new GameView; any failure only clears initialized. The first startApp call
 * either exits (if setup failed) or builds a GameScreen2 and hands it to the registry. On phase 0
 * it first restores stored settings and creates the Registration entries. runLevel plays
 * GameScreen3 levels one after another on the view's thread. exit runs destroyApp(true), which
 * stops the sound thread and clears the shared statics before the MIDlet is destroyed.
 */
package lanvaVik;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameScreen2;
import unnamed.GameScreen3;
import unnamed.GameView;
import unnamed.Registration;
import unnamed.ScoreStore;
import unnamed.SoundManager;

public class ImpGame extends MIDlet {
    /**
     * Filled by GameView.showSize with the new canvas size.
     */
    public static String statusText = "";
    /**
     * Stays -1 until the constructor gets far enough to set it to 2.
     */
    public static int language = -1;
    public static GameView gameView;
    /**
     * 0 after construction; startApp takes the first-run path only while it is 0.
     */
    public int phase;
    /**
     * Cleared on the first startApp, so later calls (for example after a pause) do nothing.
     */
    public static boolean running = true;
    /**
     * Set false when the constructor fails; startApp then exits at once.
     */
    public static boolean initialized = true;

    public ImpGame() {
        try {
            Registration.registry = new SoundManager();
            // The registry object is also the Runnable of the sound thread, so it must exist
            // before the thread is created.
            SoundManager.thread = new Thread(Registration.registry);
            SoundManager.thread.start();
            language = 2;
            
            SoundManager.screenWidth = 176;
            SoundManager.screenHeight = 208;
            gameView = new GameView();
            SoundManager.display = Display.getDisplay(this);
            SoundManager.display.setCurrent(gameView);
        } catch(OutOfMemoryError error) {
            initialized = false;
        } catch(Exception exception) {
            initialized = false;
        }
        // These run after the try, so SoundManager.game is set even when setup failed; startApp
        // depends on that to call exit.
        phase = 0;
        System.gc();
        SoundManager.game = this;
    }

    public void startApp()
        throws MIDletStateChangeException {
        if(running) {
            try {
                if(!initialized) {
                    SoundManager.game.exit();
                    return;
                }
                // Cleared before the work below, so a failure there still doesn't cause a second
                // run.
                running = false;
                GameScreen2 screen = new GameScreen2(0);
                screen.update();
                if(SoundManager.game.getPhase() == 0) {
                    // When initStore returns false, any stored flags set music, effects and
                    // volume. They must be a Boolean, a Boolean and an Integer in that order;
                    // otherwise the ClassCastException is caught below and the game exits.
                    if(!ScoreStore.initStore(1, 140, true, true, 40, 0x7fffffffffffffffL)) {
                        Object flags[];
                        if((flags = ScoreStore.getFlags()) != null) {
                            GameScreen2.musicOn = ((Boolean) flags[0]).booleanValue();
                            GameScreen2.effectsOn = ((Boolean) flags[1]).booleanValue();
                            GameScreen2.volume = ((Integer) flags[2]).intValue();
                            // Drops the array's references once the values are copied out.
                            for(int i = 0; i < flags.length; i++)
                                flags[i] = null;
                        }

                    }
                    // The Registration objects are created for ids 0, 1, 3, 2, 4, 5, 7 in this
                    // order, and none is kept here.
                    new Registration(0);
                    new Registration(1);
                    new Registration(3);
                    new Registration(2);
                    new Registration(4);
                    new Registration(5);
                    new Registration(7);
                    Registration.registry.runCommand(0, screen, 1);
                } else {
                    // When phase is not 0, the settings and registrations are skipped and command
                    // 4 is run instead.
                    Registration.registry.runCommand(4, screen, -1);
                }
            } catch(OutOfMemoryError error) {
                SoundManager.game.exit();
                error.printStackTrace();
            } catch(Exception exception) {
                SoundManager.game.exit();
                exception.printStackTrace();
            }
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional)
        throws MIDletStateChangeException {
        // A conditional destroy does nothing and never throws.
        if(unconditional) {
            if(SoundManager.thread != null) {
                // Command 9 is sent before the wait below; the reference is dropped afterwards
                // even if the thread is still alive.
                SoundManager.dispatchCommand(9);
                // waits up to two seconds for the sound thread to stop
                for(int i = 0; SoundManager.thread.isAlive() && i < 20; i++)
                    try {
                        Thread.sleep(100L);
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }

                SoundManager.thread = null;
            }
            GameScreen2 screen;
            // swapState(null) returns the screen it replaces, which is shut down here.
            if((screen = SoundManager.swapState(null)) != null) {
                screen.shutdown();
            }
            // Both the registry's own elements and its registrations are emptied before the
            // reference is cleared.
            if(Registration.registry != null) {
                Registration.registry.removeAllElements();
                Registration.registry.registrations.clear();
                Registration.registry.registrations = null;
                Registration.registry = null;
            }
            SoundManager.game = null;
            SoundManager.display = null;
            gameView = null;
            GameView.currentScreen = null;
            GameView.instance = null;
            System.gc();
            try {
                Thread.sleep(100L);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays levels until one ends with a result other than 1. fase is moved to the next level
     * right after its screen is built. So runLevel(2) builds level 2, sets fase to 3, and on
     * result 1 stores level 3 and builds it. The next result 1 wraps fase to 1, which is not
     * stored. A fase outside 1..3 leaves levelScreen null; the thrown exception is caught, and the
     * method returns -1. Result 2 runs command 1, and any other result except 3 also returns -1.
     */
    public final int runLevel(int fase) {
        try {
            GameScreen3 levelScreen = null;
            do {
                if(fase > 0 && fase < 4) {
                    levelScreen = new GameScreen3(fase, gameView.getWidth(), gameView.getHeight(), gameView);
                    // next level in the cycle 1 -> 2 -> 3 -> 1
                    if(fase == 1) {
                        fase = 2;
                    } else if(fase == 2) {
                        fase = 3;
                    } else if(fase == 3) {
                        fase = 1;
                    }
                }
                if(levelScreen == null) {
                    throw new Exception("Fase n\343o foi inicializada!");
                }
                gameView.startLevel(levelScreen);
                // Drops this method's reference; the view holds the level until finishLevel
                // releases it.
                levelScreen = null;
                int result;
                switch(result = gameView.finishLevel()) {
                case 1:
                    if(fase != 1) {
                        ScoreStore.setLevel(fase);
                    }
                    break;
                case 2:
                    Registration.registry.runCommand(1, null, -1);
                    break;
                case 3:
                    return 3;
                }
                if(result != 1) {
                    break;
                }
            } while(true);
        } catch(Exception exception) {
            System.out.println(exception);
        }
        return -1;
    }

    /**
     * notifyDestroyed comes after cleanup so the statics are cleared before the platform ends the
     * MIDlet.
     */
    public final void exit() {
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch(MIDletStateChangeException e) {
            System.out.println(e);
        }
    }

    public final void setPhase(int phase) {
        this.phase = phase;
    }

    public final int getPhase() {
        return phase;
    }

}

/*
 * This full-screen GameCanvas forwards paint, key and visibility events to the static
 * currentScreen, and acts as a screen itself that paints black. startLevel runs a GameScreen3 on a
 * new thread in run, which makes it current and draws a frame every framePeriod ms. That loop
 * calls updateSpeed about every ten seconds and carries out any pendingPause set on the level. It
 * keeps going until running is cleared. finishLevel joins that thread, reads the level's exitCode,
 * releases the level, and puts the view back as the current screen. loadImages and unloadImages
 * manage the static images shared by the screens.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import lanvaVik.ImpGame;

public final class GameView extends GameCanvas implements Runnable, GameScreen {
    public static Image pointsImage;
    public static Image backgroundImage;
    public static Image angerImage;
    public static Image col01Image;
    public static Image fontImage;
    public static Image ballImage;
    public static Image col02Image;
    public static Image controlImage;
    public static Image background03Image;
    public static Image yrugImage;
    public static Image adImage;
    /**
     * Both are worked out from the level's framePeriod at the start of run.
     */
    private int frameSleep = 0;
    private int speedUpdateInterval = 0;
    public Thread gameThread = null;
    /**
     * Volatile so a change made on another thread is seen by the loop in run.
     */
    public volatile boolean running = false;
    public GameScreen3 level = null;
    public static GameView instance = null;
    public static GameScreen currentScreen = null;
    public static int levelChangeFrames = -1;
    public static boolean ready = false;

    public GameView() {
        // Passing false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        instance = this;
        currentScreen = this;
        setFullScreenMode(true);
    }

    public final void hideNotify() {
        // Command 10 is sent before the current screen is told it is hidden.
        SoundManager.dispatchCommand(10);
        if(currentScreen != null) {
            currentScreen.onHide();
        }
    }

    public final void showNotify() {
        if(currentScreen != null) {
            currentScreen.onShow();
        }
    }

    /**
     * Loads the images in a fixed order and returns false at the first one that fails; images
     * loaded before it stay assigned.
     */
    public static boolean loadImages() {
        if((backgroundImage = GameScreen2.loadImage("/bkg02.png")) == null) {
            return false;
        }
        if((angerImage = GameScreen2.loadImage("/anger.png")) == null) {
            return false;
        }
        if((col02Image = GameScreen2.loadImage("/col02.png")) == null) {
            return false;
        }
        if((yrugImage = GameScreen2.loadImage("/YRUG.png")) == null) {
            return false;
        }
        if((adImage = GameScreen2.loadImage("/AD.png")) == null) {
            return false;
        }
        if((col01Image = GameScreen2.loadImage("/col01.png")) == null) {
            return false;
        }
        if((pointsImage = GameScreen2.loadImage("/points.png")) == null) {
            return false;
        }
        if((fontImage = GameScreen2.loadImage("/font.png")) == null) {
            return false;
        }
        if((ballImage = GameScreen2.loadImage("/ball.png")) == null) {
            return false;
        }
        if((controlImage = GameScreen2.loadImage("/control.png")) == null) {
            return false;
        }
        if((background03Image = GameScreen2.loadImage("/bkg03.png")) == null) {
            return false;
        }
        return true;
    }

    public static void unloadImages() {
        backgroundImage = null;
        angerImage = null;
        col02Image = null;
        yrugImage = null;
        adImage = null;
        col01Image = null;
        pointsImage = null;
        fontImage = null;
        ballImage = null;
        controlImage = null;
        background03Image = null;
        // The references are dropped first so the collection can reclaim them; the short sleep
        // gives it time.
        System.gc();
        try {
            Thread.sleep(100L);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final void run() {
        try {
            int tickCount = 0;
            // The previous state is ended before the level takes over as current screen.
            SoundManager.exitCurrentState(-1);
            if(currentScreen != null) {
                // The outgoing screen's result becomes the level's fadeFrames; when the view
                // itself was current, that is 0.
                level.fadeFrames = currentScreen.getResult();
            }
            currentScreen = level;
            running = true;
            // framePeriod is in ms and must be non-zero, since only
            // InterruptedException is caught. For example, 40 gives 1000/40/5 = 5, and above 200
            // the quotient is 0, so 5 is used.
            frameSleep = 1000 / level.framePeriod / 5;
            if(frameSleep == 0) {
                frameSleep = 5;
            }
            // Difficulty updates every 10000/framePeriod frames, about 10 seconds at any period.
            // For example, 40 ms gives 250 frames.
            speedUpdateInterval = 10000 / level.framePeriod;
            if(speedUpdateInterval == 0) {
                speedUpdateInterval = 200;
            }
            while(running) {
                tickCount++;
                if(tickCount == speedUpdateInterval) {
                    tickCount = 0;
                    level.updateSpeed();
                }

                // a pending pause on the level replaces the next frame
                if(level.pendingPause == 0L) {
                    long startTime = System.currentTimeMillis();
                    renderFrame();
                    // Sleeps for the rest of the period: a 40 ms period with a 15 ms frame sleeps
                    // 25 ms. A frame slower than the period is followed by no sleep.
                    long tickTime = level.framePeriod - (System.currentTimeMillis() - startTime);
                    if(tickTime > 0L) {
                        Thread.sleep(tickTime);
                    }
                } else {
                    long tickTime = level.pendingPause;
                    Thread.sleep(tickTime);
                    // The pause takes the place of one frame and is then cleared.
                    level.pendingPause = 0L;
                }
            }
        } catch(InterruptedException e) {
        }
    }

    /**
     * Each call starts a new thread running run for the given level.
     */
    public final void startLevel(GameScreen3 level) throws Exception {
        if(level != null) {
            this.level = level;
            gameThread = new Thread(this);
            gameThread.start();
        } else {
            throw new Exception("Error instantiate game Engine: level is null.");
        }
    }

    // waits for the level thread to end and returns the level's exit code
    public final int finishLevel() throws Exception {
        int result = 0;
        gameThread.join();
        if (level != null) {
            // Pending paints are flushed before the level is released.
            serviceRepaints();
            result = level.exitCode;
            level.release();
            // The view is its own screen again, unless another screen has already taken over.
            if (currentScreen == level) {
                currentScreen = this;
            }
            level = null;
            gameThread = null;
        }
        return result;
    }

    /**
     * currentScreen must be set; ImpGame.destroyApp clears it to null.
     */
    public final void paint(Graphics g) {
        currentScreen.render(g);
    }

    public final void keyPressed(int keyCode) {
        currentScreen.onKeyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        currentScreen.onKeyReleased(keyCode);
    }

    public final void renderFrame() {
        // Draws into the canvas's off-screen buffer and flushes it right away, without waiting for
        // a repaint.
        Graphics g = getGraphics();
        paint(g);
        flushGraphics();
    }

    public final void sizeChanged(int w, int h) {
        if(currentScreen != null) {
            showSize(w, h);
        }
    }

    public final void onKeyPressed(int keyCode) {
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void onHide() {
    }

    public final void onShow() {
        // Command 16 is sent whenever the view itself becomes visible as the current screen.
        SoundManager.dispatchCommand(16);
    }

    public final int getResult() {
        return 0;
    }

    private void showSize(int w, int h) {
        // For a 176x208 canvas the text is " w=176 h=208"; the screen is then cleared to black.
        ImpGame.statusText = (new StringBuffer()).append(" w=").append(w).append(" h=").append(h).toString();
        Graphics g = getGraphics();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, w, h);
        flushGraphics();
    }

    public final void render(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}

/*
 * Test harness for every test class. start launches the MIDlet through MicroEmulator's Headless
 * entry once per JVM. The other helpers poll GameView's static currentScreen, call
 * GameView.instance's key handlers directly on the test thread, and read private fields by
 * reflection. Each test class goes through menu first, so all tests in one JVM share one running
 * game and must leave it where the next test can find the menu.
 */
package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM the way the emulator does, headless with the handset device
 * and in-memory record stores, and drives it through GameView's key handlers.
 */
final class Handset {

    /**
     * Raw key codes -6 and -7 for the left and right soft keys. They are passed to keyPressed as
     * they are, not through getKeyCode.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /**
     * Only read and set inside the synchronized start, so the emulator's main runs at most once
     * however many classes call menu.
     */
    private static boolean started;

    private Handset() {
    }

    static synchronized void start(String device) {
        if (!started) {
            started = true;
            // Set before the emulator starts, so AWT runs without a display.
            System.setProperty("java.awt.headless", "true");
            // The system class loader is requested so the game's classes are the same ones the
            // tests load. Without that, casts of GameView.currentScreen and reads of the game's
            // statics would see different classes.
            Headless.main(device == null ? new String[] {"--appclassloader", "system", "lanvaVik.ImpGame"}
                : new String[] {"--device", device, "--appclassloader", "system", "lanvaVik.ImpGame"});
        }
    }

    /** Starts the game on the handset and waits for its menu. */
    static GameScreen2 menu() {
        start("handset/device.xml");
        return screen(1);
    }

    /** Waits until the current screen is a running GameScreen2 of the given type. */
    static GameScreen2 screen(int type) {
        // Polls every 50 ms for up to 300 rounds, about 15 seconds. If the wanted screen never
        // runs, it fails and names the current screen.
        for (int i = 0; i < 300; i++) {
            GameScreen current = GameView.currentScreen;
            if (current instanceof GameScreen2 && ((GameScreen2) current).screenType == type
                && ((GameScreen2) current).running) {
                return (GameScreen2) current;
            }
            pause(50);
        }
        throw new AssertionError("screen " + type + " never came; current: " + GameView.currentScreen);
    }

    /** Waits until a level is being played and returns it. */
    static GameScreen3 level() {
        for (int i = 0; i < 300; i++) {
            GameScreen current = GameView.currentScreen;
            // Unlike screen, this checks the view's running flag rather than the screen's own.
            if (current instanceof GameScreen3 && GameView.instance.running) {
                return (GameScreen3) current;
            }
            pause(50);
        }
        throw new AssertionError("no level came; current: " + GameView.currentScreen);
    }

    static int key(int gameAction) {
        // The canvas maps game actions to key codes, so tests follow whatever keys the device file
        // assigns.
        return GameView.instance.getKeyCode(gameAction);
    }

    /** Presses and releases a key, then gives the frame loop time to follow. */
    static void press(int keyCode) {
        GameView.instance.keyPressed(keyCode);
        GameView.instance.keyReleased(keyCode);
        // The handlers run on the test thread, so the 250 ms wait gives the frame loop time to act
        // on the key before the test reads any state.
        pause(250);
    }

    static void select() {
        press(key(Canvas.FIRE));
    }

    /** The strings one frame of a splash screen draws, a line each. */
    static String texts(GameScreen2 splash) {
        final StringBuffer texts = new StringBuffer();
        // drawSplash gets a Graphics whose only job is to record each drawString text, one line
        // per call. The other three overrides do nothing.
        splash.drawSplash(new Graphics() {
            public void setColor(int red, int green, int blue) {
            }

            public void setFont(Font font) {
            }

            public void fillRect(int x, int y, int width, int height) {
            }

            public void drawString(String text, int x, int y, int anchor) {
                texts.append(text).append('\n');
            }
        });
        return texts.toString();
    }

    static Object field(Object target, String name) {
        try {
            // Only the target's own class is searched, so a field declared in a superclass is not
            // found and the lookup fails as an AssertionError.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int intField(Object target, String name) {
        // Any Number is accepted, so byte, short and int fields all read as int.
        return ((Number) field(target, name)).intValue();
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Stand-in for the handset's screen. A GameCanvas shows its off-screen buffer, as flushGraphics
 * does on the phone, instead of being painted again; mutable images draw RGB data as MIDP does.
 */
package handset;

import java.awt.Graphics;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

public class HandsetDisplay extends J2SEDeviceDisplay {

    private Field buffer;

    public HandsetDisplay(EmulatorContext context) {
        super(context);
    }

    public Image createImage(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        return new HandsetImage(width, height);
    }

    public void paintDisplayable(Graphics g, int x, int y, int width, int height) {
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        DisplayAccess display = midlet == null ? null : midlet.getDisplayAccess();
        Displayable current = display == null ? null : display.getCurrent();
        if (!(current instanceof GameCanvas)) {
            super.paintDisplayable(g, x, y, width, height);
            return;
        }
        try {
            if (buffer == null) {
                buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
                buffer.setAccessible(true);
            }
            g.setClip(x, y, width, height);
            // The buffer is read on every emulator repaint, so drawing not yet flushed can show,
            // unlike a phone, where the screen changes only at flushGraphics.
            g.drawImage(((J2SEMutableImage) buffer.get(current)).getImage(), 0, 0, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

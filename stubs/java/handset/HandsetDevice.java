/*
 * Stand-in for the handset the game was made for: MicroEmulator's J2SE device with its own
 * display, so that the screen and mutable images behave as on that phone, and with the phone's
 * game actions on the digit keys 2, 4, 6, 8 and 5.
 */
package handset;

import javax.microedition.lcdui.Canvas;

import org.microemu.device.DeviceDisplay;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;

public class HandsetDevice extends J2SEDevice {

    private DeviceDisplay display;
    private InputMethod inputMethod;

    public DeviceDisplay getDeviceDisplay() {
        if (display == null) {
            display = new HandsetDisplay(getEmulatorContext());
        }
        return display;
    }

    public InputMethod getInputMethod() {
        if (inputMethod == null) {
            inputMethod = new J2SEInputMethod() {
                public int getGameAction(int keyCode) {
                    switch (keyCode) {
                    case Canvas.KEY_NUM2:
                        return Canvas.UP;
                    case Canvas.KEY_NUM4:
                        return Canvas.LEFT;
                    case Canvas.KEY_NUM6:
                        return Canvas.RIGHT;
                    case Canvas.KEY_NUM8:
                        return Canvas.DOWN;
                    case Canvas.KEY_NUM5:
                        return Canvas.FIRE;
                    default:
                        return super.getGameAction(keyCode);
                    }
                }
            };
        }
        return inputMethod;
    }
}

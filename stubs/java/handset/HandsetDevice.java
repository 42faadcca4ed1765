/*
 * Stand-in for the handset the game was made for: MicroEmulator's J2SE device with its own
 * display, so that the screen and mutable images behave as on that phone.
 */
package handset;

import org.microemu.device.DeviceDisplay;
import org.microemu.device.j2se.J2SEDevice;

public class HandsetDevice extends J2SEDevice {

    private DeviceDisplay display;

    public DeviceDisplay getDeviceDisplay() {
        if (display == null) {
            display = new HandsetDisplay(getEmulatorContext());
        }
        return display;
    }
}

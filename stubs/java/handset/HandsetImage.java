/*
 * Stand-in for the handset's mutable image: its Graphics draws RGB data clipped, translated and
 * blended, as MIDP does.
 */
package handset;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Every getGraphics call builds a new Graphics, clipped to the image and set to black, whose
 * drawRGB copies the given pixels into a temporary ARGB image before drawing it.
 */
public class HandsetImage extends J2SEMutableImage {

    public HandsetImage(int width, int height) {
        super(width, height);
    }

    public Graphics getGraphics() {
        Graphics2D g = (Graphics2D) getImage().getGraphics();
        g.setClip(0, 0, getWidth(), getHeight());
        Graphics graphics = new RGBGraphics(g, this);
        graphics.setColor(0);
        return graphics;
    }

    static class RGBGraphics extends J2SEDisplayGraphics {

        RGBGraphics(Graphics2D g, MutableImage image) {
            super(g, image);
        }

        public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
            if (width <= 0 || height <= 0) {
                return;
            }
            BufferedImage pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int argb = rgb[offset + row * scanlength + col];
                    pixels.setRGB(col, row, processAlpha ? argb : argb | 0xFF000000);
                }
            }
            getGraphics().drawImage(pixels, x, y, null);
        }
    }
}

/*
 * Draws one cell of a sprite sheet laid out as columns by rows cells of width by height pixels. It
 * clips to the cell and shifts the whole image so that the cell at frame, row lands in it. While
 * animating, each draw advances frame by at most one once frameDelay ms have passed, wrapping at
 * columns. lastX and lastY hold the position at the last draw or setPosition, while moveTo changes
 * only the current position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {
    public int lastX;
    public int lastY;
    public int posX;
    public int posY;
    private Image image;
    public int frame = 0;
    public int row = 0;
    public int columns = 0;
    public int rows = 0;
    public int width;
    public int height;
    public int frameDelay = 100;
    public long lastFrameTime = 0L;
    public boolean animating = true;

    public AnimatedSprite(Image image, int width, int height, int columns, int rows, int x, int y) {
        this.image = image;
        this.columns = columns;
        this.rows = rows;
        this.width = width;
        this.height = height;
        posX = x;
        lastX = posX;
        posY = y;
        lastY = posY;
    }

    public final void setPosition(int x, int y) {
        posX = x;
        lastX = posX;
        posY = y;
        lastY = posY;
    }

    public final void draw(Graphics g) {
        // clipRect intersects with the current clip, so the caller has to restore the clip after
        // each sprite.
        g.clipRect(posX, posY, width, height);
        // With width 16 and frame 2 the image is drawn at posX-32, so column 2 falls inside the
        // clip.
        g.drawImage(image, posX - width * frame, posY - height * row, Graphics.TOP | Graphics.LEFT);
        if(animating) {
            long period = System.currentTimeMillis() - lastFrameTime;
            // Only one frame is advanced per draw, however long the gap has been.
            if(period > frameDelay) {
                frame++;
                if(frame == columns) {
                    frame = 0;
                }
                lastFrameTime = System.currentTimeMillis();
            }
        }
        // lastX and lastY match posX and posY after a draw until the next moveTo.
        lastX = posX;
        lastY = posY;
    }

    /**
     * Leaves lastX and lastY alone, so they still show where the sprite was last drawn.
     */
    public final void moveTo(int x, int y) {
        posX = x;
        posY = y;
    }

    public final void release() {
        image = null;
    }

    /**
     * frame and row are taken as given and are not checked against columns or rows.
     */
    public final void setAnimation(boolean anim, int frame, int row) {
        animating = anim;
        this.frame = frame;
        this.row = row;
    }
}

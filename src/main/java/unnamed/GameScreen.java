/*
 * These are the callbacks GameView forwards to its current screen, plus a result value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract interface GameScreen {

    public abstract void render(Graphics g);

    public abstract void onKeyPressed(int i);

    public abstract void onKeyReleased(int i);

    public abstract void onHide();

    public abstract void onShow();

    public abstract int getResult();
}

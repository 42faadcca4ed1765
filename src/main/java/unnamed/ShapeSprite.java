/*
 * Holds one shape placed on a grid owned by a GameScreen3 and draws it either as an AnimatedSprite
 * or as a polyline outline. Both constructors store size and coordinates, then call
 * updateBounds(true), which turns x, y, width and height plus the owner's origin into row-major
 * and column-major cell indices. paint draws at x + offsetX, y + offsetY, using the outline
 * whenever it is non-null and the sprite otherwise. move steps by dx and dy only while the shape
 * is not visible, and release drops all arrays and releases the sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShapeSprite {

    public int x = 0;
    public int y = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public int dx = 0;
    public int dy = 0;
    public boolean visible = false;
    public int rowMajorStart = -1;
    public int columnMajorStart = -1;
    public int rowMajorEnd = -1;
    public int columnMajorEnd = -1;
    public short kind = 0;
    public int width = 0;
    public int height = 0;
    public int[][] coords = null;
    public int[][] outline = null;
    public AnimatedSprite sprite = null;
    public int[] holderOffset = null;
    /**
     * Supplies gridWidth, gridHeight, originX and originY, which updateBounds reads on every call.
     */
    public final GameScreen3 owner;

    /**
     * Each step checks for null first, so a second call does nothing.
     */
    public final void release() {
        if (this.coords != null) {
            for (int i = 0; i < this.coords.length; ++i) {
                this.coords[i] = null;
            }
            this.coords = null;
        }
        if (this.outline != null) {
            for (int i = 0; i < this.outline.length; ++i) {
                this.outline[i] = null;
            }
            this.outline = null;
        }
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
        this.holderOffset = null;
    }

    public ShapeSprite(GameScreen3 owner, short type, int shapeWidth, int shapeHeight, AnimatedSprite objectSprite, int[][] shapeCoords) {
        this.owner = owner;
        this.kind = type;
        this.width = shapeWidth;
        this.height = shapeHeight;
        this.sprite = objectSprite;
        this.coords = shapeCoords;
        // Runs with x and y still 0, so the first indices describe the shape at the grid origin.
        this.updateBounds(true);
    }

    public ShapeSprite(GameScreen3 owner, short type, int shapeWidth, int shapeHeight, int[][] shapeOutline, int[][] shapeCoords) {
        this.owner = owner;
        this.kind = type;
        this.width = shapeWidth;
        this.height = shapeHeight;
        this.outline = shapeOutline;
        this.coords = shapeCoords;
        this.updateBounds(true);
    }

    public final void paint(Graphics g) {
        // The sprite constructor leaves outline null, so this branch places the sprite at the same
        // offset position the outline points would use.
        if (this.outline == null) {
            this.sprite.posX = this.x + this.offsetX;
            this.sprite.posY = this.y + this.offsetY;
            this.sprite.draw(g);
        } else {
            int num = this.outline.length;

            // Joins consecutive points with num - 1 lines; the path closes only if the last point
            // repeats the first, and a single point draws nothing.
            for (int i = 0; i < num - 1; ++i) {
                g.drawLine(this.outline[i][0] + this.x + this.offsetX,
                        this.outline[i][1] + this.y + this.offsetY,
                        this.outline[i + 1][0] + this.x + this.offsetX,
                        this.outline[i + 1][1] + this.y + this.offsetY);
            }
        }
    }

    /**
     * Column is x + originX and row is y + originY. rowMajorStart and rowMajorEnd are row-major
     * indices of the top-left and bottom-right cells. columnMajorStart and columnMajorEnd are
     * column-major indices counting columns from the right edge: the top row of the rightmost
     * column and the bottom row of the leftmost column. Example: gridWidth 10, gridHeight 8,
     * origin 0, x 2, y 3, size 2x2 gives 32, 43, 51 and 60. Passing false keeps the old values.
     */
    public final void updateBounds(boolean visible) {
        this.visible = visible;
        if (visible) {
            this.rowMajorStart = this.owner.gridWidth * (y + this.owner.originY) + x + this.owner.originX;
            this.rowMajorEnd = this.owner.gridWidth * (y + this.owner.originY + this.height - 1) + x + this.owner.originX + this.width - 1;
            this.columnMajorStart = this.owner.gridHeight * (this.owner.gridWidth - (x + this.owner.originX + this.width)) + y + this.owner.originY;
            this.columnMajorEnd = this.owner.gridHeight * (this.owner.gridWidth - (x + this.owner.originX) - 1) + y + this.owner.originY + this.height - 1;
        }
    }

    public final void move() {
        // A visible shape never moves here, so the cell indices from its last updateBounds(true)
        // still match x and y.
        if (!this.visible) {
            this.x += this.dx;
            this.y += this.dy;
        }
    }

    public final void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Does not recompute the cell indices; they keep the old width and height until
     * updateBounds(true) runs.
     */
    public final void setShape(int[][] shapeCoords, int offsetX, int offsetY, int shapeWidth, int shapeHeight) {
        this.coords = shapeCoords;
        this.width = shapeWidth;
        this.height = shapeHeight;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}

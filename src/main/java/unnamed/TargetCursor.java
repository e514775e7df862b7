/*
 * Draws a 3-by-3 block of cell images over the map and tests whether a map pixel falls in one of
 * its cells. grid marks all nine cells, shape marks only the centre one, and any cell holding -1
 * is skipped. setOrigin must be called first to place grid, and both paint methods subtract the
 * map scroll offset to turn map pixels into screen pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TargetCursor {
    private byte[][] grid = new byte[][]{new byte[3], new byte[3], new byte[3]};
    private byte[][] shape;
    private Image cellImage;
    private int originX;
    private int originY;

    public TargetCursor() {
        byte[] middleRow = new byte[3];
        middleRow[0] = -1;
        middleRow[2] = -1;
        // Only shape[1][1] is 0, so paintAt draws a single cell centred on its point.
        this.shape = new byte[][]{{-1, -1, -1}, middleRow, {-1, -1, -1}};
        this.originX = 0;
        this.originY = 0;
        this.cellImage = ImageLoader.createImage("/mp/mp_3.png");
    }

    public final void setOrigin(int x, int y) {
        // Moves back one cell so the given point becomes the grid's centre: x = 150 gives originX
        // = 150 - 30 = 120.
        this.originX = x - this.grid.length / 2 * 30;
        this.originY = y - this.grid.length / 2 * 30;
    }

    public final void paint(Graphics graphics) {
        int left = this.originX - MapScene.mapOffsetX;
        int top = this.originY - MapScene.mapOffsetY;

        for(int row = 0; row < this.grid.length; ++row) {
            for(int col = 0; col < this.grid[row].length; ++col) {
                if (this.grid[row][col] != -1) {
                    graphics.drawImage(this.cellImage, left + col * 30, top + row * 30, 20);
                }
            }
        }

    }

    public final void paintAt(Graphics graphics, int x, int y) {
        int left = -MapScene.mapOffsetX + x - this.shape.length / 2 * 30;
        int top = -MapScene.mapOffsetY + y - this.shape.length / 2 * 30;

        for(int row = 0; row < this.shape.length; ++row) {
            for(int col = 0; col < this.shape[row].length; ++col) {
                if (this.shape[row][col] != -1) {
                    graphics.drawImage(this.cellImage, left + col * 30, top + row * 30, 20);
                }
            }
        }

    }

    /**
     * Pixel to cell by division. Integer division truncates toward zero, so points left of or above
     * the origin are tested against the origin itself, not against row or col 0.
     */
    public final boolean isCellAt(int x, int y) {
        // With originX 120, x = 215 gives col 3, past the last column, so the test fails.
        int row = (y - this.originY) / 30;
        int col = (x - this.originX) / 30;
        return y >= this.originY && row <= this.grid.length - 1 && x >= this.originX && col <= this.grid[0].length - 1 ? this.grid[row][col] != -1 : false;
    }
}

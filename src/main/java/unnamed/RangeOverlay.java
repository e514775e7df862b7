/*
 * Draws and hit-tests a diamond-shaped range of 30-pixel tiles around a map cell. The constructor
 * prebuilds five 11x11 masks, one per radius, and loads the tile image. setRing picks one mask and
 * places its top-left corner so that the mask's center lies on the given cell; paint and isInRange
 * then both read that mask and origin. setRing must run before paint or isInRange, since
 * currentRing starts unset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RangeOverlay {
  private byte[][] ring1;
  private byte[][] ring2;
  private byte[][] ring3;
  private byte[][] ring4;
  private byte[][] ring5;
  /**
   * Points at one of ring1..ring5 and is never copied, so each mask is shared; a value of -1 marks
   * a cell outside the range.
   */
  private byte[][] currentRing;
  /**
   * World-pixel position of mask cell [0][0], set by setRing.
   */
  private int originX;
  private int originY;
  private Image rangeImage;
  public boolean visible = true;

  public RangeOverlay() {
    initRings();
    rangeImage = ImageLoader.createImage("/mp/mp_1.png");
  }

  public final void setRing(int x, int y, int range) {
    // Out-of-range radii fall back to 1, so a radius of 0 or 6 still shows the smallest diamond.
    if (range <= 0 || range > 5) {
      range = 1;
    }

    switch(range) {
      case 1 -> currentRing = ring1;
      case 2 -> currentRing = ring2;
      case 3 -> currentRing = ring3;
      case 4 -> currentRing = ring4;
      case 5 -> currentRing = ring5;
    }

    // 150 is five cells of 30 pixels, which puts mask column 5 on tile x; for example x = 4 gives
    // -30, and -30 + 5 * 30 = 120 = 4 * 30.
    originX = x * 30 - 150;
    this.originY = y * 30 - 150;
  }

  public final void initRings() {
    ring1 = buildRing(1, 11, 11);
    ring2 = buildRing(2, 11, 11);
    ring3 = buildRing(3, 11, 11);
    ring4 = buildRing(4, 11, 11);
    ring5 = buildRing(5, 11, 11);
  }

  // builds an 11x11 diamond of the given radius; 0 marks a reachable cell, -1 the rest and the center
  private static byte[][] buildRing(int radius, int gridSize, int gridHeight) {
    int halfWidth = 0;
    byte[][] grid = new byte[11][11];

    for(int row = 0; row < grid.length; ++row) {
      for(int col = 0; col < grid[row].length; ++col) {
        if (row < grid.length / 2 - radius || row > grid.length / 2 + radius) {
          grid[row][col] = -1;
        } else if (col >= grid.length / 2 - halfWidth && col <= grid.length / 2 + halfWidth) {
          if (row == grid.length / 2 && col == grid.length / 2) {
            grid[row][col] = -1;
          } else {
            grid[row][col] = 0;
          }
        } else {
          grid[row][col] = -1;
        }
      }

      // halfWidth grows by one on each row above the center and shrinks on the center row and
      // below. For radius 1 it gives widths 0, 1, 0 on rows 4, 5 and 6, so cells at a Manhattan
      // distance of 1..radius become 0.
      if (row >= grid.length / 2 - radius && row < grid.length / 2) {
        ++halfWidth;
      } else if (row <= grid.length / 2 + radius && row >= grid.length / 2) {
        --halfWidth;
      }
    }

    return grid;
  }

  public final void paint(Graphics g) {
    if (!visible) {
      return;
    } else {
      // Subtracting the map scroll turns world pixels into screen pixels.
      int screenX = originX - MapScene.mapOffsetX;
      int screenY = originY - MapScene.mapOffsetY;

      for(int row = 0; row < 11; ++row) {
        for(int col = 0; col < 11; ++col) {
          if (currentRing[row][col] != -1) {
            // Anchor 20 is Graphics.TOP | LEFT, so each tile is drawn from its top-left corner.
            g.drawImage(rangeImage, screenX + col * 30, screenY + row * 30, 20);
          }
        }
      }

    }
  }

  public final boolean isInRange(int pixelX, int pixelY) {
    // Integer division truncates toward zero, so points left of or above the origin are tested
    // against the origin itself, not against index 0.
    int row = (pixelY - originY) / 30;
    int col = (pixelX - originX) / 30;
    // The pixel >= origin tests reject the points that truncation would fold onto row or column 0.
    // The length tests reject points past the 11th cell. A point on the center cell returns false
    // because buildRing marks it -1.
    if (pixelY >= originY && row <= currentRing.length - 1) {
      if (pixelX >= originX && col <= currentRing[0].length - 1) {
        if (currentRing[row][col] != -1) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } else {
      return false;
    }
  }
}

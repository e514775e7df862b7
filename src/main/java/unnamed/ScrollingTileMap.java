/*
 * Scrolls a layered tile map through an off-screen image that is one tile larger than the screen
 * in each direction and is used as a wrap-around ring. load builds the tile images and fills the
 * buffer. After that, every camera move goes through scrollBy, which updates the view offsets
 * startX and startY. When an offset runs past the buffered range, scrollBy redraws the column or
 * row entering the buffer at its wrapped position. paint copies the visible window out of the ring
 * in up to four pieces, while scrollX and scrollY record, in whole tiles, which map area the ring
 * holds.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollingTileMap {
	/**
	 * With the public constructor this is 360 by 270 pixels, or 12 columns by 9 rows.
	 */
	private int bufferWidth, bufferHeight;
	private int bufferCols, bufferRows;

	private int scrWidth, scrHeight;
	/**
	 * Map pixel held at the ring's wrapped origin; it moves only in whole tiles, and modulo the
	 * buffer size it gives the slot where the next column or row is drawn.
	 */
	private int scrollX, scrollY;
	/**
	 * Map pixel shown at the screen's top-left, kept between 0 and mapLastx or mapLasty by
	 * scrollBy.
	 */
	private int startX, startY;

	private Image bufferImage;
	private Graphics gBuffer;

	/**
	 * bufferSize equals tileSize and is the slack scrollBy allows between startX and scrollX
	 * before it loads a new column.
	 */
	private int bufferSize, tilesPerRow;
	// 0: tiles clipped from one image, 1: one image per tile index, 2: images indexed [y][x]
	private byte layersMode;
	private Image tileImage;
	private Image[] tilesImg;
	private Image[][] tilesImgXY;

	private short[][][] themapArray;
	private short layerNum;
	private int tileSize, mapCols, mapRows;
	private int mapLastx, mapLasty;
	private int moveStep;
	private int defaultStep;

	private int nextX, nextY;
	private boolean movedxy;

	/**
	 * Sums the advance of each character; an empty string gives 0.
	 */
	public static int stringWidth(String str, Font f) {
		int wx = 0;
		for (int i = 0; i < str.length(); i++) {
			wx += f.charWidth(str.charAt(i));
		}
		return wx;
	}

	/**
	 * Called at the start of load, before moveStep takes the new speed, so defaultStep gets the
	 * moveStep that was in place before.
	 */
	private void init() {
		scrollX = 0;
		scrollY = 0;
		startX = 0;
		startY = 0;

		defaultStep = moveStep;
		movedxy = false;

		nextX = 0;
		nextY = 0;
	}

	public ScrollingTileMap(int w, int h, int therate, byte num) {
		// Builds a 320 by 240 screen with 30-pixel tiles; num picks the tile mode.
		this(320, 240, 30, 1, num);
	}

	private ScrollingTileMap(int curWidth, int curHeight, int rate, int speed, byte num) {
		int extra;
		layersMode = num;
		scrWidth = curWidth;
		scrHeight = curHeight;
		tileSize = rate;
		bufferSize = tileSize;
		// round the screen size up to whole tiles, plus one spare tile
		for (extra = 0; extra < scrWidth; extra += tileSize) {
		}
		// Example: for a width of 320 the loop stops at 330, the first multiple of 30 not below
		// 320, giving a 360-pixel buffer. For a height of 240 it stops at exactly 240, giving 270.
		bufferWidth = (extra + bufferSize);
		for (extra = 0; extra < scrHeight; extra += tileSize) {
		}
		bufferHeight = bufferSize + extra;
		bufferCols = bufferWidth / tileSize;
		bufferRows = bufferHeight / tileSize;

		// Image.createImage(width, height) returns a mutable image, which is what lets getGraphics
		// draw tiles into it.
		bufferImage = Image.createImage(bufferWidth, bufferHeight);
		gBuffer = bufferImage.getGraphics();
	}

	public ScrollingTileMap() {
	}

	/**
	 * The map is indexed [layer][row][column] and layer 0 fixes the map size. tilesPerRow comes
	 * from the tile sheet width, so the sheet must be at least one tile wide. Modes 1 and 2 cut
	 * the sheet into one image per tile: by tile index, counted along the rows, and by [row][column].
	 */
	public final void load(Image m_TileImg, short[][][] theMapArray, int cameraX, int cameraY,
			int thespeed) {
		// clear the MotionProperty
		init();

		// load the set
		layerNum = (short) theMapArray.length;

		moveStep = thespeed;

		tileImage = m_TileImg;
		tilesPerRow = tileImage.getWidth() / tileSize;
		if (layersMode != 0) {
			// Example: a 120 by 60 sheet of 30-pixel tiles yields 8 images; index 5 is cut at x
			// 30, y 30 and is also tilesImgXY[1][1].
			tilesImg = new Image[tileImage.getHeight() / tileSize * tilesPerRow];
			tilesImgXY = new Image[tileImage.getHeight() / tileSize][tilesPerRow];
			for (int i = 0; i < tilesImg.length; i++) {
				tilesImg[i] = tilesImgXY[i / tilesPerRow][i % tilesPerRow] = Image.createImage(tileImage,
						i % tilesPerRow * tileSize, i / tilesPerRow * tileSize, tileSize, tileSize, 0);
			}
		}

		setMapData(theMapArray, cameraX, cameraY);
	}

	/**
	 * mapLastx and mapLasty are the largest scroll offsets that still keep the screen inside the
	 * map. They stay 0 when the map is smaller than the screen, so such a map does not scroll.
	 */
	private void setMapData(short[][][] mapArray, int cameraX, int cameraY) {
		try {
			themapArray = mapArray;
		} catch (Exception e) {
			String error = "地图数据传入错误-------themapArraydateisExceptione";
		}

		// Columns and rows are read from layer 0, and every layer is indexed within these bounds.
		mapCols = themapArray[0][0].length;
		mapRows = themapArray[0].length;
		new StringBuffer("titleW:  ").append(mapCols).toString();
		new StringBuffer("titleH:  ").append(mapRows).toString();
		new StringBuffer("MapW:  ").append(mapCols * tileSize).toString();
		new StringBuffer("MapH:  ").append(mapRows * tileSize).toString();
		// Example: 40 columns of 30 pixels make a 1200-pixel map, so on a 320-pixel screen startX
		// can reach 880.
		mapLastx = Math.max(0, mapCols * tileSize - scrWidth);
		mapLasty = Math.max(0, mapRows * tileSize - scrHeight);
		new StringBuffer("mapLastx:  ").append(mapLastx).append("  scrWidth: ").append(scrWidth)
				.toString();
		new StringBuffer("mapLasty:  ").append(mapLasty).append("  scrHeight: ").append(scrHeight)
				.toString();

		try {
			// Fills the buffer from map tile 0, 0, matching scrollX and scrollY, which init set to
			// 0.
			drawBuffer();
		} catch (Exception e) {
			String error = "initBuffer 错误";
		}

		try {
			startX = 0;
			startY = 0;
			// The camera arguments count whole tiles. cameraX single-tile steps are passed as the
			// y delta and cameraY steps as the x delta, each through scrollBy so the buffer keeps
			// up.
			for (int i = 0; i < (cameraX); i++) {
				scrollBy(0, tileSize);
			}
			for (int i = 0; i < (cameraY); i++) {
				scrollBy(tileSize, 0);
			}
		} catch (Exception e) {
			System.out.println("移动错误-------Mapmoveisexception");
		}

	}

	/**
	 * Draws every buffer cell with layer 0 first, so later layers paint over it. In mode 0 the
	 * clip limits the whole sheet, drawn shifted back by the tile's pixel offset, to one cell.
	 */
	private void drawBuffer() {
		for (int i = 0; i < bufferRows; i++) {
			for (int j = 0; j < bufferCols; j++) {
				switch (layersMode) {
				case 0:
					for (int k = 0; k < layerNum; k++) {
						int tileOffsetX = tileOffsetX(k, i, j);
						int tileOffsetY = tileOffsetY(k, i, j);
						if (tileOffsetX == -1 || tileOffsetY == -1) {
							continue;
						}
						int destX = j * tileSize;
						int destY = i * tileSize;
						gBuffer.setClip(destX, destY, tileSize, tileSize);
						gBuffer.drawImage(tileImage, destX - tileOffsetX, destY - tileOffsetY, 0);
					}
					break;
				case 1:
					for (int k = 0; k < layerNum; k++) {
						int tileIdx = tileOffsetX(k, i, j);
						if (tileIdx == -1) {
							continue;
						}
						int destX = j * tileSize;
						int destY = i * tileSize;
						gBuffer.drawImage(tilesImg[tileIdx], destX, destY, 0);
					}
					break;
				case 2:
					for (int k = 0; k < layerNum; k++) {
						int tileIdxX = tileOffsetX(k, i, j);
						int tileIdxY = tileOffsetY(k, i, j);
						if (tileIdxX == -1 || tileIdxY == -1) {
							continue;
						}
						int destX = j * tileSize;
						int destY = i * tileSize;
						gBuffer.drawImage(tilesImgXY[tileIdxY][tileIdxX], destX, destY, 0);
					}
					break;
				}
			}
		}
	}

	/**
	 * Moves the view by deltaX and deltaY relative to startX and startY. A target below 0 on
	 * either axis makes the call do nothing. A target past mapLastx or mapLasty pins that axis to
	 * the edge and ends the call there. At most one column and one row are redrawn per call, so
	 * the buffer only keeps up when each call moves by at most one tile.
	 */
	private void scrollBy(int deltaX, int deltaY) {
		try {

			deltaX += startX;
			deltaY += startY;
			if (deltaX < 0) {
				return;
			}
			if (deltaY < 0) {
				return;
			}

			if (deltaX > mapLastx) {
				startX = mapLastx;
				return;
			}

			if (deltaY > mapLasty) {
				startY = mapLasty;
				return;
			}

			int newStartY = deltaY;
			int newStartX = deltaX;

			startX = newStartX;
			startY = newStartY;

			// the buffer wraps around: redraw the column or row that scrolled into it
			if (newStartX > scrollX + bufferSize) {
				// Example with 30-pixel tiles and a 360-wide buffer: moving startX from 30 to 60
				// while scrollX is 0 exceeds 0 + 30, so map column 12 is drawn over buffer column
				// 0 and scrollX becomes 30. Past the map's last column nothing is loaded and
				// scrollX stays put.
				int firstCol = (scrollX + bufferWidth) / tileSize;
				if (firstCol < mapCols) {
					drawColumns(firstCol, getFirstRow(), getRowsRemaining(), getOffsetX(),
							getOffsetY());
					scrollX += tileSize;
				}
			}

			// Scrolling left: scrollX steps back first, so getFirstColumn and getOffsetX name the
			// column now entering on the left, which takes the slot of the column leaving on the
			// right.
			if (newStartX < scrollX) {
				scrollX -= tileSize;
				drawColumns(getFirstColumn(), getFirstRow(), getRowsRemaining(), getOffsetX(),
						getOffsetY());
			}

			if (newStartY > scrollY + bufferSize) {
				int firstRow = (scrollY + bufferHeight) / tileSize;
				if (firstRow < mapRows) {
					drawRows(getFirstColumn(), firstRow, getColumnsRemaining(), getOffsetX(),
							getOffsetY());

					scrollY += tileSize;
				}
			}

			// Same as the leftward case, for the row entering at the top.
			if (newStartY < scrollY) {
				scrollY -= tileSize;
				drawRows(getFirstColumn(), getFirstRow(), getColumnsRemaining(), getOffsetX(),
						getOffsetY());
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			new StringBuffer("x = ").append(deltaX).toString();
			new StringBuffer("mapLastx  = ").append(mapLastx).toString();
			new StringBuffer("y = ").append(deltaY).toString();
			new StringBuffer("mapLasty  = ").append(mapLasty).toString();
			new StringBuffer("carx = ").append(scrollX)
					.append(" buffSize = ").append(bufferSize).toString();
			String separator = "---------------";
		}
	}

	/**
	 * Reaches an absolute position by stepping x in whole tiles, then the x remainder, then doing
	 * the same for y, so that no scrollBy call moves more than one tile. Example: from 0 to 75
	 * with 30-pixel tiles it makes two 30-pixel steps and one 15-pixel step.
	 */
	public final void moveTo(int targetX, int targetY) {
		int xDiff = targetX - startX;
		int yDiff = targetY - startY;

		int xMoveNum = Math.abs(xDiff / tileSize);
		int yMoveNum = Math.abs(yDiff / tileSize);

		// x
		for (int i = 0; i < xMoveNum; i++) {
			if (xDiff < 0) {
				scrollBy(-tileSize, 0);
			} else {
				scrollBy(tileSize, 0);
			}
		}

		// x的余数
		if (Math.abs(xDiff) % tileSize != 0) {
			if (xDiff < 0) {
				// Unary minus binds before %, so this is the negative remainder, for example -15
				// for a 75-pixel move left.
				scrollBy(-Math.abs(xDiff) % tileSize, 0);
			} else {
				scrollBy(Math.abs(xDiff) % tileSize, 0);
			}
		}

		// y
		for (int i = 0; i < yMoveNum; i++) {
			if (yDiff < 0) {
				scrollBy(0, -tileSize);
			} else {
				scrollBy(0, tileSize);
			}
		}

		// y的余数
		if (Math.abs(yDiff) % tileSize != 0) {
			if (yDiff < 0) {
				scrollBy(0, -Math.abs(yDiff) % tileSize);
			} else {
				scrollBy(0, Math.abs(yDiff) % tileSize);
			}
		}
	}

	private int getFirstColumn() {
		return scrollX / tileSize;
	}

	private int getFirstRow() {
		return scrollY / tileSize;
	}

	// 要画的地图列从什么竖线开始画
	private int getOffsetX() {
		return scrollX % bufferWidth;
	}

	private int getOffsetY() {
		return scrollY % bufferHeight;
	}

	// buffer区内余下的未画包含地图块的行数,即x坐标不变时,y的容纳数
	private int getRowsRemaining() {
		// Example: scrollY 60 in a 270-high buffer leaves (270 - 60) / 30 = 7 rows below the
		// wrapped origin.
		return (bufferHeight - scrollY % bufferHeight) / tileSize;
	}

	private int getColumnsRemaining() {
		return (bufferWidth - scrollX % bufferWidth) / tileSize;
	}

	/**
	 * Draws one map column at buffer x xOffset. The first rows cells run from yOffset down to the
	 * buffer's bottom edge, and the rest of the bufferRows cells wrap to the top. Example:
	 * firstRow 2 with yOffset 60 and 7 rows draws map rows 2 to 8 at y 60 to 240, and rows 9 and
	 * 10 at y 0 and 30. Cells past the map's last row give -1 and are skipped.
	 */
	private void drawColumns(int column, int firstRow, int rows, int xOffset, int yOffset) {

		int row = firstRow;
		int destX = xOffset;

		switch (layersMode) {
		case 0:
			for (int i = 0; i < rows; i++, row++) {
				for (int j = 0; j < layerNum; j++) {
					int tileOffsetX = tileOffsetX(j, row, column);
					int tileOffsetY = tileOffsetY(j, row, column);
					if (tileOffsetY == -1 || tileOffsetX == -1) {
						continue;
					}
					int destY = i * tileSize + yOffset;
					gBuffer.setClip(destX, destY, tileSize, tileSize);
					gBuffer.drawImage(tileImage, destX - tileOffsetX, destY - tileOffsetY, 0);
				}
			}
			for (int i = rows; i < bufferRows; i++) {
				for (int j = 0; j < layerNum; j++) {
					int tileOffsetY = tileOffsetY(j, firstRow + i, column);
					int tileOffsetX = tileOffsetX(j, firstRow + i, column);
					if (tileOffsetY == -1 || tileOffsetX == -1) {
						continue;
					}
					int destY = (i - rows) * tileSize;
					gBuffer.setClip(xOffset, destY, tileSize, tileSize);
					gBuffer.drawImage(tileImage, xOffset - tileOffsetX, destY - tileOffsetY, 0);
				}
			}
			break;
		case 1:
			for (int i = 0; i < rows; i++, row++) {
				for (int j = 0; j < layerNum; j++) {
					int tileIdx = tileOffsetX(j, row, column);
					if (tileIdx == -1) {
						continue;
					}
					int destY = i * tileSize + yOffset;
					gBuffer.drawImage(tilesImg[tileIdx], destX, destY, 0);
				}
			}
			for (int i = rows; i < bufferRows; i++) {
				for (int j = 0; j < layerNum; j++) {
					int tileIdx = tileOffsetX(j, firstRow + i, column);
					if (tileIdx == -1) {
						continue;
					}
					int destY = (i - rows) * tileSize;
					gBuffer.drawImage(tilesImg[tileIdx], destX, destY, 0);
				}
			}
			break;
		case 2:
			for (int i = 0; i < rows; i++, row++) {
				for (int j = 0; j < layerNum; j++) {

					int tileIdxX = tileOffsetX(j, row, column);
					int tileIdxY = tileOffsetY(j, row, column);
					if (tileIdxY == -1 || tileIdxX == -1) {
						continue;
					}
					int destY = i * tileSize + yOffset;
					gBuffer.drawImage(tilesImgXY[tileIdxY][tileIdxX], destX, destY, 0);

				}
			}
			for (int i = rows; i < bufferRows; i++) {
				for (int j = 0; j < layerNum; j++) {

					int tileIdxY = tileOffsetY(j, firstRow + i, column);
					int tileIdxX = tileOffsetX(j, firstRow + i, column);
					if (tileIdxY == -1 || tileIdxX == -1) {
						continue;
					}
					int destY = (i - rows) * tileSize;
					gBuffer.drawImage(tilesImgXY[tileIdxY][tileIdxX], destX, destY, 0);

				}
			}
			break;
		}
	}

	/**
	 * Mirrors drawColumns with the axes swapped: one map row at buffer y yOffset, filled from
	 * xOffset to the right edge and then wrapping to x 0.
	 */
	private void drawRows(int firstColumn, int row, int columns, int xOffset, int yOffset) {

		int column = firstColumn;
		int destY = yOffset;

		switch (layersMode) {
		case 0:
			for (int i = 0; i < columns; i++, column++) {
				for (int j = 0; j < layerNum; j++) {
					int tileOffsetX = this.tileOffsetX(j, row, column);
					int tileOffsetY = this.tileOffsetY(j, row, column);
					if (tileOffsetY == -1 || tileOffsetX == -1) {
						continue;
					}
					int destX = i * tileSize + xOffset;
					gBuffer.setClip(destX, destY, tileSize, tileSize);
					gBuffer.drawImage(tileImage, destX - tileOffsetX, destY - tileOffsetY, 0);

				}
			}
			for (int i = columns; i < bufferCols; i++) {
				for (int j = 0; j < layerNum; j++) {

					int tileOffsetX = this.tileOffsetX(j, row, firstColumn + i);
					int tileOffsetY = this.tileOffsetY(j, row, firstColumn + i);
					if (tileOffsetY == -1 || tileOffsetX == -1) {
						continue;
					}
					int destX = (i - columns) * tileSize;
					gBuffer.setClip(destX, destY, tileSize, tileSize);
					gBuffer.drawImage(tileImage, destX - tileOffsetX, destY - tileOffsetY, 0);
				}
			}
			break;
		case 1:
			for (int i = 0; i < columns; i++, column++) {
				for (int j = 0; j < layerNum; j++) {

					int tileIdx = this.tileOffsetX(j, row, column);
					if (tileIdx == -1) {
						continue;
					}
					int destX = i * tileSize + xOffset;
					gBuffer.drawImage(tilesImg[tileIdx], destX, destY, 0);

				}
			}
			for (int i = columns; i < bufferCols; i++) {
				for (int j = 0; j < layerNum; j++) {

					int tileIdx = this.tileOffsetX(j, row, firstColumn + i);
					if (tileIdx == -1) {
						continue;
					}
					int destX = (i - columns) * tileSize;
					gBuffer.drawImage(tilesImg[tileIdx], destX, destY, 0);
				}
			}
			break;
		case 2:
			for (int i = 0; i < columns; i++, column++) { // 画地图行
				for (int j = 0; j < layerNum; j++)
				{
					int tileOffsetX = tileOffsetX(j, row, column);
					int tileOffsetY = tileOffsetY(j, row, column);
					if (tileOffsetX == -1 || tileOffsetY == -1) { // 空就不画了!
						continue;
					}
					int destX = i * tileSize + xOffset;
					gBuffer.drawImage(tilesImgXY[tileOffsetY][tileOffsetX], destX, destY, 0);
				}
			}

			for (int i = columns; i < bufferCols; i++) {
				for (int j = 0; j < layerNum; j++) {
					int tileOffsetX = this.tileOffsetX(j, row, firstColumn + i);
					int tileOffsetY = this.tileOffsetY(j, row, firstColumn + i);
					if (tileOffsetX == -1 || tileOffsetY == -1) {
						continue;
					}
					int destX = (i - columns) * tileSize;
					gBuffer.drawImage(tilesImgXY[tileOffsetY][tileOffsetX], destX, destY, 0);
				}
			}

			break;
		}
	}

	/**
	 * Mode 0 turns a tile index into a pixel offset in the sheet. Example: with 4 tiles per row
	 * and 30-pixel tiles, index 6 gives x 60 and y 30. Mode 2 gives the column index and mode 1
	 * the raw index. A buffer cell past a map smaller than the buffer gives -1, drawn as empty.
	 */
	private int tileOffsetX(int layer, int row, int column) {
		if (row >= mapRows || column >= mapCols) {
			return -1;
		}
		switch (layersMode) {
		case 0:
			return themapArray[layer][row][column] % tilesPerRow * tileSize;
		case 1:
			return themapArray[layer][row][column];
		case 2:
			return themapArray[layer][row][column] % tilesPerRow;
		default:
			String ceng = "层错误---------the ceng is Excpeion";
			return 0;
		}

	}

	/**
	 * Mode 0 gives the tile's pixel row in the sheet; for example, index 6 with 4 tiles per row
	 * and 30-pixel tiles gives 30. Mode 2 gives the row index, and mode 1 the same raw index as
	 * tileOffsetX.
	 */
	private int tileOffsetY(int layer, int row, int column) {
		if (row >= mapRows || column >= mapCols) {
			return -1;
		}
		switch (layersMode) {
		case 0:
			return themapArray[layer][row][column] / tilesPerRow * tileSize;
		case 1:
			return themapArray[layer][row][column];
		case 2:
			return themapArray[layer][row][column] / tilesPerRow;
		default:
			return 0;
		}
	}

	/**
	 * The ring position for the screen's top-left is startX and startY modulo the buffer size, and
	 * the parts past the buffer's right and bottom edges come from its left and top. Example:
	 * startX 300 and startY 0 in a 360 by 270 buffer give w1 60, w2 260, h1 270 and h2 -30. Only
	 * the top two pieces are drawn, each cut to 240 high.
	 */
	public final void paint(Graphics graphics, int drawX, int drawY) {
		int bodyX = startX % bufferWidth;
		int bodyY = startY % bufferHeight;

		int w1 = bufferWidth - bodyX;
		int h1 = bufferHeight - bodyY;
		int w2 = scrWidth - w1;
		int h2 = scrHeight - h1;

		drawRegionClipped(graphics, bufferImage, bodyX, bodyY, w1, h1, 0, drawX, drawY, 0);
		drawRegionClipped(graphics, bufferImage, 0, bodyY, w2, h1, 0, drawX + w1, drawY, 0);
		drawRegionClipped(graphics, bufferImage, bodyX, 0, w1, h2, 0, drawX, drawY + h1, 0);
		drawRegionClipped(graphics, bufferImage, 0, 0, w2, h2, 0, drawX + w1, drawY + h1, 0);
	}

	/**
	 * Skips pieces with no width or height and caps the size at the screen size. Transform 0 is
	 * the game API's TRANS_NONE, and anchor 0 is treated as top-left.
	 */
	private void drawRegionClipped(Graphics g, Image img, int gx, int gy, int w, int h,
			int transform, int dx, int dy, int anchor) {
		if (w <= 0 || h <= 0) {
			return;
		}
		if (w > scrWidth) {
			w = scrWidth;
		}
		if (h > scrHeight) {
			h = scrHeight;
		}
		g.drawRegion(img, gx, gy, w, h, transform, dx, dy, anchor);
	}

	public final int getX() {
		return this.startX;
	}

	public final int getY() {
		return this.startY;
	}

	/**
	 * Moves the view toward a target given in map pixels. Horizontally the target rests at screen
	 * x scrWidth / 2 - 15, which is 145 on a 320-pixel screen; vertically it rests at scrHeight /
	 * 2. A target far from the centre moves the view 30 pixels per call, otherwise it moves by
	 * moveStep.
	 */
	public final void followTarget(int cameraX, int cameraY) {
		if (cameraX - this.startX < scrWidth / 2 - 15) {
			// The distance is measured from scrWidth / 2 and reduced by 15, so on a 320-pixel
			// screen a target left of x 115 gets the 30-pixel step.
			if (Math.abs(scrWidth / 2 - (cameraX - this.startX)) - 15 > 30) {
				scrollBy(-30, 0);
			} else {
				Math.abs(cameraX - this.startX);
				scrollBy(-moveStep, 0);
			}
		}

		// This test reads startX after the left step above may have changed it, so both steps can
		// act in one call.
		if (cameraX - this.startX > scrWidth / 2 - 15) {
			if (Math.abs(scrWidth / 2 - (cameraX - this.startX)) - 15 > 30) {
				scrollBy(30, 0);
			} else {
				Math.abs(cameraX - this.startX);
				scrollBy(moveStep, 0);
			}
		}

		if (cameraY - this.startY < scrHeight / 2) {
			// Example: a target at screen y 200 on a 240-pixel screen is 80 below 120, so the view
			// moves down 30.
			if (Math.abs(scrHeight / 2 - (cameraY - this.startY)) > 30) {
				scrollBy(0, -30);
			} else {
				scrollBy(0, -moveStep);
			}
		}

		if (cameraY - this.startY > scrHeight / 2) {
			if (Math.abs(scrHeight / 2 - (cameraY - this.startY)) > 30) {
				scrollBy(0, 30);
			} else {
				scrollBy(0, moveStep);
			}
		}
	}
}

/*
 * Draws a popup over the battle quick items held by the canvas inventory, showing three rows at a
 * time. Each row has an icon, a name image and a count, and a wrapped description scrolls below
 * the rows. loadImages fills the image arrays shared through SceneRenderer and resets the cursor,
 * and the constructor loads the icon frame. scroll keeps scrollOffset + cursorRow as the index
 * into the quick item list, which selectedId and deleteSelected then use. paint draws the
 * description lines that select has wrapped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MyMid;

public final class GoodsPanel
{

	/**
	 * cursorRow is the highlighted row among the three visible rows (0 to 2), and scrollOffset is
	 * the list index shown in the top row.
	 */
	private int cursorRow = 0;
	private int scrollOffset = 0;

	public boolean active = true;

	private String title;

	private String[] goodsinfo;

	/**
	 * textY is the pixel shift of the description text, and textScrollTick counts paint calls up
	 * to 20 before that shift starts.
	 */
	private int textY = 0;

	private int textScrollTick = 0;
	/**
	 * Size of the panel background, which is centred on x 160, so a width of 154 spans x 83 to
	 * 237.
	 */
	private int wwidth = 154;
	private int wheight = 160;

	public GoodsPanel()
	{
		if (SceneRenderer.iconFrame == null)
			SceneRenderer.iconFrame = ImageLoader.createImage("/ware/iconKuang.png");
	}

	public final void loadImages()
	{

		// The arrays live in SceneRenderer and are created once, and each slot loads only while
		// null, so a repeated call does little more than reset the cursor.
		if (SceneRenderer.goodIcons == null)
		{
			SceneRenderer.goodIcons = new Image[8];
			SceneRenderer.goodNames = new Image[8];
		}
		for (int i = 0; i < SceneRenderer.goodIcons.length; i++)
		{
			if (SceneRenderer.goodIcons[i] == null)
			{
				// The path is built from the index, so i = 3 gives "/ware/ware_icon_3.png".
				SceneRenderer.goodIcons[i] = ImageLoader.createImage(new StringBuffer("/ware/ware_icon_").append(i).append(".png").toString());
			}
			if (SceneRenderer.goodNames[i] == null)
			{
				SceneRenderer.goodNames[i] = ImageLoader.createImage(new StringBuffer("/ware/ware_name_").append(i).append(".png").toString());
			}
		}

		if (SceneRenderer.gemNames == null)
		{
			SceneRenderer.gemNames = new Image[16];
			SceneRenderer.gemIcons = new Image[16];
		}
		// The loop is bounded by gemNames but fills both arrays, which are always created together
		// with 16 slots.
		for (int i = 0; i < SceneRenderer.gemNames.length; i++)
		{
			if (SceneRenderer.gemIcons[i] == null)
			{
				SceneRenderer.gemIcons[i] = ImageLoader.createImage(new StringBuffer("/ware/peijian_").append(i).append(".png").toString());
			}
			if (SceneRenderer.gemNames[i] == null)
			{
				SceneRenderer.gemNames[i] = ImageLoader.createImage(new StringBuffer("/ware/pj_name_").append(i).append(".png").toString());
			}
		}

		this.cursorRow = 0;
		this.scrollOffset = 0;
	}

	// moves the cursor over the three visible rows, scrolling the list at the edges
	public final void scroll(int keyCode)
	{
		switch (keyCode)
		{
		case -1:
		case 116:
			// Moves the cursor up inside the window first, and scrolls the list back only from the
			// top row; at offset 0 nothing changes.
			if (cursorRow > 0)
				cursorRow--;
			else if (scrollOffset > 0)
				scrollOffset--;
			break;
		case -2:
		case 98:
			if (cursorRow < 2)
			{
				// Stops at the last entry, so with two goods cursorRow never passes 1.
				if (cursorRow + scrollOffset < MyMid.instance.canvas.inventory.quickItems.size() - 1)
					cursorRow++;
			}
			else
			{
				// Scrolls only while more than three entries remain below scrollOffset. With 5 goods,
				// scrollOffset stops at 2.
				if (scrollOffset < MyMid.instance.canvas.inventory.quickItems.size() - 3)
					scrollOffset++;
			}
			break;
		}

		System.out.println("MyMid.mymid.canM.grBag.Run_BAG_DaoJu.size()===" + MyMid.instance.canvas.inventory.quickItems.size());
	}

	public final void select(int goodsId)
	{
		// Restarting these makes a newly selected description start at its top and wait 20 frames
		// before it moves.
		this.textY = 0;
		textScrollTick = 0;
		title = BagConfig.goodLabels[goodsId];
		// The label is split at '&' markers and wrapped to 126 pixels in the help font; paint
		// draws the result inside a 130-pixel-wide clip.
		goodsinfo = GameUtil.wrapText(GameHelp.font, title, '&', 126);
	}

	public final void deleteSelected()
	{
		// Uses up one of the battle quick items at this position.
		MyMid.instance.canvas.inventory.consumeQuickItemAt(scrollOffset + cursorRow, 1);
		System.out.println("删除一个道具");
		// Returning to the top keeps scrollOffset + cursorRow from pointing past the end of a list
		// that may have just shrunk.
		scrollOffset = 0;
		cursorRow = 0;
	}

	public final int selectedId()
	{
		// Throws when the quick item list is empty, because getQuickItem returns null.
		return MyMid.instance.canvas.inventory.getQuickItem(scrollOffset + cursorRow)[0];
	}

	public final void paint(Graphics g)
	{
		if (!active)
			return;
		// Rows are centred 30 pixels apart starting at y 40, giving rows at 40, 70 and 100.
		int y = 40;
		int wx = 160;

		g.setColor(37, 13, 10);
		g.fillRect(wx - wwidth / 2, 16, wwidth, wheight);
		g.setColor(173, 80, 53);
		g.drawRect(wx - wwidth / 2 + 2, 18, wwidth - 4 - 1, wheight - 4 - 1);

		for (int j = 0; j < 3; j++)
		{

			// Rows past the end of the list are skipped, so with one item only the top row is
			// drawn.
			if ((j + scrollOffset <= MyMid.instance.canvas.inventory.quickItems.size() - 1))
			{
				// The entry is {id, count}, and id indexes the 8-slot goodIcons and goodNames
				// arrays.
				int[] data = (int[]) MyMid.instance.canvas.inventory.quickItems.elementAt(j + scrollOffset);
				int itemId = data[0];

				int xx2 = wx - 20;
				int yy2 = y + j * 30;

				g.drawImage(SceneRenderer.iconFrame, xx2, yy2, 3);
				g.drawImage(SceneRenderer.goodIcons[itemId], xx2, yy2, 3);
				g.drawImage(SceneRenderer.goodNames[itemId], xx2 + 15, yy2, 36);
				GameUtil.drawNumber(g, DialogUi.blueDigits, data[1], wx + 3, y + 3 + j * 30, true);

				g.drawImage(DialogUi.blueDigits[12], wx + 3, y + 5 + j * 30, 24);

				g.setColor(12865826);
				// A separator line spanning x 100 to 220, 16 pixels below the row centre.
				g.drawLine(100, y + 16 + j * 30, 220, y + 16 + j * 30);
			}
		}
		// selection cursor on the current row
		SceneRenderer.selectionBox.paint(g, wx - 20, y + 30 * cursorRow + 2);
		SceneRenderer.selectionBox.nextFrame();

		int window_y = 120;
		int widthHelp = 130;
		// The description is clipped to a 130×50 box starting at y 120, and the full 320×240 clip
		// is restored afterwards.
		g.setClip(wx - widthHelp / 2, window_y, widthHelp, 50);
		g.setColor(0xFFFFFF);
		g.setFont(GameHelp.font);
		for (int k = 0; k < goodsinfo.length; k++)
		{
			g.drawString(goodsinfo[k], wx + 3, window_y + k * (GameHelp.fontHeight + 2) + textY, Graphics.HCENTER | Graphics.TOP);
		}
		g.setClip(0, 0, 320, 240);

		// after a short delay the description scrolls up and wraps around
		if (textScrollTick < 20)
		{
			textScrollTick++;
		}
		else
		{
			textY--;
			// Once every line has risen above the box, the text restarts 50 pixels down; for
			// example, 3 lines with a font height of 12 span 42 pixels, so textY jumps from -43 to
			// 50.
			if (textY < -(goodsinfo.length * (GameHelp.fontHeight + 2)))
				textY = 50;
		}
	}

}

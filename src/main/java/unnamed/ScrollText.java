/*
 * Scrolls a block of wrapped text upward inside a clipped box, brightening lines as they rise and
 * dimming them near the top. setup wraps the text and resets the state. Each paint call draws the
 * visible lines and advances the animation one pixel, so the speed follows the paint rate.
 * isFinished reports when every line has scrolled past.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollText
{

	private int x;

	private int y;

	private int width;

	private int height;

	public int lineCount;

	private Vector pending = new Vector();

	private Font font;

	private String[] lines;
	private int firstLine = 0;
	// width of a CJK glyph, used as the line height
	private int charHeight;
	private int visibleLines;

	private int pixelOffset = 0;

	private int pause = 0;

	private int[] alphas;

	private boolean finished = false;

	public static ScrollText instance = new ScrollText();

	public ScrollText()
	{
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		charHeight = font.charWidth('国');
	}

	public final void setup(Font ft, String s, int ax, int ay, int aw, int ah)
	{
		font = ft;

		charHeight = font.charWidth('国');

		finished = false;
		this.x = ax;
		this.y = ay;
		this.width = aw;
		this.height = ah;
		lines = GameUtil.wrapText(ft, s, '&', width);
		// With a height of 100 and a charHeight of 12, 100 / 14 + 1 gives 8 rows drawn.
		visibleLines = height / (charHeight + 2) + 1;
		firstLine = 0;
		this.pixelOffset = 0;
		// pause is added to each line's y, so the text starts at the bottom edge and rises one
		// pixel per paint until pause reaches 0.
		pause = height;
		alphas = new int[lines.length];
		for (int i = 0; i < alphas.length; i++)
			alphas[i] = 150;
	}

	// lines fade in near the bottom and fade out near the top while scrolling up
	public final void paint(Graphics g)
	{
		int px = this.x;
		int py = this.y;
		if (lines == null)
			return;
		g.setFont(font);
		g.setClip(px, py, width, height);
		for (int i = 0; i < visibleLines; i++)
		{
			if (i + firstLine >= lines.length)
				continue;
			g.setColor(alphas[i + firstLine], alphas[i + firstLine], alphas[i + firstLine]);
			g.drawString(lines[i + firstLine], px, py + (2 + charHeight) * i + this.pixelOffset + pause, Graphics.LEFT | Graphics.TOP);
			// Lines in the top three row heights fade by 5 toward 0, while lower lines above the
			// bottom two rows brighten by 25 toward 250.
			if (py + (2 + charHeight) * i + this.pixelOffset + pause < py + (2 + charHeight) * 3)
			{
				alphas[i + firstLine] -= 5;
				if (alphas[i + firstLine] < 0)
					alphas[i + firstLine] = 0;
			}
			else if (py + (2 + charHeight) * i + this.pixelOffset + pause < py + height - (2 + charHeight) * 2)
			{
				alphas[i + firstLine] += 25;
				if (alphas[i + firstLine] > 250)
					alphas[i + firstLine] = 250;
			}
		}
		if (pause > 0)
			pause--;
		else
		{
			this.pixelOffset--;

			// finished turns true only after firstLine has passed the last line.
			if (firstLine < lines.length)
			{
				// After a full line height the offset is folded back and firstLine advances, so
				// the text keeps rising smoothly.
				if (this.pixelOffset <= -(2 + charHeight))
				{
					this.pixelOffset += (2 + charHeight);
					firstLine++;
				}
			}
			else
				finished = true;
		}
		g.setClip(0, 0, 320, 240);

	}

	public final boolean isFinished()
	{
		return finished;
	}
}

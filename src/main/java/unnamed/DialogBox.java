/*
 * Shows text page by page in a fixed box near the bottom of the screen, with a sliding entry and
 * exit driven by a small state machine. setText counts the drawable characters, lays out a
 * character grid and enters state 0. update fills the current page. paint draws it and records in
 * charsDrawn and scanIndex how far it got. onKey then completes the page, turns to the next page
 * from where paint stopped, or closes the box into state 5. States 1 and 3 slide the box in,
 * states 2 and 4 slide it out, and state 5 draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DialogBox
{
    /**
     * Top-left of the first character cell, set by setText so that the grid is centred inside the
     * padded box.
     */
    private int textX;

    private int textY;

    private int areaHeight;

    private int charsPerLine;

    private int linesPerPage;

    private int boxX;

    private int boxY;

    private int boxWidth;

    private int boxHeight;

    private byte state = 0;

    private byte frameIndex = 0;

    /**
     * Pixel offsets for the slide, indexed by frameIndex. States 1 and 3 walk from index 0 (50
     * pixels away) to the last index (0, box in place), and states 2 and 4 walk back.
     */
    private byte[] bounceOffsets = { 50, 40, 31, 23, 15, 10, 8, 6, 4, 3, 2, 1, 1, 0 };

    private String text = null;

    public static final Font FONT;

    private Font textFont;

    private int charWidth = 0;

    private int lineSpacing = 0;

    private int lineGap = 2;

    /**
     * Index in text where the current page begins; paint rescans from here on every frame.
     */
    private int textStart = 0;

    private int textLength = 0;

    /**
     * Left by paint just past the last character it handled, which onKey then uses as the next
     * page's start.
     */
    private int scanIndex = 0;

    /**
     * Count of drawable characters, made by setText without '$' or the code letter that follows
     * it.
     */
    private int totalChars = 0;

    /**
     * Characters on the pages already turned past.
     */
    private int shownChars = 0;

    /**
     * Characters one page holds: charsPerLine times linesPerPage.
     */
    private int maxVisible = 0;

    /**
     * Characters paint draws on the current page; it is 0 right after a page turn until update
     * refills it.
     */
    private int visibleCount = 0;

    /**
     * Characters drawn by the latest paint, which update reads to decide whether the page is done.
     */
    private int charsDrawn = 0;

    private boolean finished = false;

    private byte tickCounter = 0;

    private byte paddingX = 10;

    private byte paddingY = 10;

    private int currentColor = 16777215;

    /**
     * Colour at the start of the current page. paint resets to it on each frame while '$' codes
     * change currentColor, and a page turn copies currentColor here so the colour carries over to
     * the next page.
     */
    private int defaultColor = 16777215;

    private int lastKey = -1;

    private int delay = 0;

    private Sprite keySprite = new Sprite("/ui/key5.sprite", "/ui/key5.png");
    
    public DialogBox() {
			
	}
    /**
     * Only key codes -5 and 103 act, and their effect depends on state. In state 0 a finished page
     * either closes the box or turns to the next page, and an unfinished page is shown whole at
     * once. In state 1 the slide-in jumps to its last frame, and in state 2 the slide-out jumps to
     * its first frame so that the next update ends it.
     */
    public final void onKey(int keyCode)
    {
        switch (keyCode)
        {
            case -5:
            case 103:
                switch (this.state)
                {
                    case 0:
                        if (this.finished)
                        {
                            if (this.visibleCount + this.shownChars == this.totalChars)
                            {
                                // Every character has been shown, so all paging state is cleared
                                // and the box goes to state 5, where paint draws nothing.
                                this.scanIndex = 0;
                                this.textStart = 0;
                                this.visibleCount = 0;
                                this.maxVisible = 0;
                                this.totalChars = 0;
                                this.shownChars = 0;
                                this.textLength = 0;
                                this.tickCounter = 0;
                                this.currentColor = 16777215;
                                this.defaultColor = 16777215;
                                this.text = null;
                                this.finished = false;
                                this.charsDrawn = 0;
                                this.state = 5;
                            }
                            else
                            {
                                // Turn the page: the characters just shown join shownChars, and
                                // visibleCount 0 makes the next qualifying update refill the page
                                // starting from scanIndex.
                                this.shownChars += this.visibleCount;
                                this.visibleCount = 0;
                                this.textStart = this.scanIndex;
                                this.tickCounter = 0;
                                this.finished = false;
                                this.defaultColor = this.currentColor;
                            }
                        }
                        else if (this.maxVisible < this.totalChars)
                        {
                            if (this.visibleCount < this.maxVisible)
                            {
                                // Example: with 50 per page, 120 in total and 100 already shown,
                                // 100 + 50 is not below 120, so only the last 20 become visible.
                                if (this.shownChars + this.maxVisible < this.totalChars)
                                {
                                    this.visibleCount = this.maxVisible;
                                }
                                else
                                {
                                    this.visibleCount = this.totalChars - this.shownChars;
                                }
                            }
                        }
                        else
                        {
                            // The whole text fits on one page.
                            this.visibleCount = this.totalChars;
                        }
                        break;
                    case 1:
                        this.frameIndex = (byte) (this.bounceOffsets.length - 1);
                        break;
                    case 2:
                        this.frameIndex = 0;
                        break;
                }
                break;
        }
    }

    /**
     * The frame is drawn in states 0 to 4, shifted by the slide offset. Text is drawn only in
     * state 0, on a grid of charWidth-wide cells that starts at textX, textY.
     */
    public final void paint(Graphics g)
    {
        g.setFont(FONT);
        g.setColor(16777215);
        switch (this.state)
        {
            case 0:
                this.drawFrame(g, this.boxX, this.boxY, this.boxWidth, this.boxHeight);
                break;
            case 1:
            case 2:
                this.drawFrame(g, this.boxX, this.boxY + this.bounceOffsets[this.frameIndex], this.boxWidth, this.boxHeight);
                break;
            case 3:
            case 4:
                this.drawFrame(g, this.boxX, this.boxY - this.bounceOffsets[this.frameIndex], this.boxWidth, this.boxHeight);
                break;
            default:
                break;
        }
        if (this.state == 0)
        {
	        g.setColor(this.defaultColor);
	        int currentLine = 0;
	        int currentX = 0;
	        // charsDrawn and scanIndex are rebuilt on every paint, so update and onKey see the
	        // result of the latest frame.
	        this.charsDrawn = 0;
	        this.scanIndex = this.textStart;
	        // i counts only drawn characters while scanIndex advances on every step, so a '$' code
	        // uses two string positions but none of visibleCount.
	        for (int i = 0; i < this.visibleCount; this.scanIndex++)
	        {
	            char ch;
	            // '$' followed by a letter switches the text colour
	            if ((ch = this.text.charAt(this.scanIndex)) == '$')
	            {
	                // Step onto the code letter; the continue then runs the loop's scanIndex++ and
	                // moves past it.
	                ++this.scanIndex;
	                char colorCode = this.text.charAt(this.scanIndex);
	                int newColor;
	                switch (colorCode)
	                {
	                    case 'a':
	                        newColor = 16711680;
	                        break;
	                    case 'b':
	                        newColor = 6744112;
	                        break;
	                    case 'c':
	                        newColor = 16777215;
	                        break;
	                    case 'd':
	                        newColor = 16715775;
	                        break;
	                    case 'e':
	                        newColor = 16773375;
	                        break;
	                    case 'f':
	                        newColor = 16777200;
	                        break;
	                    case 'g':
	                        newColor = 16711695;
	                        break;
	                    default:
	                        // A letter outside a to g keeps the current colour, but it is still
	                        // consumed.
	                        newColor = this.currentColor;
	                }
	                g.setColor(this.currentColor = newColor);
	                continue;
	            }
	            // Anchor 20 is Graphics.TOP | Graphics.LEFT. Rows are charWidth + lineGap apart,
	            // so the glyph width also sets the line height.
	            g.drawChar(ch, currentX * this.charWidth + this.textX, currentLine * (this.charWidth + this.lineGap) + this.textY, 20);
	            ++i;
	            ++this.charsDrawn;
	            // Wrap after charsPerLine cells: with 25 per line, the 25th character sits in
	            // column 24 and the next one goes to column 0 of the following row.
	            if (currentX < this.charsPerLine - 1)
	                ++currentX;
	            else {
	                currentX = 0;
	                ++currentLine;
	            }
	        }
        }
    }

    public final void update(int id)
    {
        switch (this.state)
        {
            case 0:
                // tickCounter is tested before it is incremented, so this passes when it holds 4,
                // which is every fifth call. It is reset to 0 only when the page is not finished.
                if (this.tickCounter++ > 3)
                {
                    // charsDrawn comes from the last paint, so the page counts as finished only
                    // after a paint has drawn a full page or the rest of the text.
                    if (this.charsDrawn >= this.maxVisible)
                        this.finished = true;
                    if (this.charsDrawn + this.shownChars >= this.totalChars)
                        this.finished = true;
                    if (!this.finished)
                    {
	                    // Sets visibleCount to a full page, or to the remaining characters on the
	                    // last page; onKey and the end of the slide-in use the same rule.
	                    if (this.maxVisible < this.totalChars)
	                    {
	                        if (this.visibleCount < this.maxVisible)
	                        {
	                            if (this.shownChars + this.maxVisible < this.totalChars)
	                                this.visibleCount = this.maxVisible;
	                            else {
	                                this.visibleCount = this.totalChars - this.shownChars;
	                            }
	                        }
	                    }
	                    else
	                        this.visibleCount = this.totalChars;
	                    if (this.maxVisible < this.totalChars)
	                    {
	                        if (this.visibleCount < this.maxVisible)
	                        {
	                            if (this.shownChars + this.visibleCount < this.totalChars)
	                                ++this.visibleCount;
	                        }
	                    }
	                    else if (this.visibleCount < this.totalChars)
	                        ++this.visibleCount;
	                    this.tickCounter = 0;
                    }
                }
                break;
            case 1:
                ++this.frameIndex;
                // Past the last offset (0, box in place) the box switches to text mode and its
                // first page is made visible at once.
                if (this.frameIndex > this.bounceOffsets.length - 1)
                {
                    this.frameIndex = (byte) (this.bounceOffsets.length - 1);
                    this.state = 0;
                    if (this.maxVisible < this.totalChars)
                    {
                        if (this.visibleCount < this.maxVisible)
                        {
                            if (this.shownChars + this.maxVisible < this.totalChars)
                                this.visibleCount = this.maxVisible;
                            else {
                                this.visibleCount = this.totalChars - this.shownChars;
                            }
                        }
                    }
                    else
                        this.visibleCount = this.totalChars;
                }
                break;
            case 2:
                --this.frameIndex;
                // frameIndex is a byte, so stepping down from 0 gives -1, which ends the
                // slide-out.
                if (this.frameIndex < 0)
                {
                    this.frameIndex = 0;
                    this.state = 5;
                }
                break;
            case 3:
                ++this.frameIndex;
                if (this.frameIndex > this.bounceOffsets.length - 1)
                {
                    this.frameIndex = (byte) (this.bounceOffsets.length - 1);
                    this.state = 0;
                    if (this.maxVisible < this.totalChars)
                    {
                        if (this.visibleCount < this.maxVisible)
                        {
                            if (this.shownChars + this.maxVisible < this.totalChars)
                                this.visibleCount = this.maxVisible;
                            else {
                                this.visibleCount = this.totalChars - this.shownChars;
                            }
                        }
                    }
                    else
                        this.visibleCount = this.totalChars;
                }
                break;
            case 4:
                --this.frameIndex;
                if (this.frameIndex < 0)
                {
                    this.frameIndex = 0;
                    this.state = 5;
                }
                break;
            default:
                break;
        }
    }
    public final int getState()
    {
        return this.state;
    }
   /**
    * Requires non-empty text, because the do-while reads index 0 before it checks the length. The
    * box is placed at x 0, y 183, 320 by 57, and the cell width is that of one CJK glyph in font.
    * Worked layout with a 12-pixel glyph: the content area is 300 by 37, giving 25 cells per line
    * with no spare width. 37 / 14 gives 2 lines, and the text block is 26 high and moved down by
    * 5. A page holds 50 characters.
    */
   public final void setText(Font font, String text, int triggerKey, int lineStyle, int x, int y, int width, int height)
    {
        this.boxX = 0;
        this.boxY = 183;

        this.boxWidth = 320;
        this.boxHeight = 57;

        this.textFont = font;
        this.charWidth = this.textFont.charWidth('国');
        this.text = text;
        this.textLength = this.text.length();
        this.totalChars = 0;
        int currentIndex = 0;
        do
        {
            char ch = this.text.charAt(currentIndex);
            boolean isColorCode;
            switch (ch)
            {
                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'f':
                case 'g':
                    // These letters are left out of the count only as the code after '$', which
                    // paint() does not draw.
                    isColorCode = currentIndex > 0 && this.text.charAt(currentIndex - 1) == '$';
                    break;
                case '$':
                    isColorCode = true;
                    break;
                default:
                    isColorCode = false;
            }
            if (!isColorCode)
                ++this.totalChars;
            ++currentIndex;
        }
        while (currentIndex < this.textLength);

        // delay changes only when triggerKey differs from the previous call: 100 for -1, otherwise
        // 0.
        if (this.lastKey != triggerKey)
        {
            this.lastKey = triggerKey;
            if (triggerKey == -1)
                this.delay = 100;
            else {
                this.delay = 0;
            }
        }
        int contentX = this.boxX + this.paddingX;
        int contentY = this.boxY + this.paddingY;
        int contentW = this.boxWidth - (this.paddingX << 1);
        int contentH = this.boxHeight - (this.paddingY << 1);

        this.textX = contentX;
        this.textY = contentY;
        this.areaHeight = contentH;
        this.charsPerLine = contentW / this.charWidth;
        // Width left over after whole cells is split evenly on both sides to centre the grid.
        this.textX += contentW % this.charWidth / 2;

        this.linesPerPage = contentH / (this.charWidth + this.lineGap);
        // The last row has no gap below it, so one lineGap is taken off before the block is
        // centred vertically.
        this.areaHeight = this.linesPerPage * (this.charWidth + this.lineGap) - this.lineGap;
        this.textY += (contentH - this.areaHeight) / 2;
        this.maxVisible = this.charsPerLine * this.linesPerPage;
        // State 0 is entered directly, without the slide-in. visibleCount keeps its value, so when
        // it is 0 the next qualifying update fills the page.
        this.state = 0;
    }
   /**
    * drawRect with width w - 5 covers w - 4 pixels, so the outline sits 2 pixels inside each edge;
    * for the 320-pixel box it spans x + 2 to x + 317. keySprite is painted 7 pixels in from the
    * bottom-right corner, and nextFrame is called on every paint.
    */
   private void drawFrame(Graphics g, int x, int y, int w, int h)
   {
       g.setColor(37, 13, 10);
       g.fillRect(x, y, w, h);
       g.setColor(173, 80, 53);
       g.drawRect(x + 2, y + 2, w - 4 - 1, h - 4 - 1);
       this.keySprite.paint(g, x + w - 7, y + h - 7);
       this.keySprite.nextFrame();
   }

    /**
     * FONT is the small plain system font.
     */
    static
    {
        FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(0, 0, 0);

        Font.getFont(0, 1, 16);

    }
}

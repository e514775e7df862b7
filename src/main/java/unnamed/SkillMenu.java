/*
 * Draws and drives a three-row scrolling list of skills, where each skills entry holds a skill id
 * and an unlock flag with 1 meaning unlocked. setSkills must run first, since the other methods
 * index into skills, and select must run before paint so noteLines is filled. setSkills also
 * caches each unlocked skill's name image in a shared table. onKey moves a cursor over the visible
 * rows and scrolls once the cursor sits at an edge; the selected entry is skills[scrollTop +
 * cursor]. select wraps a note for a skill, and paint scrolls that note upward inside a clipped
 * box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillMenu {
    /**
     * Rows of at least two bytes: [0] is the skill id and [1] the unlock flag.
     */
    private byte[][] skills;
    private int cursor = 0;
    private int scrollTop = 0;
    private Image unknownImage;
    private Image unknownIcon;
    private Image barImage;
    public boolean visible = false;
    private String note;
    private String[] noteLines;
    /**
     * Vertical shift of the note text; paint lowers it by one per frame once frameTick reaches 20.
     */
    private int textOffset = 0;
    private int frameTick = 0;
    /**
     * Panel size in pixels; paint centres the panel on x = 160, so a width of 154 puts its left
     * edge at 83.
     */
    private int panelWidth = 154;
    private int panelHeight = 160;

    public SkillMenu() {
        if (this.unknownImage == null) {
            this.unknownImage = ImageLoader.createImage("/sk/unknow.png");
        }

        if (this.unknownIcon == null) {
            this.unknownIcon = ImageLoader.createImage("/sk/unknow_icon.png");
        }

        if (this.barImage == null) {
            this.barImage = ImageLoader.createImage("/ui/sk_tiao.png");
        }

    }

    public final void setSkills(byte[][] skills) {
        this.skills = skills;

        for(int i = 0; i < this.skills.length; ++i) {
            // Name images live in a static table keyed by skillStats[id][3] and load only when
            // that slot is still null, so skills sharing a key, or a menu opened again, reuse the
            // loaded image.
            if (this.skills[i][1] == 1 && SceneRenderer.skillNameImages[NpcTable.skillStats[this.skills[i][0]][3]] == null) {
                SceneRenderer.skillNameImages[NpcTable.skillStats[this.skills[i][0]][3]] = ImageLoader.createImage((new StringBuffer("/sk/sk_name_")).append(NpcTable.skillStats[this.skills[i][0]][3]).append(".png").toString());
            }
        }

        // Starts again at the top row of the new list.
        this.cursor = 0;
        this.scrollTop = 0;
    }

    public final void onKey(int keyCode) {
        switch(keyCode) {
            case -2:
            case 98:
                // cursor stays in 0..2, one value per visible row; on the last row the list
                // scrolls instead, up to scrollTop = length - 3, so with 5 skills the view stops
                // at entries 2 to 4.
                if (this.cursor < 2) {
                    ++this.cursor;
                } else if (this.scrollTop < this.skills.length - 3) {
                    ++this.scrollTop;
                }
                break;
            case -1:
            case 116:
                // Mirror of moving down: the cursor climbs to row 0, then the list scrolls back
                // toward scrollTop 0.
                if (this.cursor > 0) {
                    --this.cursor;
                } else if (this.scrollTop > 0) {
                    --this.scrollTop;
                }
        }

    }

    public final void select(int index) {
        this.frameTick = 0;
        this.textOffset = 0;
        // The lock test reads the entry under the cursor, while the note text comes from index.
        if (this.isUnlocked()) {
            this.note = NpcTable.skillNotes[index];
        } else {
            this.note = "\u672a\u5f00\u542f";
        }

        // A width of 126 pixels leaves a margin inside the 130-pixel clip that paint uses for the
        // note.
        this.noteLines = GameUtil.wrapText(GameHelp.font, this.note, '&', 126);
    }

    public final byte selectedId() {
        return this.skills[this.scrollTop + this.cursor][0];
    }

    public final byte randomId() {
        return this.skills[GameUtil.randomBelow(this.skills.length - 1)][0];
    }

    public final boolean isUnlocked() {
        return this.skills[this.scrollTop + this.cursor][1] == 1;
    }

    public final int selectedMpCost() {
        return NpcTable.getMpCost(this.selectedId());
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(37, 13, 10);
        graphics.fillRect(160 - this.panelWidth / 2, 16, this.panelWidth, this.panelHeight);
        graphics.setColor(173, 80, 53);
        graphics.drawRect(160 - this.panelWidth / 2 + 2, 18, this.panelWidth - 4 - 1, this.panelHeight - 4 - 1);
        int centerX = 160;
        int top = 40;

        for(int row = 0; row < 3; ++row) {
            if (this.skills[row + this.scrollTop][1] == 1) {
                byte skillId = this.skills[row + this.scrollTop][0];
                int rowY = top + row * 30;
                // Anchor 33 is HCENTER | BOTTOM, so the name is centred on x = 160 with its bottom
                // at rowY; rows sit at y = 40, 70 and 100.
                graphics.drawImage(SceneRenderer.skillNameImages[NpcTable.skillStats[skillId][3]], centerX, rowY, 33);
                graphics.drawImage(this.barImage, centerX, rowY + 13, 33);
                int cost = NpcTable.getMpCost(skillId);
                int mp = NpcManager.battleScene.actor.stats.getMp();
                // red digits when the cost exceeds the current mp
                if (cost > mp) {
                    GameUtil.drawScore(graphics, DialogUi.redDigits, DialogUi.redDigits[13], cost, mp, centerX, rowY);
                } else {
                    GameUtil.drawScore(graphics, DialogUi.blueDigits, DialogUi.blueDigits[13], cost, mp, centerX, rowY);
                }
            } else {
                // Anchor 36 is LEFT | BOTTOM, which places the locked image 20 pixels left of
                // centre.
                graphics.drawImage(this.unknownImage, centerX - 20, top + row * 30, 36);
            }

            graphics.setColor(12865826);
            graphics.drawLine(100, top + 16 + row * 30, 220, top + 16 + row * 30);
        }

        graphics.setColor(-1);
        // The 80-by-30 highlight runs from 14 above the row's y to 16 below it, so row 0 covers y
        // = 26 to 56.
        graphics.drawRect(centerX - 40, top + this.cursor * 30 - 15 + 1, 80, 30);
        int textX = 160;
        int textTop = 120;
        // The note is clipped to a 130-by-50 box from y = 120 to 170 so scrolled lines disappear
        // at its edges; the clip is reset to the full 320-by-240 screen afterwards.
        graphics.setClip(textX - 65, textTop, 130, 50);
        graphics.setColor(-1);
        graphics.setFont(GameHelp.font);

        for(int line = 0; line < this.noteLines.length; ++line) {
            graphics.drawString(this.noteLines[line], textX + 3, textTop + line * (GameHelp.fontHeight + 2) + this.textOffset, 17);
        }

        graphics.setClip(0, 0, 320, 240);
        // hold the text still for a while, then scroll it up and wrap around
        if (this.frameTick < 20) {
            ++this.frameTick;
        } else {
            --this.textOffset;
            // Once the last line has passed the top, the text restarts 50 pixels down, the clip's
            // height: with 3 lines and a 12-pixel font it wraps when the offset drops below -42.
            if (this.textOffset < -(this.noteLines.length * (GameHelp.fontHeight + 2))) {
                this.textOffset = 50;
            }
        }

    }
}

/*
 * Runs the game's front-end menu as a frame-driven state machine: paint draws one frame and also
 * advances every slide and timer, while keyPressed acts on keys for the mode held in state. It
 * starts on a blinking press-any-key prompt (-2), then shows a rotating main menu (-1) that leads
 * to modes 0 through 6: new game, tutorial list, two save slots, volume, help, about and exit.
 * Each submenu slides a panel down while the title and footer art slide away, and input is
 * accepted only after the slides finish. loadImages must run before paint, and releaseKeys stops
 * held-key actions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MyMid;

/**
 * All menu state lives in instance fields, while save summaries, tutorial progress, volume and
 * font metrics are read from static fields of other classes.
 */
public final class BattleMenuScreen {
    /**
     * Screen mode: -2 press-key prompt, -1 main menu, 0 new game launched, 1 tutorial list, 2 save
     * slots, 3 volume, 4 help, 5 about, 6 exit confirmation. It starts at -2.
     */
    private int state = -2;
    /**
     * Main-menu entry 0..6, wrapped by the left and right keys. It picks both the menu image shown
     * and the mode entered on confirm.
     */
    private int menuIndex;
    /**
     * Anchor of the panel contents, recomputed on every paint from the panel's slide position so
     * that each state's drawing moves with the panel.
     */
    private int contentX;
    private int contentY;
    /**
     * Vertical shift of the title art: 0 when on screen, down to -(10 + title height) when hidden,
     * so its top edge at 10 + offset lands just above the screen.
     */
    private int titleOffset;
    /**
     * Shift of the footer art, which is drawn at 170 minus this value. At -(70 + footer height)
     * its top sits at 240 + height, below the 240-pixel screen.
     */
    private int footerOffset;
    /**
     * Panel slide from 0 (panel fully above the screen, drawn at -294) to 310 (panel top at 16),
     * changed by 30 per frame.
     */
    private int panelOffset;
    /**
     * Soft-key slide distances, from 0 (off screen) up to the width of keyImages[2] (fully shown),
     * changed by 5 per frame.
     */
    private int rightKeyOffset;
    private int leftKeyOffset;
    /**
     * Eleven topic titles indexed by helpTopic, in the same order as the cases of setHelpText.
     */
    private String[] helpTitles = new String[]{"基本操作", "血值显示", "敌我阵营", "出征", "装备", "技能", "功勋", "剩余天数", "异常状态", "闪避", "反击"};
    /**
     * Wrapped lines of the help or about text, rebuilt when those screens are entered or the help
     * topic changes.
     */
    private String[] textLines = null;
    /**
     * Help text scroll: 0 at the start of a topic, falling to a negative limit that depends on the
     * line count.
     */
    private int helpScroll = 0;
    private String helpText = null;
    /**
     * True while the title and footer art are on screen. slideIn clears it once both are hidden,
     * and state -1 slides them back and sets it again.
     */
    private boolean headerVisible;
    /**
     * Frames left in the blinking exit of the press-key prompt. A value of 0 means the prompt is
     * still waiting for a key.
     */
    private int startCountdown = 0;
    /**
     * True once the panel has slid fully down. In menu state -1 it stays true until the panel has
     * slid back up, so it also marks a pending retract.
     */
    private boolean panelOpen;
    private Image defaultIcon;
    /**
     * True once the soft keys are fully in. In state -1 it stays true until they have slid back
     * out.
     */
    private boolean keysShown;
    /**
     * Gate for keyPressed. paint and slideIn clear it on every frame in which an animation is
     * still running.
     */
    private boolean inputEnabled = false;
    /**
     * Wrapped intro text of the selected tutorial, rebuilt on each paint of state 1.
     */
    private String[] introLines = null;
    /**
     * Background, title and footer art. Index 0 fills the screen, while indexes 1 and 2 slide.
     */
    private Image[] layers;
    private Image[] xinbings;
    private Image pressKeyImage;
    /**
     * Index 2 is the soft-key backing, and indexes 0 and 1 are the left and right labels drawn
     * over it. The width of index 2 is the full slide distance for both sides.
     */
    private Image[] keyImages;
    private Image[] menuItems;
    private Image[] altMenuItems;
    private Image exitImage;
    /**
     * Highest tutorialIndex. With 5 there are six tutorials, one per image in xinbings.
     */
    private int maxTutorial = 5;
    /**
     * Intro text scroll in pixels. It grows by 1 per frame once the panel is open and resets on
     * wrap or when the tutorial changes.
     */
    private int scrollPos;
    private Image settingIcon;
    private Image sliderBar;
    /**
     * Held-key flags for volume. While one is set, paint of state 3 steps the volume by 1 per
     * frame; releaseKeys clears both.
     */
    private boolean volumeDown;
    private boolean volumeUp;
    /**
     * Selected help topic, 0..10.
     */
    private int helpTopic;
    /**
     * About text scroll, from 0 down to a negative limit.
     */
    private int aboutScroll;
    /**
     * Selected tutorial, 0..maxTutorial. It picks the image, the intro text, the progress entry
     * and the battle map.
     */
    private int tutorialIndex;
    private Image checkMarkImage;
    /**
     * Held-key flags for text scrolling. scrollFast adds 4 more pixels per frame to the upward
     * drift, and scrollBack turns the 1-pixel upward step into a 4-pixel step the other way.
     */
    private boolean scrollBack;
    private boolean scrollFast;
    /**
     * True while the continue prompt is shown over the main menu. It changes how confirm and -7
     * are handled in state -1.
     */
    private boolean askContinue;
    private Image askImage;
    /**
     * Panel size in pixels, centered on x 160.
     */
    private int panelWidth;
    private int panelHeight;

    /**
     * Only sets fields. The images come from loadImages, which paint depends on.
     */
    public BattleMenuScreen() {
        int[] time = new int[]{2012, 6, 8, 3, 20000};
        this.helpTopic = 0;
        this.askContinue = false;
        this.panelWidth = 154;
        this.panelHeight = 154;
    }

    /**
     * Loads all the art, resets the prompt so that it blinks and waits for a key, and enables
     * input. The image counts match the indexes used elsewhere: three layers and three key images,
     * six tutorial images for tutorialIndex 0..5, and seven menu images for menuIndex 0..6.
     */
    public final void loadImages() {
        this.checkMarkImage = ImageLoader.createImage("/img/duihao.png");
        ImageLoader.createImage("/img/mback_0.png");
        ImageLoader.createImage("/img/mback_1.png");
        this.settingIcon = ImageLoader.createImage("/img/setting.png");
        this.sliderBar = ImageLoader.createImage("/img/tiao_2.png");
        this.defaultIcon = ImageLoader.createImage("/restmenu/wh_0.png");
        this.pressKeyImage = ImageLoader.createImage("/img/anrenyijian.png");
        this.layers = new Image[3];
        this.keyImages = new Image[3];
        this.xinbings = new Image[6];
        this.exitImage = ImageLoader.createImage("/img/exit.png");
        this.askImage = ImageLoader.createImage("/img/askjx.png");

        for (int i = 0; i < this.layers.length; ++i) {
            this.layers[i] = ImageLoader.createImage("/img/l_" + i + ".png");
        }

        for (int i = 0; i < 3; ++i) {
            this.keyImages[i] = ImageLoader.createImage("/img/key_" + i + ".png");
        }

        for (int i = 0; i < this.xinbings.length; ++i) {
            this.xinbings[i] = ImageLoader.createImage("/xinbing/xinbingwenzi_" + i + ".png");
        }

        // The prompt starts in its waiting form, with the header on screen and no countdown
        // running.
        this.headerVisible = true;
        this.startCountdown = 0;
        this.inputEnabled = true;
        this.menuItems = new Image[7];
        this.altMenuItems = new Image[7];

        for (int i = 0; i < this.menuItems.length; ++i) {
            this.menuItems[i] = ImageLoader.createImage("/img/g_" + i + ".png");
            this.altMenuItems[i] = ImageLoader.createImage("/img/a_" + i + ".png");
        }

        // a saved game exists: preselect the load entry
        if (GameStorage.slotSummaries[0][0] != -1 || GameStorage.slotSummaries[1][0] != -1) {
            this.menuIndex = 2;
        }

    }

    /**
     * Switches mode directly without touching the slide offsets or flags, so the next paint of the
     * new state continues from the current animation position.
     */
    public final void setState(int s) {
        this.state = s;
    }

    /**
     * Clears the references to the title, tutorial, key and setting art. paint dereferences layers
     * and keyImages on every call, so loadImages has to run again before the next paint.
     */
    public final void releaseImages() {
        this.checkMarkImage = null;
        this.settingIcon = null;
        this.sliderBar = null;
        this.pressKeyImage = null;
        this.layers = null;
        this.keyImages = null;
        this.xinbings = null;
    }

    /**
     * Draws one frame and also advances the animations and timed effects, so it must be called
     * once per frame; xOff and yOff are not used. Elements shared by every state are drawn first,
     * then the per-state content on top.
     */
    public final void paint(Graphics g, int xOff, int yOff) {
        // Anchor 20 is TOP|LEFT, so the background is placed at the screen corner.
        g.drawImage(this.layers[0], 0, 0, 20);
        // Panel y: with panelOffset 0 the panel is drawn at -294 and hidden, and at 310 it sits at
        // y 16. For example, after 5 frames of slideIn the offset is 150 and the panel top is at
        // -144.
        int dy = -310 + this.panelOffset;
        g.setColor(37, 13, 10);
        // A 154x154 panel centered at x 160 spans 83..236. The border is inset by 2 pixels.
        g.fillRect(160 - this.panelWidth / 2, dy + 16, this.panelWidth, this.panelHeight);
        g.setColor(173, 80, 53);
        g.drawRect(160 - this.panelWidth / 2 + 2, dy + 2 + 16, this.panelWidth - 4 - 1, this.panelHeight - 4 - 1);
        this.contentX = 160;
        this.contentY = dy + 40;
        // Anchor 17 is TOP|HCENTER. titleOffset shifts the title upward out of view.
        g.drawImage(this.layers[1], 160, 10 + this.titleOffset, 17);
        // The footer is not drawn on the press-key screen.
        if (this.state != -2) {
            g.drawImage(this.layers[2], 160, 170 - this.footerOffset, 17);
        }

        // The help screen (state 4) hides the left key. Anchor 36 is BOTTOM|LEFT: at leftKeyOffset
        // 0 the backing lies one width left of the screen, and at leftKeyOffset equal to its width
        // it is flush at x 0.
        if (this.state != 4) {
            g.drawImage(this.keyImages[2], 0 - this.keyImages[2].getWidth() + this.leftKeyOffset, 240, 36);
            g.drawImage(this.keyImages[0], 15 - this.keyImages[2].getWidth() + this.leftKeyOffset, 235, 36);
        }

        // Anchor 40 is BOTTOM|RIGHT. At rightKeyOffset 0 the right edge is at 320 + width, just
        // off screen, and at rightKeyOffset equal to the width it is flush at 320. On both sides
        // the label sits 15 pixels in from the backing and 5 pixels up.
        g.drawImage(this.keyImages[2], 320 - this.rightKeyOffset + this.keyImages[2].getWidth(), 240, 40);
        g.drawImage(this.keyImages[1], 305 - this.rightKeyOffset + this.keyImages[2].getWidth(), 235, 40);
        switch (this.state) {
            case -2:
                g.setColor(16777215);
                g.setFont(GameHelp.font);
                if (this.headerVisible) {
                    // A running countdown (20 frames from the first key press) makes the prompt
                    // flash every other frame. When it reaches 0, headerVisible is cleared and the
                    // menu starts, and the early return skips the slower blink below.
                    if (this.startCountdown > 0) {
                        --this.startCountdown;
                        if (this.startCountdown == 0) {
                            this.headerVisible = false;
                            this.state = -1;
                        }

                        if (GameHelp.frameCounter % 2 > 0) {
                            return;
                        }

                        g.drawImage(this.pressKeyImage, 160, 195, 17);
                        return;
                    }

                    // While waiting, the prompt shows for 10 frames out of every 20.
                    if (GameHelp.frameCounter % 20 < 10) {
                        g.drawImage(this.pressKeyImage, 160, 195, 17);
                    }
                }
                break;
            case -1:
                g.setFont(GameHelp.font);
                // Input stays off until the header is back and both the panel and the keys have
                // finished retracting.
                this.inputEnabled = false;
                // (1 + menuIndex + 6) % 7 equals menuIndex for 0..6; for example, 3 gives 10 % 7 =
                // 3.
                g.drawImage(this.menuItems[(1 + this.menuIndex + 6) % 7], 160, 195 - this.footerOffset, 17);
                DialogUi.paintHorizontalArrows(g, 160, 200 - this.footerOffset, 70);
                if (this.headerVisible && !this.panelOpen && !this.keysShown) {
                    this.inputEnabled = true;
                } else {
                    // Arriving from the prompt, headerVisible is false while the offsets are still
                    // 0. The first step overshoots to 10, is clamped to 0, and headerVisible is
                    // set again within one frame. Coming back from a submenu, the offsets climb
                    // from their hidden values by 10 per frame.
                    if (!this.headerVisible) {
                        this.titleOffset += 10;
                        this.footerOffset += 10;
                        if (this.titleOffset >= 0 && this.footerOffset >= 0) {
                            this.headerVisible = true;
                        }

                        if (this.titleOffset >= 0) {
                            this.titleOffset = 0;
                        }

                        if (this.footerOffset >= 0) {
                            this.footerOffset = 0;
                        }
                    }

                    // Retracts the panel by 30 per frame. Clearing panelOpen at 0 lets the next
                    // slideIn start a fresh slide down.
                    if (this.panelOpen) {
                        this.panelOffset -= 30;
                        if (this.panelOffset <= 0) {
                            this.panelOffset = 0;
                            this.panelOpen = false;
                        }
                    }

                    // Retracts both soft keys by 5 per frame. keysShown is cleared only when both
                    // have reached 0.
                    if (this.keysShown) {
                        this.rightKeyOffset -= 5;
                        this.leftKeyOffset -= 5;
                        if (this.rightKeyOffset <= 0) {
                            this.rightKeyOffset = 0;
                        }

                        if (this.leftKeyOffset <= 0) {
                            this.leftKeyOffset = 0;
                        }

                        if (this.rightKeyOffset <= 0 && this.leftKeyOffset <= 0) {
                            this.leftKeyOffset = 0;
                            this.rightKeyOffset = 0;
                            this.keysShown = false;
                        }
                    }
                }

                // The continue prompt is drawn over the bottom 80 pixels of the menu, together
                // with both soft-key labels.
                if (this.askContinue) {
                    DialogUi.paintFrame(g, 0, 160, 320, 80);
                    g.drawImage(this.askImage, 160, 200, 3);
                    DialogUi.paintLeftKey(g, 0);
                    DialogUi.paintRightKey(g, 0);
                }
                break;
            case 0:
                g.setFont(GameHelp.font);
                // State 0 follows the start of a new game. Only the right key slides in, and -7
                // returns to the menu once the panel is open.
                this.slideIn();
                if (!this.keysShown) {
                    this.rightKeyOffset += 5;
                    // Clamping to the backing width makes the key stop flush with the edge.
                    if (this.rightKeyOffset > this.keyImages[2].getWidth()) {
                        this.rightKeyOffset = this.keyImages[2].getWidth();
                        this.keysShown = true;
                    }
                }
                break;
            case 1:
                g.setFont(GameHelp.font);
                this.slideIn();
                if (!this.keysShown) {
                    this.rightKeyOffset += 5;
                    this.leftKeyOffset += 5;
                    if (this.rightKeyOffset > this.keyImages[2].getWidth() || this.leftKeyOffset > this.keyImages[2].getWidth()) {
                        this.rightKeyOffset = this.keyImages[2].getWidth();
                        this.leftKeyOffset = this.keyImages[2].getWidth();
                        this.keysShown = true;
                    }
                }

                g.setColor(12865826);
                // The row offset is multiplied by 0, so the frame and divider sit at the top of
                // the content area.
                g.drawLine(this.contentX - 72, this.contentY + 0 * (this.xinbings[0].getHeight() + 4), this.contentX + 72, this.contentY + 0 * (this.xinbings[0].getHeight() + 4));
                g.setColor(16777215);
                g.drawRect(this.contentX - 74, this.contentY + 0 * (this.xinbings[0].getHeight() + 4), 148, this.xinbings[0].getHeight() + 4);
                // A state of -1 marks a locked tutorial, which shows the placeholder icon and no
                // intro text. A state of 1 adds the check mark drawn from checkMarkImage.
                if (GameStorage.tutorialStates[this.tutorialIndex] == -1) {
                    g.drawImage(this.defaultIcon, this.contentX, this.contentY + 3 + 0 * (this.xinbings[0].getHeight() + 4), 17);
                } else if (GameStorage.tutorialStates[this.tutorialIndex] == 0) {
                    g.drawImage(this.xinbings[this.tutorialIndex], this.contentX, this.contentY + 3 + 0 * (this.xinbings[0].getHeight() + 4), 17);
                } else {
                    g.drawImage(this.xinbings[this.tutorialIndex], this.contentX, this.contentY + 3 + 0 * (this.xinbings[0].getHeight() + 4), 17);
                    if (GameStorage.tutorialStates[this.tutorialIndex] == 1) {
                        g.drawImage(this.checkMarkImage, this.contentX + 55, 2 + this.contentY + 0 * (this.xinbings[0].getHeight() + 4), 20);
                    }
                }

                // The arrows beside the tutorial image show that left and right switch it.
                DialogUi.paintHorizontalArrows(g, this.contentX, this.contentY + 3 + this.xinbings[0].getHeight() / 2, 70);
                // Index 2 * tutorialIndex + 1 picks one odd case of setIntroText per tutorial:
                // tutorial 0 gives 1 and tutorial 5 gives 11. introLines is rebuilt every frame
                // before it is drawn.
                this.setIntroText((this.tutorialIndex << 1) + 1);
                if (GameStorage.tutorialStates[this.tutorialIndex] != -1) {
                    // The clip is the 100-pixel band starting at contentY + 24. Lines start at
                    // contentY + 124, just below the band, and move up as scrollPos grows.
                    g.setClip(this.contentX - 72, this.contentY + 110 - 86, 150, 100);

                    for (int i = 0; i < this.introLines.length; ++i) {
                        g.drawString(this.introLines[i], this.contentX - 72, this.contentY + 210 - 86 + (GameHelp.fontHeight + 2) * i - this.scrollPos, 20);
                    }

                    g.setClip(0, 0, 320, 240);
                    if (this.panelOpen) {
                        ++this.scrollPos;
                        // The text wraps once the last line has passed the top of the band. With 4
                        // lines and a font height of 12, the limit is 4 * 14 + 100 = 156 pixels.
                        if (this.scrollPos >= this.introLines.length * (GameHelp.fontHeight + 2) + 100) {
                            this.scrollPos = 0;
                        }
                    }
                }
                break;
            case 2:
                this.slideIn();
                if (!this.keysShown) {
                    this.rightKeyOffset += 5;
                    this.leftKeyOffset += 5;
                    if (this.rightKeyOffset > this.keyImages[2].getWidth() || this.leftKeyOffset > this.keyImages[2].getWidth()) {
                        this.rightKeyOffset = this.keyImages[2].getWidth();
                        this.leftKeyOffset = this.keyImages[2].getWidth();
                        this.keysShown = true;
                    }
                }

                // The slot 0 label is at contentY - 16 with its summary below, and slot 1 is 70
                // pixels lower. A first summary value of -1 marks an empty slot, which is drawn by
                // passing null.
                g.drawImage(DialogUi.saveIcons[0], this.contentX - 70, this.contentY - 16, 20);
                if (GameStorage.slotSummaries[0][0] == -1) {
                    DialogUi.paintSaveSlot(g, this.contentX - 70, this.contentY, null);
                } else {
                    DialogUi.paintSaveSlot(g, this.contentX - 70, this.contentY, GameStorage.slotSummaries[0]);
                }

                g.drawImage(DialogUi.saveIcons[1], this.contentX - 70, this.contentY + 70 - 16, 20);
                if (GameStorage.slotSummaries[1][0] == -1) {
                    DialogUi.paintSaveSlot(g, this.contentX - 70, this.contentY + 90 - 16, null);
                } else {
                    DialogUi.paintSaveSlot(g, this.contentX - 70, this.contentY + 90 - 16, GameStorage.slotSummaries[1]);
                }

                // The highlight rectangle covers both the label and the summary of the selected
                // slot.
                if (GameStorage.selectedSlot == 0) {
                    g.setColor(1044480);
                    g.drawRect(this.contentX - 70, this.contentY - 16, 139, 60);
                } else {
                    g.setColor(1044480);
                    g.drawRect(this.contentX - 70, this.contentY + 70 - 16, 139, 60);
                }

                return;
            case 3:
                g.setFont(GameHelp.font);
                this.slideIn();
                if (!this.keysShown) {
                    this.rightKeyOffset += 5;
                    if (this.rightKeyOffset > this.keyImages[2].getWidth() || this.leftKeyOffset > this.keyImages[2].getWidth()) {
                        this.rightKeyOffset = this.keyImages[2].getWidth();
                        this.keysShown = true;
                    }
                }

                // While a volume key is held, the level moves by 1 per frame within 0..100. At 0
                // the player is released, and the first step up from 0 reloads the current track,
                // applies the level and starts playback again.
                if (this.volumeDown) {
                    if (MusicPlayer.volume > 0) {
                        --MusicPlayer.volume;
                        MusicPlayer.instance.applyVolume();
                        if (MusicPlayer.volume == 0) {
                            MusicPlayer.instance.release();
                        }
                    }
                } else if (this.volumeUp && MusicPlayer.volume < 100) {
                    if (MusicPlayer.volume == 0) {
                        ++MusicPlayer.volume;
                        MusicPlayer.instance.playTrack(MusicPlayer.instance.currentTrack);
                        MusicPlayer.instance.applyVolume();
                        MusicPlayer.instance.start();
                    } else {
                        ++MusicPlayer.volume;
                        MusicPlayer.instance.applyVolume();
                    }
                }

                g.drawImage(this.settingIcon, this.contentX - 70, this.contentY + 100 - 3 - 50, 20);
                DialogUi.paintHorizontalArrows(g, this.contentX + 12, this.contentY + 100 + 3 - 50, 95);
                // A clip width of 77 * volume / 100 reveals part of the slider: volume 50 shows 38
                // pixels, and 0 hides it.
                g.setClip(this.contentX - 26, this.contentY + 100 - 50 - 5, 77 * MusicPlayer.volume / 100, 25);
                g.drawImage(this.sliderBar, this.contentX + 12, this.contentY + 120 - 20 - 50, 17);
                g.setClip(0, 0, 320, 240);
                // The numeric level is drawn at x 160, beside the slider, using the blue digit
                // set.
                GameUtil.drawSignedNumber(g, DialogUi.blueDigits, DialogUi.blueDigits[14], MusicPlayer.volume, 160, this.contentY + 100 - 3 - 50, -1, false);
                break;
            case 4:
                g.setFont(GameHelp.font);
                this.slideIn();
                if (!this.keysShown) {
                    this.leftKeyOffset += 5;
                    if (this.rightKeyOffset != this.keyImages[2].getWidth()) {
                        this.rightKeyOffset += 5;
                    }

                    if (this.rightKeyOffset >= this.keyImages[2].getWidth() && this.leftKeyOffset >= this.keyImages[2].getWidth()) {
                        this.rightKeyOffset = this.keyImages[2].getWidth();
                        this.leftKeyOffset = this.keyImages[2].getWidth();
                        this.keysShown = true;
                    }
                }

                // Rows that fit in 190 pixels, capped at 10. With a font height of 12, 190 / 14 =
                // 13, so 10 rows are used.
                int visibleRows;
                if (190 / (GameHelp.fontHeight + 2) >= 10) {
                    visibleRows = 10;
                } else {
                    visibleRows = 190 / (GameHelp.fontHeight + 2);
                }

                // With the same numbers, (190 - 140) / 2 = 25 pixels of top margin above the title
                // box.
                int topMargin = (190 - (GameHelp.fontHeight + 2) * visibleRows) / 2;
                g.setColor(-1);
                g.drawRect(this.contentX - 74, this.contentY + topMargin, 147, GameHelp.fontHeight + 2);
                DialogUi.paintHorizontalArrows(g, this.contentX, this.contentY + 1 + topMargin + 6, 70);
                g.setColor(16777215);
                // The title of the current topic is centered in the box. helpTopic is already
                // within 0..10, so the modulo leaves it unchanged.
                g.drawString(this.helpTitles[(0 + this.helpTopic) % 11], this.contentX, 0 * (GameHelp.fontHeight + 2) + this.contentY + 1 + topMargin, 17);
                g.setColor(16777215);
                // Shift binds looser than plus, so the height is 150 - (topMargin + 2 *
                // (fontHeight + 5)). With the numbers above, that leaves 150 - (25 + 34) = 91
                // pixels under the title.
                g.setClip(this.contentX - 75, this.contentY + topMargin + GameHelp.fontHeight + 5, 150, 150 - (topMargin + (GameHelp.fontHeight + 5 << 1)));

                for (int i = 0; i < this.textLines.length; ++i) {
                    // The text starts about 100 pixels below the title and moves up as helpScroll
                    // becomes negative.
                    g.drawString(this.textLines[i], this.contentX - 72, this.contentY + GameHelp.fontHeight + 2 + 100 + i * (GameHelp.fontHeight + 2) + this.helpScroll, 20);
                }

                // The text drifts up 1 pixel per frame, or 5 with scrollFast.
                if (this.scrollFast) {
                    this.helpScroll -= 5;
                } else {
                    --this.helpScroll;
                }

                // scrollBack reverses the drift. On reaching the top, the scroll jumps to the end
                // limit instead of stopping.
                if (this.scrollBack) {
                    this.helpScroll += 5;
                    if (this.helpScroll >= 0) {
                        this.helpScroll = -this.textLines.length * (GameHelp.fontHeight + 2) - 115;
                    }
                }

                // The limit is the text height plus 115. For example, 6 lines at font height 12
                // give -(6 * 14) - 115 = -199, after which the text restarts from 0.
                if (this.helpScroll < -this.textLines.length * (GameHelp.fontHeight + 2) - 115) {
                    this.helpScroll = 0;
                }

                g.setClip(0, 0, 320, 240);
                break;
            case 5:
                g.setFont(GameHelp.font);
                this.slideIn();
                if (!this.keysShown) {
                    this.rightKeyOffset += 5;
                    if (this.rightKeyOffset > this.keyImages[2].getWidth() || this.leftKeyOffset > this.keyImages[2].getWidth()) {
                        this.rightKeyOffset = this.keyImages[2].getWidth();
                        this.keysShown = true;
                    }
                }

                // The about text is drawn and scrolled only after the panel has fully slid down.
                if (this.panelOpen) {
                    g.setColor(16777215);
                    g.setClip(this.contentX - 75, this.contentY - 15, 150, 135);

                    for (int i = 0; i < this.textLines.length; ++i) {
                        g.drawString(this.textLines[i], this.contentX - 72, this.contentY + 130 + this.aboutScroll + (GameHelp.fontHeight + 2) * i, 20);
                    }

                    if (this.scrollFast) {
                        this.aboutScroll -= 5;
                    } else {
                        --this.aboutScroll;
                    }

                    if (this.scrollBack) {
                        this.aboutScroll += 5;
                        if (this.aboutScroll >= 0) {
                            this.aboutScroll = -this.textLines.length * (GameHelp.fontHeight + 2) - 240;
                        }
                    }

                    // This uses the same wrap as help but with a 240-pixel margin, so 5 lines of
                    // 14 pixels wrap below -310.
                    if (this.aboutScroll < -this.textLines.length * (GameHelp.fontHeight + 2) - 240) {
                        this.aboutScroll = 0;
                    }
                    break;
                }
                break;
            case 6:
                g.setFont(GameHelp.font);
                this.slideIn();
                if (!this.keysShown) {
                    this.rightKeyOffset += 5;
                    this.leftKeyOffset += 5;
                    if (this.rightKeyOffset > this.keyImages[2].getWidth() || this.leftKeyOffset > this.keyImages[2].getWidth()) {
                        this.rightKeyOffset = this.keyImages[2].getWidth();
                        this.leftKeyOffset = this.keyImages[2].getWidth();
                        this.keysShown = true;
                    }
                }

                g.setColor(16777215);
                // The exit confirmation image: -6 quits and -7 returns.
                g.drawImage(this.exitImage, this.contentX, this.contentY + 40, 17);
        }

    }

    /**
     * Ignores every key while inputEnabled is false, which paint keeps false during slides, so key
     * handling depends on paint having run since the last change of state. Each state maps its own
     * key codes. -7 returns to the main menu from states 1 to 6, and from state 0 once the panel
     * is open.
     */
    public final void keyPressed(int keyCode) {
        if (this.inputEnabled) {
            switch (this.state) {
                case -2:
                    // The first key starts the 20-frame exit of the prompt. Further keys are
                    // ignored until it ends.
                    if (this.startCountdown == 0 && this.headerVisible) {
                        this.startCountdown = 20;
                    }
                    break;
                case -1:
                    // With the continue prompt up, the confirm keys open the tutorial list instead
                    // of a new game, while -7 starts the new game anyway.
                    if (this.askContinue) {
                        switch (keyCode) {
                            case -6:
                            case -5:
                            case 103:
                                this.askContinue = false;
                                this.menuIndex = 1;
                                this.state = 1;
                                return;
                            case -7:
                                this.askContinue = false;
                                this.state = 0;
                                // Starting a game resets the role data and the item bag before
                                // switching to loading screen 4. Setting state 0 keeps this menu
                                // idle meanwhile.
                                RoleData.reset();
                                MyMid.instance.canvas.itemBag.reset();
                                LoadingScreen.enter(4, -1);
                            default:
                                return;
                        }
                    } else {
                        switch (keyCode) {
                            case -6:
                            case -5:
                            case 103:
                                // This is the same index as the entry shown in paint.
                                switch ((1 + this.menuIndex + 6) % 7) {
                                    case 0:
                                        // Starts a new game directly unless the first tutorial's
                                        // progress value is 0, in which case the continue prompt
                                        // is shown first.
                                        if (GameStorage.tutorialStates[0] != 0) {
                                            this.state = 0;
                                            RoleData.reset();
                                            MyMid.instance.canvas.itemBag.reset();
                                            LoadingScreen.enter(4, -1);
                                        } else {
                                            this.askContinue = true;
                                        }
                                        break;
                                    case 1:
                                        // Gives introLines a value before state 1 is painted.
                                        // paint then replaces it from tutorialIndex each frame.
                                        this.setIntroText(this.maxTutorial);
                                        this.state = 1;
                                        break;
                                    case 2:
                                        this.state = 2;
                                        break;
                                    case 3:
                                        this.state = 3;
                                        break;
                                    case 4:
                                        this.state = 4;
                                        // Help always opens at the top of the current topic.
                                        this.helpScroll = 0;
                                        // (helpTopic + 11) % 11 stays within 0..10 for the range
                                        // helpTopic is kept in. Math.abs only matters if helpTopic
                                        // ever goes below -11.
                                        this.setHelpText(Math.abs(this.helpTopic + 11) % 11);
                                        // Help text uses '@' as its line-break marker, and the
                                        // 150-pixel wrap width matches the clip.
                                        this.textLines = GameUtil.wrapText(GameHelp.font, this.helpText, '@', 150);
                                        break;
                                    case 5:
                                        this.state = 5;
                                        // The about text uses '&' as its line-break marker.
                                        this.textLines = GameUtil.wrapText(GameHelp.font, "<游戏名称>&楚汉争霸-刘邦传&<开发商>&示例工作室&<客服电话>&000-00000000&<公司网站>&www.studio.example&<客服邮箱>&support@studio.example", '&', 150);
                                        break;
                                    case 6:
                                        this.state = 6;
                                }

                                return;
                            case -4:
                            case 104:
                                // The menu index wraps from 6 to 0 and from 0 to 6.
                                ++this.menuIndex;
                                if (this.menuIndex > 6) {
                                    this.menuIndex = 0;
                                }
                                break;
                            case -3:
                            case 102:
                                --this.menuIndex;
                                if (this.menuIndex < 0) {
                                    this.menuIndex = 6;
                                }
                        }

                        return;
                    }
                case 0:
                    switch (keyCode) {
                        case -7:
                            if (this.panelOpen) {
                                this.state = -1;
                                return;
                            }

                            return;
                        default:
                            return;
                    }
                case 1:
                    switch (keyCode) {
                        case -6:
                        case -5:
                        case 103:
                            if (GameStorage.tutorialStates[this.tutorialIndex] != -1) {
                                // Tutorial battles use map ids 21..26, one for each
                                // tutorialIndex from 0 to 5, and this value is also passed to the
                                // screen switch. Only the first role is marked as chosen.
                                RoleData.mapId = this.tutorialIndex + 21;
                                RoleData.chosen = new int[18];
                                RoleData.chosen[0] = 1;
                                RoleData.buildActiveRoles();
                                LoadingScreen.enter(2, RoleData.mapId);
                            }
                            break;
                        case -4:
                        case -2:
                        case 98:
                        case 104:
                            // The tutorial index wraps within 0..maxTutorial. Resetting scrollPos
                            // restarts the intro text of the new tutorial.
                            ++this.tutorialIndex;
                            if (this.tutorialIndex > this.maxTutorial) {
                                this.tutorialIndex = 0;
                            }

                            this.scrollPos = 0;
                            return;
                        case -3:
                        case -1:
                        case 102:
                        case 116:
                            --this.tutorialIndex;
                            if (this.tutorialIndex < 0) {
                                this.tutorialIndex = this.maxTutorial;
                            }

                            this.scrollPos = 0;
                            return;
                        case -7:
                            this.state = -1;
                        default:
                            return;
                    }
                    return;
                case 2:
                    switch (keyCode) {
                        case -6:
                        case -5:
                        case 103:
                            // Loading requires a non-empty slot. The loading screen is entered
                            // before the saved data is read.
                            if (GameStorage.slotSummaries[GameStorage.selectedSlot][0] != -1) {
                                LoadingScreen.enter(5, 0);
                                GameStorage.loadGame(GameStorage.selectedSlot);
                            }
                            break;
                        case -2:
                        case 98:
                            // With only two slots, both direction keys toggle the selection.
                            if (GameStorage.selectedSlot == 1) {
                                GameStorage.selectedSlot = 0;
                            } else {
                                GameStorage.selectedSlot = 1;
                            }
                            break;
                        case -1:
                        case 116:
                            if (GameStorage.selectedSlot == 0) {
                                GameStorage.selectedSlot = 1;
                            } else {
                                GameStorage.selectedSlot = 0;
                            }
                            break;
                        case -7:
                            this.state = -1;
                        default:
                    }

                    return;
                case 3:
                    switch (keyCode) {
                        // These keys only set flags. The volume change itself happens per frame in
                        // paint until releaseKeys clears the flags.
                        case -4:
                        case -1:
                        case 116:
                            this.volumeDown = false;
                            this.volumeUp = true;
                            return;
                        case -3:
                        case -2:
                        case 98:
                            this.volumeDown = true;
                            this.volumeUp = false;
                            break;
                        case -7:
                            this.state = -1;
                        default:
                            return;
                    }

                    return;
                case 4:
                    switch (keyCode) {
                        case -4:
                        case -2:
                        case 98:
                            ++this.helpTopic;
                            // helpTopic cycles 0..10, one value per entry of helpTitles, which has
                            // 11 entries.
                            if (this.helpTopic > 10) {
                                this.helpTopic = 0;
                            }

                            // Restarts the scroll and rebuilds the wrapped text for the new topic.
                            this.helpScroll = 0;
                            this.setHelpText(Math.abs(this.helpTopic + 11) % 11);
                            this.textLines = GameUtil.wrapText(GameHelp.font, this.helpText, '@', 150);
                            return;
                        case -3:
                        case -1:
                        case 116:
                            --this.helpTopic;
                            if (this.helpTopic < 0) {
                                this.helpTopic = 10;
                            }

                            this.helpScroll = 0;
                            this.setHelpText(Math.abs(this.helpTopic + 11) % 11);
                            this.textLines = GameUtil.wrapText(GameHelp.font, this.helpText, '@', 150);
                            return;
                        case -7:
                            this.state = -1;
                        default:
                    }

                    return;
                case 5:
                    switch (keyCode) {
                        case -7:
                            this.state = -1;
                            break;
                        case -2:
                            // Fast scroll and back scroll stay on until releaseKeys is called.
                            this.scrollFast = true;
                            return;
                        case -1:
                            this.scrollBack = true;
                        default:
                            return;
                    }
                    break;
                case 6:
                    switch (keyCode) {
                        case -7:
                            this.state = -1;
                            return;
                        case -6:
                            // -6 quits the application from the exit screen.
                            MyMid.instance.exitApp();
                            return;
                    }
            }

        }
    }

    /**
     * Clears every held-key flag. Without a call on key release, volume changes and extra
     * scrolling would keep running every frame.
     */
    public final void releaseKeys() {
        this.volumeDown = false;
        this.volumeUp = false;
        this.scrollBack = false;
        this.scrollFast = false;
    }

    // Slides the panel down and the title/footer out; input is enabled once the panel is fully open.
    private void slideIn() {
        // Input stays off on every frame in which something still moves.
        this.inputEnabled = false;
        // Once the panel is open and the header is hidden, nothing moves any more and input is
        // re-enabled.
        if (!this.panelOpen || this.headerVisible) {
            if (!this.panelOpen) {
                this.panelOffset += 30;
                // From 0 the panel needs 11 frames: it reaches 300 after 10, then 330 is clamped
                // to 310.
                if (this.panelOffset >= 310) {
                    this.panelOffset = 310;
                    this.panelOpen = true;
                }
            }

            if (this.headerVisible) {
                this.titleOffset -= 10;
                this.footerOffset -= 10;
                // In the hidden title position, its top at 10 + offset equals minus its height.
                if (this.titleOffset <= -(10 + this.layers[1].getHeight())) {
                    this.titleOffset = -(10 + this.layers[1].getHeight());
                }

                if (this.footerOffset <= -(70 + this.layers[2].getHeight())) {
                    this.footerOffset = -(70 + this.layers[2].getHeight());
                }

                if (this.titleOffset <= -(10 + this.layers[1].getHeight()) && this.footerOffset <= -(70 + this.layers[2].getHeight())) {
                    this.headerVisible = false;
                }
            }

        } else {
            this.inputEnabled = true;
        }
    }

    /**
     * Stores the text for topic k in helpText, in the same order as helpTitles. Any k outside
     * 0..10 keeps the previous text, and callers wrap it with '@' as the line break.
     */
    private void setHelpText(int k) {
        switch (k) {
            case 0:
                this.helpText = "数字键2/方向键上：向上移动@数字键4/方向键左：向左移动@数字键5：确认@数字键6/方向键右：向右移动@数字键8/方向键下：向下移动@数字键0：特殊键@左软键：确认@右软键：返回/快捷菜单.";
                return;
            case 1:
                this.helpText = "在战斗中持续按0键可开启或关闭当前屏幕内所有角色的兵力与气力值的显示。";
                return;
            case 2:
                this.helpText = "每个角色的右下角会有各自的图标代表着各自的阵营。“敌”为敌方角色。“我”为我方角色。“待”为已经完成命令并待机的角色。";
                return;
            case 3:
                this.helpText = "在出征前需要选择好要出征的所有角色。当出征角色满足数量要求时将在屏幕下方显示“按0键进入战斗！”此时可按键出征战斗。";
                return;
            case 4:
                this.helpText = "在整备军队界面当中可进行武器/装备/配件以及兵法的装备。装备可提高角色的自身属性以及附带一些特殊能力。想要获得装备需要在集市中使用金币进行购买！";
                return;
            case 5:
                this.helpText = "每个角色都有自己相应的技能，而释放技能需要消耗掉一定的气力。想要学习更高级的技能就必须要对角色进行升级。当角色到达指定的等级后技能将会被开启供角色使用。";
                return;
            case 6:
                this.helpText = "角色在战斗中击败敌人可获得功勋，当功勋累计到一定数量后便可提升角色等级。角色的等级越高则自身属性能力越强。可在营帐内选择任务进行支线任务的领取，帮助您更快的获得功勋噢！";
                return;
            case 7:
                this.helpText = "即回合数，当剩余天数为0前仍无法达到胜利目标，则任务将会宣告失败。";
                return;
            case 8:
                this.helpText = "在游戏中异常状态分为中毒，静止以及混乱。当角色处于异常状态情形下，会有相应的状态反映。想要消除异常状态就必须使用相应的道具。";
                return;
            case 9:
                this.helpText = "有机率躲过敌人的攻击而不受到任何伤害。配备装备或提升等级可使闪避几率增加。";
                return;
            case 10:
                this.helpText = "有机率在敌人攻击后对敌人进行一次反击。配备装备或提升等级可使反击几率增加。";
                return;
        }
    }

    /**
     * Fills introLines for k. Each pair of values shares a text, so 2 * i + 1 and 2 * i + 2 both
     * select tutorial i. Any k outside 1..12 keeps the previous lines.
     */
    private void setIntroText(int k) {
        switch (k) {
            case 1:
            case 2:
                this.introLines = GameUtil.wrapText(GameHelp.font, "在这里曹参会向你介绍游戏界面的简介。让你更快的融入游戏!", '@', 150);
                return;
            case 3:
            case 4:
                this.introLines = GameUtil.wrapText(GameHelp.font, "在这里萧何会教你如何控制人物进行移动。移动可是游戏的基本操作，不要小看它哦!", '@', 150);
                return;
            case 5:
            case 6:
                this.introLines = GameUtil.wrapText(GameHelp.font, "在这里韩信会教你各个兵种如何攻击。学会攻击你才能再游戏中生存下来，加油!", '@', 150);
                return;
            case 7:
            case 8:
                this.introLines = GameUtil.wrapText(GameHelp.font, "在这里张良会教你各个兵种如何释放技能。学会释放技能，享受技能带给你的无穷乐趣吧。", '@', 150);
                return;
            case 9:
            case 10:
                this.introLines = GameUtil.wrapText(GameHelp.font, "在这里郦食其会教你如何使用道具。兵马未动，粮草先行，道具可是必不可少的哦。", '@', 150);
                return;
            case 11:
            case 12:
                this.introLines = GameUtil.wrapText(GameHelp.font, "在这里你的个个老师会让你参加实战演练哦。运用你所学的知识，战斗吧！获得全面的胜利后会有神秘礼物相送噢！", '@', 150);
                return;
            default:
        }
    }
}

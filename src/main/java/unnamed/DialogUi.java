/*
 * Draws the game's shared overlay widgets on a 320 x 240 screen and keeps all their state in
 * static fields: a centred message box, a one-line text box, floating numbers, hit-effect sprites,
 * a rising popup icon, soft-key hints, a scroll bar, a save-slot summary and shaking arrows. The
 * load methods fill the image caches lazily, each behind a null check, and must run before the
 * paint methods that use those images. The message box and the text box are small state machines.
 * A show call sets the opening state, and each paint call advances one animation step, so callers
 * paint once per frame and can poll the state. Float and hit effects live in fixed slot tables:
 * the add methods fill a slot, and the paint methods age each slot and free it when it runs out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogUi {
    
    public static Image keyImage = null;
    public static Image[] keyImages = null;
    /**
     * Wrapped lines of the current message, built by showMessage and read by paintMessage in phase
     * 1.
     */
    private static String[] messageLines = null;
    /**
     * Message box phase: 0 hidden, 3 opening, 1 showing text, 2 closing; paintMessage moves it
     * from 3 to 1 to 2 to 0.
     */
    private static int messageState = 0;
    /**
     * Frames left in phase 1; counts down in paintMessage and reaches -1 before the box starts
     * closing.
     */
    private static int messageTimer = 0;
    /**
     * Horizontal centre of the text lines, drawn with a top-centre anchor.
     */
    private static int messageX = -100;
    private static int messageY = -100;
    /**
     * Top-left corner of the message box. The box stays symmetric around (160, 120), so its drawn
     * size is (160 - boxX) * 2 by (120 - boxY) * 2.
     */
    private static int boxX = -100;
    private static int boxY = -100;
    public static Image[] blueDigits;
    public static Image[] redDigits;
    public static Image[] greenDigits;
    private static Image[] lossDigits;
    private static Image[] healDigits;
    public static Image[] goldDigits;
    private static Image wordImage;
    private static Sprite missSprite;
    private static Sprite invalidSprite;
    private static Sprite levelUpSprite;
    /**
     * Per-stage name images, cached on first use by paintSaveSlot and indexed by stage number.
     */
    private static Image[] stageNameImages = new Image[11];
    /**
     * Indices 0 and 1 are the horizontal arrow pair and 2 and 3 the vertical pair, as the two
     * arrow paint methods use them.
     */
    private static Image[] arrowImages;
    /**
     * Every value is 0 or negative and is added to the near arrow and subtracted from the far one,
     * so both arrows only move outward from their rest positions.
     */
    private static int[] shakeOffsets = new int[]{-3, -2, -1, 0, -1, -2};
    public static Image moneyIcon;
    /**
     * Index 2 is drawn for an empty save slot.
     */
    public static Image[] saveIcons;
    private static int unusedFlag = 0;
    private static int unusedCounter = 0;
    /**
     * Text box phase, numbered like messageState: 0 hidden, 3 opening, 1 shown, 2 closing.
     */
    private static int boxState = 0;
    /**
     * Centre of the text box; showTextBox always puts it at the screen centre.
     */
    private static int boxCenterX = 0;
    private static int boxCenterY = 0;
    /**
     * Full text box size, fixed when showTextBox is called.
     */
    private static int boxWidth = 0;
    private static int boxHeight = 0;
    /**
     * Offset of the text box's top-left corner from its centre. It runs from 0 when collapsed to
     * minus half the full size when fully open.
     */
    private static int boxOffsetX = 0;
    private static int boxOffsetY = 0;
    private static String boxText;
    /**
     * Fifteen float-number slots of six ints each: [0] in-use flag, [1] type, [2] value, [3]
     * frames left, [4] x, [5] y.
     */
    private static int[][] floatEffects;
    /**
     * Ten hit-effect slots of seven ints each: [0] in-use flag, [1] type, [2] frames left in the
     * moving phase, [3] x, [4] y, [5] phase, [6] sprite step during unfolding.
     */
    private static int[][] hitEffects;
    /**
     * Single popup slot, so calling showPopup again replaces any popup that is still rising.
     */
    private static Image popupImage;
    private static int popupX;
    private static int popupY;
    private static int popupTimer;
    /**
     * Nine frame pieces used by paintFrame: 0-3 the corners, 4-7 the top, bottom, left and right
     * edges, and 8 the tiled fill.
     */
    private static Image[] frameImages;
    public static boolean initialized = false;
    
	private static int alpha = 255;
    
    /**
     * Each group loads only while its field is still null, so calling this again keeps the
     * existing images and costs nothing. The effect tables and their digit sets are not loaded
     * here; loadEffectResources does that.
     */
    public static void loadResources() {
        int row;
        
        if (arrowImages == null) {
            arrowImages = new Image[4];
            for (row = 0; row < arrowImages.length; ++row) {
                arrowImages[row] = ImageLoader.createImage(new StringBuffer().append("/ui/jt_").append(row).append(".png").toString());
            }
        }
        
        if (frameImages == null) {
            frameImages = new Image[9];
            for (row = 0; row < 9; ++row) {
                frameImages[row] = ImageLoader.createImage(new StringBuffer().append("/restmenu/rk_").append(row).append(".png").toString());
            }
        }
        
        if (moneyIcon == null) {
            moneyIcon = ImageLoader.createImage("/restmenu/money.png");
        }
        
        if (saveIcons == null) {
            saveIcons = new Image[3];
            for (row = 0; row < saveIcons.length; ++row) {
                saveIcons[row] = ImageLoader.createImage(new StringBuffer().append("/restmenu/save_n").append(row).append(".png").toString());
            }
        }
        
        // The miss and invalid sprites are both built on wordImage, so it must be loaded before
        // them.
        if (wordImage == null) {
            wordImage = ImageLoader.createImage("/ui/wenzi.png");
        }
        
        if (missSprite == null) {
            missSprite = new Sprite("/ui/miss.sprite", wordImage);
        }
        
        if (invalidSprite == null) {
            invalidSprite = new Sprite("/ui/wuxiao.sprite", wordImage);
        }
        
        if (levelUpSprite == null) {
            levelUpSprite = new Sprite("/ui/lvup.sprite", "/ui/lvup.png");
        }
        
        loadKeyImages();
        loadDigitImages();
    }
    
    /**
     * Loads the key background and the two key labels that paintLeftKey and paintRightKey draw.
     */
    private static void loadKeyImages() {
        if (keyImage == null) {
            keyImage = ImageLoader.createImage("/ui/key_k.png");
        }
        
        if (keyImages == null) {
            keyImages = new Image[2];
            
            for (int i = 0; i < keyImages.length; i++) {
                keyImages[i] = ImageLoader.createImage(new StringBuffer().append(
                        "/ui/key_").append(i).append(".png").toString());
            }
        }
    }
    
    /**
     * Allocates both effect tables with every cell set to -1, which marks each slot free, and
     * loads the loss and heal digit sets. It must run before addFloatEffect, addHitEffect or
     * clearHitEffects, because they index the tables without a null check.
     */
    public static void loadEffectResources() {
        int i;
        
        if (floatEffects == null) {
            floatEffects = new int[15][6];
            
            for (i = 0; i < floatEffects.length; ++i) {
                for (int j = 0; j < floatEffects[i].length; ++j) {
                    floatEffects[i][j] = -1;
                }
            }
        }
        
        if (hitEffects == null) {
            hitEffects = new int[10][7];
            
            for (i = 0; i < hitEffects.length; ++i) {
                for (int j = 0; j < hitEffects[i].length; ++j) {
                    hitEffects[i][j] = -1;
                }
            }
        }
        
        if (lossDigits == null) {
            // Twelve loss images; paintFloatEffects passes index 11 as the icon for negative
            // values.
            lossDigits = new Image[12];
            
            for (i = 0; i < 12; ++i) {
                lossDigits[i] = ImageLoader.createImage(new StringBuffer().
                        append("/num/num_La_").append(i).append(".png").toString());
            }
            
            ImageLoader.createImage("/num/miss.png");
            ImageLoader.createImage("/num/wuxiao.png");
        }
        
        if (healDigits == null) {
            // Index 10 is the icon passed for positive values.
            healDigits = new Image[11];
            
            for (i = 0; i < 11; ++i) {
                healDigits[i] = ImageLoader.createImage(new StringBuffer().
                        append("/num/num_La_hf_").append(i).append(".png").
                        toString());
            }
        }
    }
    
    /**
     * Loads four digit sets; paintSaveSlot uses blueDigits index 13 as its date separator.
     */
    public static void loadDigitImages() {
        int i;
        
        if (blueDigits == null) {
            blueDigits = new Image[15];
            
            for (i = 0; i < blueDigits.length; ++i) {
                blueDigits[i] = ImageLoader.createImage(new StringBuffer().append("/num/num_b_").append(i).append(".png").toString());
            }
        }
        
        if (redDigits == null) {
            redDigits = new Image[15];
            
            for (i = 0; i < redDigits.length; ++i) {
                redDigits[i] = ImageLoader.createImage(new StringBuffer().append("/num/num_h_").append(i).append(".png").toString());
            }
        }
        
        if (greenDigits == null) {
            greenDigits = new Image[15];
            
            for (i = 0; i < greenDigits.length; ++i) {
                greenDigits[i] = ImageLoader.createImage(new StringBuffer().append("/num/num_l_").append(i).append(".png").toString());
            }
        }
        
        if (goldDigits == null) {
            goldDigits = new Image[11];
            
            for (i = 0; i < goldDigits.length; ++i) {
                goldDigits[i] = ImageLoader.createImage(new StringBuffer().append("/num/num_S_").append(i).append(".png").toString());
            }
        }
    }
    
    /**
     * Wraps the text at 284 px, breaking on '&', and starts the opening animation from a zero-size
     * box at the screen centre.
     */
    public static void showMessage(String message, boolean fixedTime) {
        // fixedTime: fixed display time instead of one based on the text length
        messageState = 3;
        
        if (fixedTime) {
            messageTimer = 30;
        } else {
            // Three frames per character plus 10; for example, 20 characters give 70. paintMessage
            // tests the timer before decrementing it, so the text stays up for the timer plus two
            // painted frames.
            messageTimer = message.length() * 33 / 11 + 10;
        }
        
        // messageState was just set to 3, so only that case runs.
        switch (messageState) {
            case 0:
                break;
                
            case 1:
                break;
                
            case 2:
                break;
                
            case 3:
                messageLines = GameUtil.wrapText(GameHelp.font, message, '&', 284);
                messageX = 160;
                // Centres the block of lines vertically with 2 px between lines; for example, 3
                // lines of a 14 px font give (240 - 48) / 2 = 96.
                messageY = (240 - messageLines.length * (GameHelp.fontHeight + 2)) / 2;
                boxX = 160;
                boxY = 120;
                break;
        }
    }
    
    /**
     * Hides the box at once with no closing animation, and collapses it to the centre so the next
     * show opens from there.
     */
    public static void hideMessage() {
        messageState = 0;
        boxX = 160;
        boxY = 120;
    }
    
    /**
     * Draws one frame and advances the state. It must be called every frame while getMessageState
     * is non-zero, or the animation and the display timer stall.
     */
    public static void paintMessage(Graphics g) {
        int i;
        
        switch (messageState) {
            case 0:
                break;
                
            case 1:
                // Subtraction binds tighter than the shift, so this is twice the distance to the
                // centre; for example, boxX 0 gives 320.
                g.setClip(boxX, boxY, 160 - boxX << 1, 120 - boxY << 1);
                paintFrame(g, boxX, boxY, 160 - boxX << 1, 120 - boxY << 1);
                g.setColor(16777215);
                g.setFont(GameHelp.font);
                
                for (i = 0; i < messageLines.length; ++i) {
                    g.drawString(messageLines[i], messageX, messageY + i * (GameHelp.fontHeight + 2), 17);
                }
                
                g.setClip(0, 0, 320, 240);
                
                if (messageTimer-- < 0) {
                    messageState = 2;
                }
                
                break;
                
            case 2:
                g.setColor(16640189);
                // Closing: the box fill is painted and then shrunk toward the centre.
                g.fillRect(boxX, boxY, 160 - boxX << 1, 120 - boxY << 1);
                
                // Shrinks by 30 px and 10 px per frame, clamped at the centre; from boxX 0 the
                // steps are 30, 60, 90, 120, 150, then 180 clamped to 160, six frames in all.
                if ((boxX += 30) >= 160) {
                    boxX = 160;
                }
                
                if ((boxY += 10) >= 120) {
                    boxY = 120;
                }
                
                if (boxX == 160 && boxY == 120) {
                    messageState = 0;
                }
                
                break;
                
            case 3:
                g.setColor(16640189);
                g.fillRect(boxX, boxY, 160 - boxX << 1, 120 - boxY << 1);
                
                // Grows 30 px per frame horizontally until the box reaches the left screen edge,
                // and 10 px vertically until it reaches 18 px above the text.
                if ((boxX -= 30) <= 0) {
                    boxX = 0;
                }
                
                // With messageY 96 the target is 78: 110, 100, 90, 80, then 70 clamped to 78, five
                // frames. Horizontally 160 reaches 0 in six frames, ending with -20 clamped to 0.
                boxY -= 10;
                
                if (boxY <= messageY - 18) {
                    boxY = messageY - 18;
                }
                
                // The text appears only after both axes have stopped, so the slower axis sets the
                // opening time.
                if (boxX == 0 && boxY == messageY - 18) {
                    messageState = 1;
                }
                
                break;
        }
    }
    
    /**
     * 0 means no message is on screen, so callers can poll this to wait for the box to close.
     */
    public static int getMessageState() {
        return messageState;
    }
    
    /**
     * Sizes the box to the text plus a 30 px margin on each side, and to the font height plus 10
     * px above and below, then opens it from zero size at the screen centre.
     */
    public static void showTextBox(String message) {
        boxText = message;
        boxCenterX = 160;
        boxCenterY = 120;
        boxWidth = GameHelp.font.stringWidth(boxText) + 60;
        boxHeight = GameHelp.fontHeight + 20;
        boxOffsetX = 0;
        boxOffsetY = 0;
        boxState = 3;
    }
    
    /**
     * Sets the offsets to the full size before closing, so a call made during the opening
     * animation closes from the full box.
     */
    public static void closeTextBox() {
        boxOffsetX = -boxWidth / 2;
        boxOffsetY = -boxHeight / 2;
        boxState = 2;
    }
    
    /**
     * Advances one step per call, moving 10 px per axis. For example, text 100 px wide gives width
     * 160 and an offsetX target of -80, reached after 8 frames; a height of 34 reaches -17 after 2
     * frames, so the box opens in 8 frames.
     */
    public static void paintTextBox(Graphics g) {
        switch (boxState) {
            case 0:
                break;
                
            case 1:
                // The frame is clipped to the box; paintFrame resets the clip to the full screen
                // before it draws the corners.
                g.setClip(boxCenterX + boxOffsetX, boxCenterY + boxOffsetY, boxWidth, boxHeight);
                g.setColor(16640189);
                g.fillRect(boxCenterX + boxOffsetX, boxCenterY + boxOffsetY, boxWidth, boxHeight);
                paintFrame(g, boxCenterX + boxOffsetX, boxCenterY + boxOffsetY, boxWidth, boxHeight);
                g.setClip(0, 0, 320, 240);
                g.setColor(16777215);
                g.setFont(GameHelp.font);
                // Top-centre anchor 10 px below the box top, matching the 20 px added to the
                // height.
                g.drawString(boxText, boxCenterX, boxCenterY + boxOffsetY + 10, 17);
                break;
                
            case 2:
                g.setColor(16640189);
                // Width and height are twice the negated offsets, so the fill stays centred on
                // (boxCenterX, boxCenterY).
                g.fillRect(boxCenterX + boxOffsetX, boxCenterY + boxOffsetY, -boxOffsetX << 1, -boxOffsetY << 1);
                
                if ((boxOffsetX += 10) >= 0) {
                    boxOffsetX = 0;
                }
                
                if ((boxOffsetY += 10) >= 0) {
                    boxOffsetY = 0;
                }
                
                if (boxOffsetX == 0 && boxOffsetY == 0) {
                    boxState = 0;
                }
                
                break;
                
            case 3:
                g.setColor(16640189);
                g.fillRect(boxCenterX + boxOffsetX, boxCenterY + boxOffsetY, -boxOffsetX << 1, -boxOffsetY << 1);
                
                // For an odd width such as 161, -boxWidth / 2 truncates to -80, and the state test
                // below uses the same expression, so the clamp and the test agree.
                if ((boxOffsetX -= 10) <= -boxWidth / 2) {
                    boxOffsetX = -boxWidth / 2;
                }
                
                if ((boxOffsetY -= 10) <= -boxHeight / 2) {
                    boxOffsetY = -boxHeight / 2;
                }
                
                if (boxOffsetX == -boxWidth / 2 && boxOffsetY == -boxHeight / 2) {
                    boxState = 1;
                }
                
                break;
        }
    }
    
    /**
     * The key image sits on the bottom screen edge with a bottom-left anchor at keyLeft. Its label
     * is centred 20 px right of keyLeft and 12 px above the bottom.
     */
    public static void paintLeftKey(Graphics g, int keyLeft) {
        g.drawImage(keyImage, keyLeft, 240, 36);// LB
        g.drawImage(keyImages[0], keyLeft + 20, 228, 3);
    }
    
    /**
     * keyRight is an offset from the right screen edge. The image uses a bottom-right anchor at
     * 320 + keyRight, and the label is centred 20 px to the left of that.
     */
    public static void paintRightKey(Graphics g, int keyRight) {
        g.drawImage(keyImage, keyRight + 320, 240, 40);// RB
        g.drawImage(keyImages[1], keyRight + 320 - 20, 228, 3);
    }
    
    /**
     * Arms the popup for 20 frames; paintPopup draws it and moves it up.
     */
    public static void showPopup(Image icon, int x, int y) {
        popupImage = icon;
        popupX = x;
        popupY = y;
        popupTimer = 20;
    }
    
	/**
	 * 移动效果
	 * 
	 * @param type
	 *            类型
	 * @param num
	 *            值
	 * @param x
	 *            左边x
	 * @param y
	 *            左边y
	 */
    public static void addFloatEffect(int type, int num, int x, int y) {
        // Fills the first free slot of the 15, and if none is free the effect is silently dropped.
        // The countdown of 18 gives 20 painted frames in paintFloatEffects.
        for (int i = 0; i < floatEffects.length; i++) {
            if (floatEffects[i][0] == -1) {
                floatEffects[i][0] = 1;// 状态 -1:关闭 1:开启
                floatEffects[i][1] = type;
                floatEffects[i][2] = num;
                floatEffects[i][3] = 18;
                floatEffects[i][4] = x;
                floatEffects[i][5] = y;
                break;
            }
        }
    }
    
	/**
	 * 命中效果
	 * 
	 * @param type
     *            类型
     *            0:无效
     *            1:未命中
     *            3:升级
	 * @param x      左边x
	 * @param y      左边y
	 */
    public static void addHitEffect(int type, int x, int y) {
        // Uses the first free slot of the 10 and drops the effect if none is free. The slot starts
        // in the unfolding phase at sprite step 0, with 40 frames of the moving phase to follow.
        for (int i = 0; i < hitEffects.length; i++) {
            if (hitEffects[i][0] == -1) {
                hitEffects[i][0] = 1;// 状态 -1:关闭 1:开启
                hitEffects[i][1] = type;// 0:无效 1:未命中 3:升级
                hitEffects[i][2] = 40;
                hitEffects[i][3] = x;
                hitEffects[i][4] = y;
                hitEffects[i][5] = 0;// 动画状态 0:展开 1移动
                hitEffects[i][6] = 0;// 动画帧
                break;
            }
        }
    }
    
    /**
     * Frees every hit slot at once and leaves float effects running; the table must already be
     * allocated.
     */
    public static void clearHitEffects() {
        for (int i = 0; i < hitEffects.length; i++) {
            for (int j = 0; j < hitEffects[i].length; j++) {
                hitEffects[i][j] = -1;
            }
        }
    }
    
    /**
     * True when both tables are unallocated, or when every slot in both is free, meaning all
     * effects have played out.
     */
    public static boolean isEffectsFinished() {
        if (floatEffects == null && hitEffects == null) {
            return true;
        }
        
        for (int i = 0; i < floatEffects.length; ++i) {
            if (floatEffects[i][0] != -1) {
                return false;
            }
        }
        
        for (int i = 0; i < hitEffects.length; ++i) {
            if (hitEffects[i][0] != -1) {
                return false;
            }
        }
        
        return true;
    }
    
	/**
	 * 移动效果
	 * 
	 * @param g      Graphics对象
	 * @param offsetX 当前offsetX
	 * @param offsetY 当前offsetY
	 */
    public static void paintFloatEffects(Graphics g, int offsetX, int offsetY) {
        if (floatEffects == null) {
            return;
        }
        
        // Each active slot is drawn, then moved up 2 px and aged. The countdown is tested before
        // it is decremented, so 18 gives 20 draws, the last one 38 px above the start.
        for (int i = 0; i < floatEffects.length; i++) {
            if (floatEffects[i][0] != -1) {
                // A zero value is drawn from the loss set with no icon, whatever its type.
                if (floatEffects[i][2] == 0) {
                    GameUtil.drawNumberWithIcon(g, lossDigits, null, floatEffects[i][2], offsetX + floatEffects[i][4], offsetY + floatEffects[i][5]);
                } else {
                    // Types 0 and 1 take the same path: positive values use the heal set and its
                    // icon, and negative values are negated and drawn from the loss set with its
                    // icon. Other types draw nothing but still move and expire.
                    switch (floatEffects[i][1]) {
                        case 0:
                            if (floatEffects[i][2] > 0) {
                                GameUtil.drawNumberWithIcon(g, healDigits, healDigits[10], floatEffects[i][2], offsetX + floatEffects[i][4], offsetY + floatEffects[i][5]);
                            } else if (floatEffects[i][2] < 0) {
                                GameUtil.drawNumberWithIcon(g, lossDigits, lossDigits[11], -floatEffects[i][2], offsetX + floatEffects[i][4], offsetY + floatEffects[i][5]);
                            }
                            
                            break;
                            
                        case 1:
                            if (floatEffects[i][2] > 0) {
                                GameUtil.drawNumberWithIcon(g, healDigits, healDigits[10], floatEffects[i][2], offsetX + floatEffects[i][4], offsetY + floatEffects[i][5]);
                            } else if (floatEffects[i][2] < 0) {
                                GameUtil.drawNumberWithIcon(g, lossDigits, lossDigits[11], -floatEffects[i][2], offsetX + floatEffects[i][4], offsetY + floatEffects[i][5]);
                            }
                            
                            break;
                    }
                }
                
                floatEffects[i][5] -= 2;
                
                if (floatEffects[i][3]-- < 0) {
                    floatEffects[i][0] = -1;
                }
            }
        }
    }
    
	/**
	 * 命中效果
	 * 
	 * @param g      Graphics对象
	 * @param offsetX 当前offsetX
	 * @param offsetY 当前offsetY
	 */
    public static void paintHitEffects(Graphics g, int offsetX, int offsetY) {
        // Each hit slot first plays its sprite's steps once, then shows frame 1 rising 1 px per
        // frame until its countdown of 40 runs out.
        if (hitEffects == null) {
            return;
        }
        
        for (int i = 0; i < hitEffects.length; i++) {
            if (hitEffects[i][0] != -1) {
                // Only types 0, 1 and 3 are handled here.
                switch (hitEffects[i][1]) {
                    case 0:// 无效
                        switch (hitEffects[i][5]) {
                            case 0:// 展开
                                // One sprite is shared by every slot of a type, so the frame is
                                // set again on each call instead of relying on what another slot
                                // left.
                                if (invalidSprite.getFrame() != 0) {
                                    invalidSprite.setFrame(0);
                                }
                                
                                invalidSprite.setState(hitEffects[i][6]);
                                invalidSprite.paint(g, offsetX + hitEffects[i][3], offsetY + hitEffects[i][4]);
                                
                                ++hitEffects[i][6];
                                
                                // After the last step, getFrameCount() - 1, the slot switches to
                                // the moving phase and restarts its step counter.
                                if (hitEffects[i][6] > invalidSprite.getFrameCount() - 1) {
                                    hitEffects[i][6] = 0;
                                    hitEffects[i][5] = 1;
                                    invalidSprite.setFrame(1);
                                }
                                
                                break;
                                
                            case 1:// 移动
                                if (invalidSprite.getFrame() != 1) {
                                    invalidSprite.setFrame(1);
                                }
                                
                                invalidSprite.paint(g, offsetX + hitEffects[i][3], offsetY + hitEffects[i][4]);
                                --hitEffects[i][4];
                                
                                // Tested before decrementing, so a countdown of 40 gives 42 frames
                                // of movement.
                                if (hitEffects[i][2]-- < 0) {
                                    hitEffects[i][0] = -1;
                                }
                                
                                break;
                        }
                        
                        break;
                        
                    case 1:// 未命中
                        switch (hitEffects[i][5]) {
                            case 0:// 展开
                                // Same unfold-then-rise sequence as the invalid case, using the
                                // shared miss sprite.
                                if (missSprite.getFrame() != 0) {
                                    missSprite.setFrame(0);
                                }
                                
                                missSprite.setState(hitEffects[i][6]);
                                missSprite.paint(g, offsetX + hitEffects[i][3], offsetY + hitEffects[i][4]);
                                
                                ++hitEffects[i][6];
                                
                                if (hitEffects[i][6] > missSprite.getFrameCount() - 1) {
                                    hitEffects[i][6] = 0;
                                    hitEffects[i][5] = 1;
                                    missSprite.setFrame(1);
                                }
                                
                                break;
                                
                            case 1:// 移动
                                if (missSprite.getFrame() != 1) {
                                    missSprite.setFrame(1);
                                }
                                
                                missSprite.paint(g, offsetX + hitEffects[i][3], offsetY + hitEffects[i][4]);
                                --hitEffects[i][4];
                                
                                if (hitEffects[i][2]-- < 0) {
                                    hitEffects[i][0] = -1;
                                }
                                
                                break;
                        }
                        
                        break;
                        
                    case 3:// 升级
                        switch (hitEffects[i][5]) {
                            case 0:// 展开
                                // Same sequence again, using the shared level-up sprite.
                                if (levelUpSprite.getFrame() != 0) {
                                    levelUpSprite.setFrame(0);
                                }
                                
                                levelUpSprite.setState(hitEffects[i][6]);
                                levelUpSprite.paint(g, offsetX + hitEffects[i][3], offsetY + hitEffects[i][4]);
                                
                                ++hitEffects[i][6];
                                
                                if (hitEffects[i][6] > levelUpSprite.getFrameCount() - 1) {
                                    hitEffects[i][6] = 0;
                                    hitEffects[i][5] = 1;
                                    levelUpSprite.setFrame(1);
                                }
                                
                                break;
                                
                            case 1:// 移动
                                if (levelUpSprite.getFrame() != 1) {
                                    levelUpSprite.setFrame(1);
                                }
                                
                                levelUpSprite.paint(g, offsetX + hitEffects[i][3], offsetY + hitEffects[i][4]);
                                --hitEffects[i][4];
                                
                                if (hitEffects[i][2]-- < 0) {
                                    hitEffects[i][0] = -1;
                                }
                                
                                break;
                        }
                        
                        break;
                }
            }
        }
    }
    
	/**
	 * 
	 * @param g      Graphics对象
	 * @param offsetX 当前offsetX
	 * @param offsetY 当前offsetY
	 */
    public static void paintPopup(Graphics g, int offsetX, int offsetY) {
        // Nothing is drawn before the first showPopup.
        if (popupImage == null) {
            return;
        }
        
        // Draws while the timer lasts, centred 15 px right of the stored x and rising 2 px per
        // frame. After 20 frames it stops drawing but keeps the image.
        if (popupTimer > 0) {
            --popupTimer;
            g.drawImage(popupImage, offsetX + popupX + 15, offsetY + popupY, 3);
            popupY -= 2;
        }
    }
    
    public static void tick(int timer) {
        // does nothing
    }
    
    /**
     * Draws a fixed 148 px track. The thumb sits at itemIndex/itemCount along the track and is
     * 148/itemCount tall, with a minimum of 4 px. For example, itemCount 10 and itemIndex 3
     * give a 14 px thumb at y + 44. A zero itemCount draws the track only.
     */
    public static void paintScrollBar(Graphics g, int x, int y, int height, int itemCount, int itemIndex) {
        g.setColor(154, 133, 55);
        g.fillRect(x, y, 4, 148);
        g.setColor(109, 66, 32);
        g.drawRect(x, y, 3, 147);
        
        // A zero itemCount would divide by zero, so no thumb is drawn. The offset multiplies
        // before dividing to keep precision: index 3 of 10 gives 444 / 10 = 44, whereas 3 / 10 *
        // 148 would give 0.
        if (itemCount != 0) {
            // More than 37 items make 148 / itemCount fall below 4; for example, 40 items give 3,
            // so a fixed 4 px thumb is drawn instead.
            if (148 / itemCount < 4) {
                g.setColor(16777215);
                g.fillRect(x, y + itemIndex * 148 / itemCount, 4, 4);
                g.setColor(109, 66, 32);
                g.drawRect(x, y + itemIndex * 148 / itemCount, 3, 4);
            } else {
                g.setColor(16777215);
                g.fillRect(x, y + itemIndex * 148 / itemCount, 4, 148 / itemCount);
                g.setColor(109, 66, 32);
                g.drawRect(x, y + itemIndex * 148 / itemCount, 3, 148 / itemCount);
            }
        }
    }
    
    /**
     * A null slotSummary draws the empty-slot image centred on the screen. Otherwise the entries
     * are [1] the year shown first in the digit row, [2] the month and [3] the day as two-digit
     * padded fields each after a separator glyph, [4] the stage, and [5] the money amount.
     */
    public static void paintSaveSlot(Graphics g, int x, int y, int[] slotSummary) {
        // The empty-slot image is centred on the screen and top-anchored 10 px below y; x is not
        // used for an empty slot.
        if (slotSummary == null) {
            g.drawImage(saveIcons[2], 160, y + 10, 17);
        } else {
            // Loaded here as well, so the money row still draws if loadResources has not run.
            if (moneyIcon == null) {
                moneyIcon = ImageLoader.createImage("/restmenu/money.png");
            }
            
            // Date parts are placed at multiples of the width of blueDigits[0], so the layout
            // holds only if these glyphs all share that width. The separators use image 13 with a
            // top-left anchor.
            GameUtil.drawNumber(g, blueDigits, slotSummary[1], x, y, true);
            g.drawImage(blueDigits[13], x + (blueDigits[0].getWidth() << 2), y, 20);
            GameUtil.drawPaddedNumber(g, blueDigits, slotSummary[2], 2, x + blueDigits[0].getWidth() * 6, y);
            g.drawImage(blueDigits[13], x + blueDigits[0].getWidth() * 7, y, 20);
            GameUtil.drawPaddedNumber(g, blueDigits, slotSummary[3], 2, x + blueDigits[0].getWidth() * 9, y);
            
            // Stage-name images are cached per stage on first use. The cache has 11 entries, so the stage
            // must be 0-10.
            if (stageNameImages[slotSummary[4]] == null) {
                stageNameImages[slotSummary[4]] = ImageLoader.createImage(
                        new StringBuffer().append("/img/m2_").append(
                        slotSummary[4]).append(".png").toString());
            }
            
            // The stage name goes 12 px below the date row, and the money icon and amount 26 px
            // below it, with the amount 16 px right of the icon.
            g.drawImage(stageNameImages[slotSummary[4]], x, y + 10 + 2, 20);
            g.drawImage(moneyIcon, x, y + 10 + 16, 20);
            GameUtil.drawNumber(g, blueDigits, slotSummary[5], x + 16, y + 10 + 16, true);
        }
    }
    
    /**
     * Fills the rectangle with tile 8 every 20 px and places edge pieces every 10 px. Each loop
     * runs one extra step so a partial tile still covers the far side, and the clip trims the
     * overflow; for example, width 50 gives 3 columns covering 60 px. The corners are drawn after
     * the clip is reset, anchored so each sits inside its own corner. The clip is left at the full
     * 320 x 240 screen on return.
     */
    public static void paintFrame(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        
        int row;
        
        for (row = 0; row < height / 20 + 1; ++row) {
            for (int col = 0; col < width / 20 + 1; ++col) {
                g.drawImage(frameImages[8], x + col * 20, y + row * 20, 20);
            }
        }
        
        for (row = 0; row < width / 10 + 1; ++row) {
            g.drawImage(frameImages[4], x + row * 10, y, 20);
            // The bottom-left anchor at y + height keeps the bottom edge inside the rectangle, as
            // the top-right anchor at x + width does for the right edge.
            g.drawImage(frameImages[5], x + row * 10, y + height, 36);
        }
        
        for (row = 0; row < height / 10 + 1; ++row) {
            g.drawImage(frameImages[6], x, y + row * 10, 20);
            g.drawImage(frameImages[7], x + width, y + row * 10, 24);
        }
        
        g.setClip(0, 0, 320, 240);
        g.drawImage(frameImages[0], x, y, 20);
        g.drawImage(frameImages[1], x + width, y, 24);
        g.drawImage(frameImages[2], x, y + height, 36);
        g.drawImage(frameImages[3], x + width, y + height, 40);
    }
    
    /**
     * Centres the up and down arrows height / 2 above and below (x, y).
     */
    public static void paintVerticalArrows(Graphics g, int x, int y, int height) {
        // Both arrows shake in opposite directions using a 6-step offset cycle. The step is chosen
        // by GameHelp.frameCounter modulo 6.
        g.drawImage(arrowImages[2], x, y - height / 2 + shakeOffsets[GameHelp.frameCounter % shakeOffsets.length], 3);
        g.drawImage(arrowImages[3], x, y + height / 2 - shakeOffsets[GameHelp.frameCounter % shakeOffsets.length], 3);
    }
    
    /**
     * Same shake as the vertical pair. For example, frameCounter 7 picks index 1, which is -2, so
     * the left arrow sits at x - width / 2 - 2 and the right one at x + width / 2 + 2.
     */
    public static void paintHorizontalArrows(Graphics g, int x, int y, int width) {
        g.drawImage(arrowImages[0], x - width / 2 + shakeOffsets[GameHelp.frameCounter % shakeOffsets.length], y, 3);
        g.drawImage(arrowImages[1], x + width / 2 - shakeOffsets[GameHelp.frameCounter % shakeOffsets.length], y, 3);
    }
}

/*
 * Runs the story screens, chosen by negative state codes. In -1 an illustration and scrolling
 * narration lead to a chapter title that fades in. In -2 a six-image slideshow is stepped through
 * by key presses. In -3 text boxes scroll one after another. In -10 a notice returns to the title
 * after a delay. In -11 an end card is shown. `setState` loads resources and zeroes `step` and
 * `frameCounter`, and from then on both `handleKey` and `paint` advance `step`. Because `paint`
 * checks when `ScrollText` finishes and times the title, progress depends on `paint` running every
 * frame. State -1 leaves through `LoadingScreen.enter(2, 27)` and state -10 through
 * `LoadingScreen.enter(1, -1)`.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public final class StoryScreen {

    /** 当前场景状态 */
    private static int currentState = -1;

    private Image cursorImage;

    private Image[] cgImages;

    /** 动画步骤计数器 */
    private int step = 0;

    /** 帧计数器 */
    private int frameCounter = 0;

    private ScreenFx transition;

    /** 开场插图 */
    private Image chapterImage;

    /** 开头叙述段落 */
    private String[] storyLines = {
            "秦始皇百年之后，秦二世继位。赋敛益重，戍徭无已，用法更为苛深，致使天下困疲不堪，人民陷于深重的苦难之中。&&" +
                    "终于，在秦二世元年七月，陈胜自立为将军，以吴广为都尉，以秦始皇长子扶苏与楚将项燕的名义号召群众起义。&&" +
                    "起义军迅速攻占蕲县，接着向关中挺进……&&"};

    /** 结尾公告 */
    private String endNotice = "体验结束。请购买正版游玩全内容！";

    /** 换行后的文字行 */
    private String[] wrappedLines;

    /** 结束前延时计数 */
    private int endDelay = 0;

    /** 开场叙述分行文本 */
    private String[] textLines;

    /** 亮度 */
    private int textBrightness;

    /** 文字中心 X 坐标 */
    private int textX;

    /** 基准 Y 坐标 */
    private int textY;

    /** 设置剧情文字框 */
    private static void setTextBox(String text) {

        // The box is 256 by 176 px at (32, 32), so it spans x 32 to 288 and y 32 to 208.
        int boxWidth = 256;

        int boxHeight = 176;

        ScrollText.instance.setup(GameHelp.font, text, 32, 32, boxWidth, boxHeight);

    }

    /** 设置画面显示类型 */
    public final void setState(int state) {
        currentState = state;
        if (cursorImage == null) {

            // The cursor image is loaded once and kept across `setState` calls until `release`.
            cursorImage = ImageLoader.createImage("/cg_res/next.png");

        }
        if (transition == null) {
            transition = new ScreenFx();
        }
        // Static reset of the shared screen effect, done on every state change.
        ScreenFx.reset();
        switch (state) {
            case -1:
                step = 0;
                frameCounter = 0;
                chapterImage = ImageLoader
                        .createImage(new StringBuffer("/cg_res/chatu").append(0).append(".png").toString());
                // The narration scrolls in a 300 by 90 px area at (10, 130), below the
                // illustration.
                ScrollText.instance.setup(GameHelp.font, storyLines[0], 10, 130, 300, 90);
                break;
            case -2:
                step = 0;
                frameCounter = 0;
                // Loads six slideshow images, `cg1_0` through `cg1_5`.
                cgImages = new Image[6];
                for (int i = 0; i < cgImages.length; i++) {
                    cgImages[i] = ImageLoader.createImage(new StringBuffer("/cg/cg1_").append(i).append(".png").toString());
                }
                break;
            case -3:
                step = 0;
                frameCounter = 0;
                setTextBox(storyLines[3]);
                break;
            case -10:
                // Counted down in `update`, so the notice stays for 200 update calls.
                endDelay = 200;
                wrappedLines = null;
                wrappedLines = GameUtil.wrapText(GameHelp.font, endNotice, '&', 300);
        }
    }

    /** 释放资源 */
    public final void release() {
        cursorImage = null;
        cgImages = null;
    }

    /** 处理按键输入 */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            // Key code -7 is the only key handled; every other key is ignored.
            case -7:
                switch (currentState) {
                    case -1:
                        // In step 0 the key skips the narration to the chapter title. In step 1
                        // the key is ignored and the title ends on its own timer in `paint`.
                        if (step == 0) {
                            advance();
                            return;
                        }
                        return;
                    case -2:
                        // Step 0 ignores the key. From step 1 each press adds one, up to 7, and
                        // the moves into 2, 4 and 6 also zero `frameCounter`.
                        switch (step) {
                            case 0:
                                return;
                            case 1:
                                step = 2;
                                frameCounter = 0;
                                return;
                            case 2:
                                step = 3;
                                return;
                            case 3:
                                step = 4;
                                frameCounter = 0;
                                return;
                            case 4:
                                step = 5;
                                return;
                            case 5:
                                step = 6;
                                frameCounter = 0;
                                return;
                            case 6:
                                step = 7;
                                return;
                            default:
                                return;
                        }
                    case -3:
                        showNextPanel();
                        return;
                    case -10:
                        return;
                    case -11:
                        return;
                    default:
                        return;
                }
        }
    }

    /** 绘制场景画面 */
    public final void paint(Graphics g) {
        g.setColor(0xffffff);

        switch (currentState) {
            case -1:
                switch (step) {
                    case 0:
                        // Anchor 17 is `TOP|HCENTER`, which centres the illustration on x 160.
                        g.drawImage(chapterImage, 160, 0, 17);
                        ScrollText.instance.paint(g);
                        // Same move as `advance` from step 0, but `frameCounter` is not zeroed
                        // here. In this path it is still 0 from `setState`.
                        if (ScrollText.instance.isFinished()) {
                            step = 1;
                            layoutText("第一章 沛公起义");
                        }
                        break;
                    case 1:
                        // Brightness starts at 60 from `layoutText` and rises 5 per paint up to
                        // 240, which takes 36 paints. The non-zero check skips drawing before any
                        // layout.
                        if (textBrightness != 0) {
                            g.setColor(textBrightness, textBrightness, textBrightness);
                            g.setFont(GameHelp.font);
                            for (int i = 0; i < textLines.length; i++) {
                                g.drawString(textLines[i], textX, textY + i * (GameHelp.fontHeight + 1), 17);
                            }
                            textBrightness += 5;
                            if (textBrightness >= 240) {
                                textBrightness = 240;
                            }
                        }
                        frameCounter++;
                        // After 51 paints in step 1, `advance` runs its step-1 case and starts the
                        // battle load. `step` is set to 2 again afterwards.
                        if (frameCounter > 50) {
                            advance();
                            step = 2;
                        }
                        break;
                }
                break;
            case -3:
                switch (step) {
                    case 0:
                        ScrollText.instance.paint(g);
                        if (ScrollText.instance.isFinished()) {
                            // When the first box finishes scrolling, the next box is set up and
                            // step 1 waits for it.
                            setTextBox(storyLines[4]);
                            step = 1;
                        }
                        break;
                    case 1:
                        ScrollText.instance.paint(g);
                        if (ScrollText.instance.isFinished()) {
                            showNextPanel();
                            step = 2;
                        }
                        break;
                }
                break;
            case -10:
                // Guards paints that come before `setState(-10)` has wrapped the notice.
                if (wrappedLines == null) {
                    return;
                }
                for (int i = 0; i < wrappedLines.length; i++) {
                    // Lines are centred on x 160 from y 120, spaced by the font height plus 2 px.
                    g.drawString(wrappedLines[i], 160, 120 + i * (GameHelp.fontHeight + 2), 17);
                }
                break;
            case -11:
                g.drawString("全剧终", 160, 120, 17);
                break;
        }

        switch (currentState) {
            case -1:
            case -3:
                // The cursor blinks, visible for 20 of every 40 global frames. Anchor 40 is
                // `BOTTOM|RIGHT`, which pins it to (316, 236). In -1 and -3 it shows only in step
                // 0.
                if (GameHelp.frameCounter % 40 < 20 && step == 0) {
                    g.drawImage(cursorImage, 316, 236, 40);
                }
                break;
            case -2:
                switch (step) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // In the slideshow the cursor shows in steps 1 to 6 and is hidden in steps
                        // 0 and 7.
                        if (GameHelp.frameCounter % 40 < 20) {
                            g.drawImage(cursorImage, 316, 236, 40);
                            break;
                        }
                        break;
                }
                break;
            case -11:
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
        }
    }

    /** 开场叙述文字居中排版 */
    private void layoutText(String text) {
        // Splits the text at `&` and wraps it to 284 px.
        textLines = GameUtil.wrapText(GameHelp.font, text, '&', 284);

        // A non-zero start is needed so `paint` draws the title and begins the fade.
        textBrightness = 60;

        textX = 160;

        // Centres the block vertically in 240 px. For example, one line with a 16 px font gives
        // (240 - 17) / 2 = 111.
        textY = (240 - textLines.length * (GameHelp.fontHeight + 1)) / 2;
    }

    /** 每帧更新：结尾公告倒计时结束后进入加载 */
    public final void update() {
        switch (currentState) {
            case -1:
                if (!ScreenFx.isTransitioning()) {
                    return;
                }
                return;
            case -2:
                if (!ScreenFx.isTransitioning()) {
                    return;
                }
                return;
            case -10:
                // From 200, the 200th call reaches 0 and returns to the title menu with no
                // substate. After that `endDelay` stays 0 and nothing more happens.
                if (endDelay > 0) {
                    endDelay--;
                    if (endDelay == 0) {
                        LoadingScreen.enter(1, -1);
                        return;
                    }
                    return;
                }
                return;
            case -11:
                return;
        }
    }

    /** 前进到下一剧情 */
    private void advance() {
        switch (step) {
            case 0:
                // Zeroing `frameCounter` restarts the 50-frame title wait in `paint`.
                step = 1;
                layoutText("第一章 沛公起义");
                frameCounter = 0;
                return;
            case 1:
                step = 2;
                // Leaves the story by loading state 2 with argument 27.
                LoadingScreen.enter(2, 27);
                return;
            default:
                return;
        }
    }

    /** 显示下一段文字或进入下一阶段 */
    private void showNextPanel() {
        switch (step) {
            // Step 0 loads the next text box. Step 1 only marks the sequence done, and later calls
            // do nothing.
            case 0:
                step = 1;
                setTextBox(storyLines[4]);
                return;
            case 1:
                step = 2;
                return;
            default:
                return;
        }
    }

}

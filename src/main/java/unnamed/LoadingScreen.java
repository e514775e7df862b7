/*
 * Shows an animated loading screen while the game canvas switches from one scene to another.
 * `enter` stores the target scene and its argument, releases the music, puts `GameCanvas.scene` at
 * -1 and resets a 100-frame countdown. `update` counts that down once per call. At 30 it closes
 * the previous scene if it differs from the target, opens the target, records it as the previous
 * scene and picks a music track. At 0 it hands the canvas to the target and starts the music.
 * `loadFrames` and `enter` must both run before `paint`, which needs `loadingFrames` and
 * `npcSprite`. All state except `barX` and `battleCount` is static, so every instance shares it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameCanvas;
import main.MyMid;

/** 加载画面控制器 */
public final class LoadingScreen {

    /** 目标状态和参数 */
    private static int targetState;
    private static int targetArg;

    /** 加载帧计数器 */
    private static int countdown = 0;

    /** 上一个场景状态 */
    private static int lastState;

    private static byte busy = 0;

    /** "载入中..." 字符 */
    private static String[] loadingChars = {"载", "入", "中", ".", ".", "."};

    /** 加载动画帧 */
    private static Image[] loadingFrames;

    /** 当前帧索引 */
    private static int frameIndex = 0;

    /** NPC 精灵 */
    public static Sprite npcSprite;

    /** 字符横坐标偏移 */
    private int barX;

    private int battleCount = 0;

    public LoadingScreen() {
        busy = 0;
    }

    /** 加载动画帧 */
    public static void loadFrames() {
        // Starting from 0 means the first switch treats the splash as the scene being left, so
        // `hideSplash` runs unless the target is also 0.
        lastState = 0;
        countdown = 100;
        if (loadingFrames == null) {
            loadingFrames = new Image[6];
            for (int i = 0; i < 6; i++) {
                // Indices 4 and 5 reuse `im_3.png`, so all six positions that `paint` walks
                // through have an image.
                if (i > 3) {
                    loadingFrames[i] = ImageLoader.createImage("/nowload/im_3.png");
                } else {
                    loadingFrames[i] = ImageLoader.createImage(
                            new StringBuffer("/nowload/im_").append(i).append(".png").toString());
                }
            }
        }
    }

    /** 进入加载场景并切换到目标状态 */
    public static void enter(int targetState, int targetArg) {
        MusicPlayer.instance.release();
        LoadingScreen.targetState = targetState;
        LoadingScreen.targetArg = targetArg;

        // `scene` stays -1 until the countdown in `update` reaches 0 and assigns `targetState`.
        GameCanvas.scene = -1;
        countdown = 100;
        frameIndex = 0;
        if (npcSprite == null) {
            npcSprite = new Sprite("/npc/n_20.sprite", "/npc/n_20.png");
        }
        // Rewinds the sprite on every entry so each loading run shows the same animation.
        npcSprite.setFrame(1);
    }

    /** 绘制加载动画 */
    public final void paint(Graphics g) {
        // The highlight moves one character every third global frame and wraps after index 5, so
        // it cycles through the six positions.
        if (GameHelp.frameCounter % 3 == 0) {
            frameIndex++;
            if (frameIndex > loadingChars.length - 1) {
                frameIndex = 0;
            }
        }

        // `barX` accumulates: 18 px for each of the first four characters and 8 px for the dots.
        // This puts the x positions at 205, 223, 241, 259, 267 and 275.
        barX = 0;
        g.setColor(0xffffff);
        for (int i = 0; i < loadingChars.length; i++) {
            if (i < 4) {
                barX += 18;
            } else {
                barX += 8;
            }
            if (i == frameIndex) {
                // Anchor 36 is `BOTTOM|LEFT`. The highlighted frame sits 3 px higher (235 instead
                // of 238) than the rest.
                g.drawImage(loadingFrames[i], 212 + barX - 25, 235, 36);
            } else {
                g.drawImage(loadingFrames[i], 212 + barX - 25, 238, 36);
            }
        }

        npcSprite.paint(g, 300, 228);
        npcSprite.nextFrame();
    }

    /** 每帧倒计时并在 30 帧时切换状态 */
    public final void update() {
        // The countdown stops at -1. Once it has reached 0, the `else` branch runs on every later
        // call. From 100, the switch happens on the 70th call and the handover on the 100th.
        if (countdown >= 0) {
            countdown--;
        }
        if (countdown == 30) {
            if (lastState != targetState) {
                // State 3 has no close or open case here and only affects the music choice.
                switch (lastState) {
                    case 0:
                        MyMid.instance.canvas.hideSplash();
                        break;
                    case 1:
                        MyMid.instance.canvas.closeTitleMenu();
                        break;
                    case 2:
                        MyMid.instance.canvas.closeBattle();
                        break;
                    case 4:
                        MyMid.instance.canvas.closePrologue();
                        break;
                    case 5:
                        MyMid.instance.canvas.closeCamp();
                        break;
                }
            }

            switch (targetState) {
                case 0:
                    MyMid.instance.canvas.showSplash();
                    break;
                case 1:
                    MyMid.instance.canvas.openTitleMenu();
                    // -1 means no title-menu substate is requested.
                    if (targetArg != -1) {
                        MyMid.instance.canvas.titleMenu.setState(targetArg);
                        break;
                    }
                    break;
                case 2:
                    MyMid.instance.canvas.openBattle(targetArg);
                    break;
                case 4:
                    MyMid.instance.canvas.openPrologue(targetArg);
                    break;
                case 5:
                    // A positive argument opens the camp with it; 0 or less uses the no-argument
                    // form.
                    if (targetArg > 0) {
                        MyMid.instance.canvas.openCamp(targetArg);
                        break;
                    }
                    MyMid.instance.canvas.openCamp();
                    break;
            }

            if (lastState != targetState) {
                lastState = targetState;
            }

            switch (targetState) {
                case 1:
                    MusicPlayer.instance.playTrack(4);
                    break;
                case 2:
                case 3:
                    // `battleCount` is per instance. The first battle plays track 1, the second
                    // track 2 and the third track 0, then the cycle repeats.
                    battleCount++;
                    switch (battleCount % 3) {
                        case 0:
                            MusicPlayer.instance.playTrack(0);
                            // Each case clears `busy` itself because `return` skips the shared
                            // reset below.
                            busy = 0;
                            return;
                        case 1:
                            MusicPlayer.instance.playTrack(1);
                            busy = 0;
                            return;
                        case 2:
                            MusicPlayer.instance.playTrack(2);
                            busy = 0;
                            return;
                        default:
                            busy = 0;
                            return;
                    }
                case 4:
                    MusicPlayer.instance.playTrack(3);
                    break;
                // Falls out of the switch into the shared `busy` reset.
                case 5:
                    MusicPlayer.instance.playTrack(3);

            }
            busy = 0;
        } else if (countdown <= 0) {

            // Handing over the scene and starting the music happen only after the countdown, once
            // the target scene was opened at 30.
            GameCanvas.scene = targetState;

            MusicPlayer.instance.start();
        }
    }
}

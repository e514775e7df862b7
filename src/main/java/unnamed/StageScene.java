package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MyMid;

public final class StageScene implements GridCallback {
    public static byte state;
    public static StageScene instance;

    public MapScene hud;
    private SceneRenderer resources;
    private GuideScreen effects;

    public static int stepCode;
    private static int counter;

    private Sprite cursorSprite;

    static {
        state = 0;
        stepCode = -1000;
        counter = 0;
    }

    public StageScene() {
        instance = this;
    }

    /**
     * Sets up a stage for the given level and resets state to 0. Levels 21-25 instead enter state
     * 7 with stepCode set to level 21 -> 100, 22 -> 200 and so on, and update() then drives that
     * guide sequence one step per tick.
     */
    public final void enter(int level) {
        state = 0;
        // Levels 21-25 run a scripted guide sequence
        if (level > 20 && level < 26) {
            state = 7;
            // The pointer sprite is loaded once and kept on this instance, because leave() does
            // not release it.
            if (cursorSprite == null) {
                cursorSprite = new Sprite("/ui/jt_dh.sprite", "/ui/jt_dh.png");
            }
            switch (level) {
                case 21:
                    stepCode = 100;
                    break;
                case 22:
                    stepCode = 200;
                    break;
                case 23:
                    stepCode = 300;
                    break;
                case 24:
                    stepCode = 400;
                    break;
                case 25:
                    stepCode = 500;
                    break;
            }
        }
        int i = 0;
        // Rebuilds the four active lists from the saved lists, so changes made during a stage are
        // dropped each time a stage is entered. The saved Vectors share their elements with the
        // active ones but are never changed here.
        MyMid.instance.canvas.inventory.items.removeAllElements();
        MyMid.instance.canvas.inventory.equips.removeAllElements();
        MyMid.instance.canvas.inventory.potions.removeAllElements();
        MyMid.instance.canvas.inventory.quickItems.removeAllElements();
        // Gold is copied from ItemBag in the same step, so it resets together with the lists.
        Inventory.gold = ItemBag.gold;

        for (i = 0; i < MyMid.instance.canvas.itemBag.parts.size(); ++i) {
            MyMid.instance.canvas.inventory.items.addElement(MyMid.instance.canvas.itemBag.parts.elementAt(i));
        }

        int index;
        for (index = 0; index < MyMid.instance.canvas.itemBag.tools.size(); ++index) {
            MyMid.instance.canvas.inventory.equips.addElement(MyMid.instance.canvas.itemBag.tools.elementAt(index));
        }

        for (index = 0; index < MyMid.instance.canvas.itemBag.gems.size(); ++index) {
            MyMid.instance.canvas.inventory.potions.addElement(MyMid.instance.canvas.itemBag.gems.elementAt(index));
        }

        for (index = 0; index < MyMid.instance.canvas.itemBag.goods.size(); ++index) {
            MyMid.instance.canvas.inventory.quickItems.addElement(MyMid.instance.canvas.itemBag.goods.elementAt(index));
        }

        if (hud == null) {
            hud = new MapScene();
        }
        // hud is created lazily because leave() sets it to null. The listener must be set again
        // after every loadLevel, so that script commands reach visit().
        hud.loadLevel(level);
        hud.scriptRunner.setListener(this);

        if (resources == null) {
            resources = new SceneRenderer();
        }

        // cursorImages is replaced by a fresh array on every entry. The other image arrays are
        // created only once, with tileImages acting as the marker for all of them.
        SceneRenderer.cursorImages = new Image[35];
        if (SceneRenderer.tileImages == null) {
            SceneRenderer.buttonImages = new Image[11];
            SceneRenderer.iconImages = new Image[11];
            SceneRenderer.panelImages = new Image[6];
            SceneRenderer.markerImages = new Image[6];
            SceneRenderer.effectImages = new Image[16];
            SceneRenderer.ribbonImages = new Image[16];
            SceneRenderer.tileImages = new Image[8];
            SceneRenderer.frameImages = new Image[8];
        }

        if (SceneRenderer.sprites == null) {
            SceneRenderer.sprites = new Sprite("/ui/xuankuang.sprite", "/ui/xuankuang.png");
        }
        if (SceneRenderer.portrait == null) {
            SceneRenderer.portrait = ImageLoader.createImage("/ware/iconKuang.png");
        }

        if (SceneRenderer.menuImage == null) {
            SceneRenderer.menuImage = ImageLoader.createImage("/ware/nothing.png");
        }
        // logo is loaded only together with overlay, so logo is assumed non-null whenever overlay
        // is.
        if (SceneRenderer.overlay == null) {
            SceneRenderer.overlay = ImageLoader.createImage("/restmenu/jinqian.png");
            SceneRenderer.logo = ImageLoader.createImage("/restmenu/jqname.png");
        }

        // shadowImages and borderImages always have the same length (3), so one loop fills both,
        // loading "/ui/tiao_0..2.png" and "/ui/tiao_K_0..2.png".
        if (SceneRenderer.shadowImages == null) {
            SceneRenderer.shadowImages = new Image[3];
            SceneRenderer.borderImages = new Image[3];

            for (index = 0; index < SceneRenderer.shadowImages.length; ++index) {
                SceneRenderer.shadowImages[index] = ImageLoader.createImage("/ui/tiao_" + index + ".png");
                SceneRenderer.borderImages[index] = ImageLoader.createImage("/ui/tiao_K_" + index + ".png");
            }
        }

        index = level;
        if (SceneRenderer.bottomBar == null) {
            SceneRenderer.bottomBar = ImageLoader.createImage("/ui/mini_map.png");
        }

        if (SceneRenderer.leftFrame == null) {
            SceneRenderer.leftFrame = ImageLoader.createImage("/ui/ui_bottom.png");
            SceneRenderer.topBar = ImageLoader.createImage("/ui/ui_top.png");
        }
        if (SceneRenderer.rightFrame == null) {
            SceneRenderer.rightFrame = ImageLoader.createImage("/ui/name_myArmy.png");
        }

        // Levels 0-3 use name_army_1 and every other level uses name_army_0. Unlike the images
        // above, this one is reloaded on every entry.
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
                SceneRenderer.sideLeft = ImageLoader.createImage("/ui/name_army_1.png");
                break;
            default:
                SceneRenderer.sideLeft = ImageLoader.createImage("/ui/name_army_0.png");
        }

        // Levels 0-20 load "/img/m2_<level>.png", for example level 7 -> m2_7.png. Levels 21-26
        // share xlz.png. Any other level leaves sideRight null, so its painter has to allow for
        // null.
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                SceneRenderer.sideRight = ImageLoader.createImage("/img/m2_" + index + ".png");
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                SceneRenderer.sideRight = ImageLoader.createImage("/img/xlz.png");
                break;
            default:
                SceneRenderer.sideRight = null;
        }

        if (effects == null) {
            effects = new GuideScreen();
        }

        effects.loadImages();
        // Starts a transition with value -2 after all the loading is done.
        ScreenFx.setTransition(-2);
    }

    /**
     * Releases and drops hud and effects so the next enter() builds them again. The cursor sprite
     * and the static SceneRenderer images are kept.
     */
    public final void leave() {
        if (hud != null) {
            hud.release();
        }
        hud = null;
        if (effects != null) {
            effects.releaseImages();
        }
        effects = null;
    }

    /**
     * Sends a key press to whatever owns the current state. States 4 and 5 ignore input. State 0
     * ignores keys entirely while a ScriptPlayer script is running.
     */
    public final void onKeyPressed(int key) {
        switch (state) {
            case 0:
                if (ScriptPlayer.isStarted()) {
                    return;
                }

                // Key -7 has no break, so after any state change it falls through and is still
                // passed to hud.onKeyPressed.
                switch (key) {
                    case -7:
                        if (BattleScene.isIdle()) {
                            // Switching to state 1 sends later key presses to effects.handleKey
                            // and makes paint draw the effects panel at x + 160. The -7 key itself
                            // still reaches hud through the fall-through below.
                            state = 1;
                            effects.setChapterData(hud.sceneManager.countLivingEnemies(), hud.sceneManager.countLivingFriends(), hud.sceneManager.sumEnemyHp(), instance.hud.sceneManager.sumFriendHp(), hud.sceneManager.countAllEnemies(), hud.sceneManager.countAllFriends());
                        }
                    default:
                        hud.onKeyPressed(key);
                }
                return;
            case 1:
                effects.handleKey(key);
                return;
            case 2:
                hud.onKeyPressed(key);
                return;
            case 3:
                hud.onKeyPressed(key);
                MyMid.instance.canvas.interlude.onKey(key);
                return;
            case 4:
            case 5:
                break;
            case 6:
                NpcManager.hero.animator.handleKey(key);
                return;
            case 7:
                // Step 209 waits for a key. Keys -6, -5 and 103 move on to step 210 and start
                // controller script 7. Any other key goes back to step 208 and replays script 6,
                // which returns to 209 when it finishes.
                if (stepCode == 209) {
                    switch (key) {
                        case -6:
                        case -5:
                        case 103:
                            hud.onKeyPressed(key);
                            stepCode = 210;
                            hud.controller.startDialog(7);
                            state = 7;
                            return;
                        default:
                            stepCode = 208;
                            hud.controller.startDialog(6);
                            state = 7;
                    }
                } else {
                    hud.onKeyPressed(key);
                }
        }

    }

    /**
     * Sends a key release according to state, using the same state meanings as onKeyPressed.
     */
    public final void onKeyReleased(int key) {
        switch (state) {
            case 0:
                hud.onKeyReleased(key);
                break;
            case 1:
                effects.resetScroll();
                break;
            case 2:
                break;
            case 3:
                // State 3 calls DialogUi.tick and then falls through into case 7, so hud also
                // gets the release. States 4 to 6 do nothing.
                DialogUi.tick(key);
                // falls through
            case 7:
                hud.onKeyReleased(key);
            case 4:
            case 5:
            case 6:
                break;
            default:
        }

    }

    public static void reset() {
        state = 0;
    }

    /**
     * Draws the scene for the current state. State 7 also draws the guide highlight and pointer
     * for the current stepCode. States 1-3 and 5-6 skip resources.paint.
     */
    public final void paint(Graphics g, int x, int y) {
        switch (state) {
            case 0:
                hud.render(g, x, y);
                resources.paint(g, x, y);
                break;
            case 1:
                hud.render(g, x, y);
                effects.paint(g, x + 160, y);
                break;
            case 2:
            case 3:
                hud.render(g, x, y);
                break;
            case 5:
            case 6:
                hud.render(g, x, y);
                break;
            case 7:
                hud.render(g, x, y);
                resources.paint(g, x, y);
                int drawY = y;
                int drawX = x;
                Graphics target = g;
                StageScene self = this;
                switch (stepCode) {
                    case 103:
                        target.setColor(16777215);
                        // Blinks the highlight: the box is filled only while fontSizeB % 10 is
                        // 0-4, so it shows for 5 values of that counter and hides for the next 5.
                        if (GameHelp.fontSizeB % 10 < 5) {
                            target.fillRect(drawX, drawY, 55, 55);
                        }

                        self.cursorSprite.paint(target, drawX + 27, drawY + 60);
                        self.cursorSprite.nextFrame();
                        break;
                    case 106:
                        target.setColor(16777215);
                        if (GameHelp.fontSizeB % 10 < 5) {
                            // Highlight boxes use a fixed 320x240 screen layout measured from the
                            // right and bottom edges. For example, 320 - 72 puts this box at x +
                            // 248.
                            target.fillRect(drawX + 320 - 72, drawY + 30 - 11, 50, 13);
                        }

                        self.cursorSprite.paint(target, drawX + 320 - 58, drawY + 55 - 11);
                        self.cursorSprite.nextFrame();
                        break;
                    case 109:
                        target.setColor(16777215);
                        if (GameHelp.fontSizeB % 10 < 5) {
                            target.fillRect(drawX, drawY + 240 - 50, 320, 50);
                        }

                        self.cursorSprite.paint(target, drawX + 10 - 3, drawY + 240 - 30);
                        // Step 109 draws the pointer at four places around the bottom 50-pixel
                        // strip: both corners and 40 pixels on each side of the center.
                        self.cursorSprite.paint(target, drawX + 320 - 10 + 3, drawY + 240 - 30);
                        self.cursorSprite.paint(target, drawX + 160 - 40, drawY + 240 - 40);
                        self.cursorSprite.paint(target, drawX + 160 + 40, drawY + 240 - 40);
                        self.cursorSprite.nextFrame();
                        break;
                    case 112:
                        target.setColor(16777215);
                        if (GameHelp.fontSizeB % 10 < 5) {
                            target.fillRect(drawX + 320 - 88, drawY + 3, 88, 15);
                        }

                        self.cursorSprite.paint(target, drawX + 320 - 52, drawY + 40);
                        self.cursorSprite.nextFrame();
                        break;
                    case 118:
                        self.effects.paint(target, drawX + 160, drawY + 20);
                        break;
                    case 205:
                        // Map-anchored steps lock the pointer on frame 1 before drawing, because
                        // the timed steps before them may have left it on frame 0.
                        if (self.cursorSprite.getFrame() != 1) {
                            self.cursorSprite.setFrame(1);
                        }

                        // Map-anchored pointer: the scene-space target (210, 270) is shifted into
                        // screen space by the map offset, plus 15. With offset (100, 200) it is
                        // drawn at x + 125, y + 85.
                        self.cursorSprite.paint(target, drawX + 210 - MapScene.mapOffsetX + 15, drawY + 270 - MapScene.mapOffsetY + 15);
                        self.cursorSprite.nextFrame();
                        break;
                    case 304:
                        if (self.cursorSprite.getFrame() != 1) {
                            self.cursorSprite.setFrame(1);
                        }

                        self.cursorSprite.paint(target, drawX + 180 - MapScene.mapOffsetX + 15, drawY + 210 - MapScene.mapOffsetY + 15);
                        self.cursorSprite.nextFrame();
                        break;
                    case 403:
                        if (self.cursorSprite.getFrame() != 1) {
                            self.cursorSprite.setFrame(1);
                        }

                        self.cursorSprite.paint(target, drawX + 120 - MapScene.mapOffsetX + 15, drawY + 270 - MapScene.mapOffsetY + 15);
                        self.cursorSprite.nextFrame();
                        break;
                    case 505:
                        if (self.cursorSprite.getFrame() != 1) {
                            self.cursorSprite.setFrame(1);
                        }

                        self.cursorSprite.paint(target, drawX + 30 - MapScene.mapOffsetX + 15, drawY + 180 - MapScene.mapOffsetY + 15);
                        self.cursorSprite.nextFrame();
                }
            // State 7 has no break, so it falls into the empty case 4 and then reaches the shared
            // drawing below. Every state runs the three calls after the switch.
            case 4:
        }

        // The effect layer is shifted by the map scroll, so effects stay fixed to map positions.
        // The transition and session are drawn last, on top of everything.
        ScreenFx.drawEffect(g, x - MapScene.mapOffsetX, y - MapScene.mapOffsetY);
        ScreenFx.drawTransition(g);
        MyMid.instance.canvas.interlude.paint(g, 0, 0);
    }

    /**
     * Advances one tick. In state 7 it steps the guide: each step starts a controller script and
     * waits for isIdle(), or counts counter down, before moving to the next stepCode.
     */
    public final void update() {
        switch (state) {
            case 0:
                hud.update();
                break;
            case 1:
            case 4:
                break;
            case 2:
                hud.update();
                break;
            case 3:
                hud.update();
                MyMid.instance.canvas.interlude.update();
                break;
            case 5:
                break;
            case 6:
                hud.update();
                break;
            case 7:
                hud.update();
                StageScene self = this;
                switch (stepCode) {
                    case 100:
                        self.hud.controller.startDialog(0);
                        stepCode = 101;
                        state = 7;
                        break;
                    case 101:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 102;
                            self.hud.controller.startDialog(1);
                            state = 7;
                        }
                        break;
                    case 102:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 103;
                            state = 7;
                            // The highlight steps (103, 106, 109, 112) wait 31 ticks, because
                            // counter starts at 30 and the step only moves on once it drops below
                            // 0.
                            counter = 30;
                            self.cursorSprite.setFrame(0);
                        }
                        break;
                    case 103:
                        --counter;
                        if (counter < 0) {
                            stepCode = 104;
                            self.hud.controller.startDialog(2);
                            state = 7;
                        }
                        break;
                    case 104:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 105;
                            self.hud.controller.startDialog(3);
                            state = 7;
                        }
                        break;
                    case 105:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 106;
                            state = 7;
                            self.cursorSprite.setFrame(0);
                            counter = 30;
                        }
                        break;
                    case 106:
                        --counter;
                        if (counter < 0) {
                            stepCode = 107;
                            self.hud.controller.startDialog(4);
                            state = 7;
                        }
                        break;
                    case 107:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 108;
                            self.hud.controller.startDialog(5);
                            state = 7;
                        }
                        break;
                    case 108:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 109;
                            state = 7;
                            counter = 30;
                            self.cursorSprite.setFrame(1);
                        }
                        break;
                    case 109:
                        --counter;
                        if (counter < 0) {
                            stepCode = 110;
                            self.hud.controller.startDialog(6);
                            state = 7;
                        }
                        break;
                    case 110:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 111;
                            self.hud.controller.startDialog(7);
                            state = 7;
                        }
                        break;
                    case 111:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 112;
                            state = 7;
                            self.cursorSprite.setFrame(0);
                            counter = 30;
                        }
                        break;
                    case 112:
                        --counter;
                        if (counter < 0) {
                            stepCode = 113;
                            self.hud.controller.startDialog(8);
                            state = 7;
                        }
                        break;
                    case 113:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 114;
                            self.hud.controller.startDialog(9);
                            state = 7;
                        }
                        break;
                    case 114:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 115;
                            self.hud.controller.startDialog(10);
                            state = 7;
                        }
                        break;
                    case 115:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 116;
                            state = 7;
                            ScreenFx.setTransition(2);
                        }
                        break;
                    case 116:
                        // Moves on only when the transition started in the step before reaches 10.
                        // Then it marks item flag 0 as done, opens flag 1 if it is still -1,
                        // saves, and loads screen (1, 1).
                        if (ScreenFx.getTransition() == 10) {
                            GameStorage.itemFlags[0] = 1;
                            if (GameStorage.itemFlags[1] == -1) {
                                GameStorage.itemFlags[1] = 0;
                            }

                            GameStorage.saveShop();
                            LoadingScreen.enter(1, 1);
                        }
                        break;
                    case 200:
                        self.hud.controller.startDialog(0);
                        stepCode = 201;
                        state = 7;
                        break;
                    case 201:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 202;
                            self.hud.controller.startDialog(1);
                            state = 7;
                        }
                        break;
                    case 202:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 203;
                            self.hud.controller.startDialog(2);
                            state = 7;
                        }
                        break;
                    case 203:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 204;
                            self.hud.controller.startDialog(3);
                            state = 7;
                        }
                        break;
                    case 204:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 205;
                            state = 7;
                        }
                        break;
                    // Wait steps (205, 209, 212, 304, 306, 310, ...) do nothing here. They move on
                    // only when another path, such as a key or a visit() command, changes
                    // stepCode.
                    case 205:
                        break;
                    case 206:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 207;
                            self.hud.controller.startDialog(5);
                            state = 7;
                        }
                        break;
                    case 207:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 208;
                            self.hud.controller.startDialog(6);
                            state = 7;
                        }
                        break;
                    case 208:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 209;
                            state = 7;
                        }
                        break;
                    case 209:
                        break;
                    case 210:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 211;
                            self.hud.controller.startDialog(8);
                            state = 7;
                        }
                        break;
                    case 211:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 212;
                            state = 7;
                        }
                        break;
                    case 212:
                        break;
                    case 213:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 214;
                            self.hud.controller.startDialog(10);
                            state = 7;
                        }
                        break;
                    case 214:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 215;
                            self.hud.controller.startDialog(11);
                            state = 7;
                        }
                        break;
                    case 215:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 216;
                            state = 7;
                            ScreenFx.setTransition(2);
                        }
                        break;
                    case 216:
                        if (ScreenFx.getTransition() == 10) {
                            GameStorage.itemFlags[1] = 1;
                            if (GameStorage.itemFlags[2] == -1) {
                                GameStorage.itemFlags[2] = 0;
                            }

                            GameStorage.saveShop();
                            LoadingScreen.enter(1, 1);
                        }
                        break;
                    case 300:
                        self.hud.controller.startDialog(0);
                        stepCode = 301;
                        state = 7;
                        break;
                    case 301:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 302;
                            self.hud.controller.startDialog(1);
                            state = 7;
                        }
                        break;
                    case 302:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 303;
                            self.hud.controller.startDialog(2);
                            state = 7;
                        }
                        break;
                    case 303:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 304;
                            state = 7;
                        }
                        break;
                    case 304:
                        break;
                    case 305:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 306;
                            state = 7;
                        }
                        break;
                    case 306:
                        break;
                    case 307:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 308;
                            self.hud.controller.startDialog(5);
                            state = 7;
                        }
                        break;
                    case 308:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 309;
                            self.hud.controller.startDialog(6);
                            state = 7;
                        }
                        break;
                    case 309:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 310;
                            state = 7;
                        }
                        break;
                    case 310:
                        break;
                    case 311:
                        // Waits for the hero's attack to finish (attackRange shown again) before
                        // continuing the level-23 guide. Steps 411 and 513 do the same with
                        // hero.attackArea.ready and hero.itemMenu.active.
                        if (NpcManager.hero.attackRange.visible) {
                            stepCode = 312;
                            self.hud.controller.startDialog(7);
                            state = 7;
                        }
                        break;
                    case 312:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 313;
                            self.hud.controller.startDialog(8);
                            state = 7;
                        }
                        break;
                    case 313:
                        if (self.hud.controller.isIdle()) {
                            // Steps 314-316 and 318 are skipped: 313 goes to 317, and 317 goes to
                            // 319.
                            stepCode = 317;
                            self.hud.controller.startDialog(9);
                            state = 7;
                        }
                        break;
                    case 317:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 319;
                            self.hud.controller.startDialog(13);
                            state = 7;
                        }
                        break;
                    case 319:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 320;
                            self.hud.controller.startDialog(15);
                            state = 7;
                        }
                        break;
                    case 320:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 321;
                            self.hud.controller.startDialog(16);
                            state = 7;
                        }
                        break;
                    case 321:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 322;
                            state = 7;
                            ScreenFx.setTransition(2);
                        }
                        break;
                    case 322:
                        if (ScreenFx.getTransition() == 10) {
                            GameStorage.itemFlags[2] = 1;
                            if (GameStorage.itemFlags[3] == -1) {
                                GameStorage.itemFlags[3] = 0;
                            }

                            GameStorage.saveShop();
                            LoadingScreen.enter(1, 1);
                        }
                        break;
                    case 400:
                        self.hud.controller.startDialog(0);
                        stepCode = 401;
                        state = 7;
                        break;
                    case 401:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 402;
                            self.hud.controller.startDialog(1);
                            state = 7;
                        }
                        break;
                    case 402:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 403;
                            state = 7;
                        }
                        break;
                    case 403:
                        break;
                    case 404:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 405;
                            state = 7;
                        }
                        break;
                    case 405:
                        break;
                    case 406:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 407;
                            state = 7;
                        }
                        break;
                    case 407:
                        break;
                    case 408:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 409;
                            self.hud.controller.startDialog(5);
                            state = 7;
                        }
                        break;
                    case 409:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 410;
                            state = 7;
                        }
                        break;
                    case 410:
                        break;
                    case 411:
                        if (NpcManager.hero.attackArea.ready) {
                            stepCode = 412;
                            self.hud.controller.startDialog(6);
                            state = 7;
                        }
                        break;
                    case 412:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 413;
                            self.hud.controller.startDialog(7);
                            state = 7;
                        }
                        break;
                    case 413:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 414;
                            self.hud.controller.startDialog(8);
                            state = 7;
                        }
                        break;
                    case 414:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 415;
                            self.hud.controller.startDialog(9);
                            state = 7;
                        }
                        break;
                    case 415:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 416;
                            self.hud.controller.startDialog(10);
                            state = 7;
                        }
                        break;
                    case 416:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 417;
                            state = 7;
                            ScreenFx.setTransition(2);
                        }
                        break;
                    case 417:
                        if (ScreenFx.getTransition() == 10) {
                            GameStorage.itemFlags[3] = 1;
                            if (GameStorage.itemFlags[4] == -1) {
                                GameStorage.itemFlags[4] = 0;
                            }

                            GameStorage.saveShop();
                            LoadingScreen.enter(1, 1);
                        }
                        break;
                    case 500:
                        self.hud.controller.startDialog(0);
                        stepCode = 501;
                        state = 7;
                        break;
                    case 501:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 502;
                            self.hud.controller.startDialog(1);
                            state = 7;
                        }
                        break;
                    case 502:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 503;
                            self.hud.controller.startDialog(2);
                            state = 7;
                        }
                        break;
                    case 503:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 504;
                            self.hud.controller.startDialog(3);
                            state = 7;
                        }
                        break;
                    case 504:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 505;
                            state = 7;
                        }
                        break;
                    case 505:
                        break;
                    case 506:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 507;
                            state = 7;
                        }
                        break;
                    case 507:
                        break;
                    case 508:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 509;
                            self.hud.controller.startDialog(6);
                            state = 7;
                        }
                        break;
                    case 509:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 510;
                            state = 7;
                        }
                        break;
                    case 510:
                        break;
                    case 511:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 512;
                            state = 7;
                        }
                        break;
                    case 512:
                        break;
                    case 513:
                        if (NpcManager.hero.itemMenu.active) {
                            stepCode = 514;
                            self.hud.controller.startDialog(8);
                            state = 7;
                        }
                        break;
                    case 514:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 515;
                            self.hud.controller.startDialog(9);
                            state = 7;
                        }
                        break;
                    case 515:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 516;
                            self.hud.controller.startDialog(10);
                            state = 7;
                        }
                        break;
                    case 516:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 517;
                            self.hud.controller.startDialog(11);
                            state = 7;
                        }
                        break;
                    case 517:
                        if (self.hud.controller.isIdle()) {
                            stepCode = 518;
                            state = 7;
                            ScreenFx.setTransition(2);
                        }
                        break;
                    case 518:
                        if (ScreenFx.getTransition() == 10) {
                            GameStorage.itemFlags[4] = 1;
                            if (GameStorage.itemFlags[5] == -1) {
                                GameStorage.itemFlags[5] = 0;
                            }

                            GameStorage.saveShop();
                            LoadingScreen.enter(1, 1);
                        }
                    // Step 518 has no break and falls into default, which only breaks, so ending
                    // this case without a break changes nothing.
                    default:
                        break;
                    // Code 2120 is reached only from outside this method, because no step in
                    // update() sets it. It waits until the hero is not moving, then resumes the
                    // level-22 guide at step 213.
                    case 2120:
                        if (!NpcManager.hero.moving) {
                            stepCode = 213;
                            self.hud.controller.startDialog(9);
                            state = 7;
                        }
                }
        }

    }

    /**
     * Sets state 2 (the hud runs with no overlay) unless state is 4, which is never left by this
     * method or by resume().
     */
    public static void pause() {
        switch (state) {
            case 4:
                break;
            default:
                state = 2;
        }
    }

    /**
     * Goes back to normal play in state 0, with the same exception for state 4 as pause().
     */
    public static void resume() {
        switch (state) {
            case 4:
                break;
            default:
                state = 0;
        }

    }

    /**
     * GridCallback entry that script commands reach through hud.scriptRunner. command picks the
     * action, and arg and option are its two parameters. Command numbers not listed here are
     * ignored.
     */
    public final void visit(int command, int arg, int option) {
        switch (command) {
            case 0:
                state = 3;
                break;
            case 1:
                // Command 1 simulates a horizontal key: a positive arg uses -4, otherwise -3.
                // option 0 is release and 1 is press, and any other value does nothing.
                if (arg > 0) {
                    switch (option) {
                        case 0:
                            hud.onKeyReleased(-4);
                            break;
                        case 1:
                            hud.onKeyPressed(-4);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (option) {
                        case 0:
                            hud.onKeyReleased(-3);
                            break;
                        case 1:
                            hud.onKeyPressed(-3);
                            break;
                        default:
                            break;
                    }
                }

                return;
            case 2:
                return;
            case 3:
                return;
            case 4:
                break;
            case 5:
                break;
            case 6:
                hud.controller.startDialog(arg);
                break;
            case 7:
                NpcManager.notifyAction((byte) arg);
                break;
            case 8:
                state = 0;
                break;
            case 9:
                hud.moveCameraTo(arg, option);
                break;
            case 10:
                hud.followPlayer();
                break;
            case 21:
            case 22:
            case 23:
            case 26:
            case 34:
            case 37:
            case 43:
            case 44:
            case 45:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 56:
            case 58:
            default:
                break;
            case 12:
                // arg holds two numbers packed as hundreds and remainder. For example, 1203 ->
                // selectTarget(12, 3). Commands 25, 60 and 61 use the same split.
                hud.sceneManager.selectTarget(arg / 100, arg % 100);
                break;
            case 13:
                hud.onKeyPressed(mapCode(arg));
                break;
            case 14:
                hud.onKeyReleased(mapCode(arg));
                break;
            case 15:
                break;
            case 16:
                switch (arg) {
                    case 0:
                    case 1:
                    case 2:
                        return;
                    default:
                }
                break;
            case 17:
                NpcManager.notifyPosition(arg, option);
                break;
            case 18:
                hud.panel.show(arg);
                state = 0;
                break;
            case 24:
                break;
            case 25:
                // The byte casts keep only the low 8 bits, so each packed part must fit in a byte.
                hud.sceneManager.setNpcVisible((byte) (arg / 100), (byte) (arg % 100), option != 0);
                break;
            case 27:
                switch (arg) {
                    case 0:
                        hud.followPlayer();
                        break;
                    case 1:
                        hud.centerCamera();
                        break;
                    default:
                }
                break;
            case 28:
                MyMid.instance.canvas.interlude.setScreen(arg);
                break;
            case 29:
                switch (option) {
                    case 0:
                        NpcManager.clearHeldKeys();
                        break;
                    case 1:
                        hud.sceneManager.onKey(-1);
                        break;
                    default:
                }
                break;
            case 30:
                switch (option) {
                    case 0:
                        NpcManager.clearHeldKeys();
                        break;
                    case 1:
                        hud.sceneManager.onKey(-2);
                        break;
                    default:
                }
                break;
            case 31:
                switch (option) {
                    case 0:
                        NpcManager.clearHeldKeys();
                        break;
                    case 1:
                        hud.sceneManager.onKey(-3);
                        break;
                    default:
                }
                break;
            case 32:
                switch (option) {
                    case 0:
                        NpcManager.clearHeldKeys();
                        break;
                    case 1:
                        hud.sceneManager.onKey(-4);
                        break;
                    default:
                }
                break;
            case 33:
                break;
            case 35:
                break;
            case 36:
                break;
            case 39:
                break;
            case 40:
                hud.sceneManager.actByType((byte) arg, (byte) option);
                break;
            case 41:
                hud.jumpCameraTo(arg, option);
                break;
            case 46:
                RoleData.stage = arg;
                break;
            case 55:
                switch (arg) {
                    case 0:
                        // Each map case writes every [x, y] row of its route table with the
                        // matching route id. Cases 5-7 and 9-13 also shake the screen by 3 on both
                        // axes.
                        for (int i = 0; i < MapOverlay.routeTableC.length; ++i) {
                            hud.setTree(MapOverlay.routeTableC[i][0], MapOverlay.routeTableC[i][1], MapOverlay.routeId);
                        }
                        break;
                    case 1:
                        for (int i = 0; i < MapOverlay.routeTableE.length; ++i) {
                            hud.setTree(MapOverlay.routeTableE[i][0], MapOverlay.routeTableE[i][1], MapOverlay.routeIdD);
                        }
                        break;
                    case 2:
                        for (int i = 0; i < MapOverlay.routeTableG.length; ++i) {
                            hud.setTree(MapOverlay.routeTableG[i][0], MapOverlay.routeTableG[i][1], MapOverlay.routeIdF);
                        }
                        break;
                    case 3:
                        for (int i = 0; i < MapOverlay.routeTableI.length; ++i) {
                            hud.setTree(MapOverlay.routeTableI[i][0], MapOverlay.routeTableI[i][1], MapOverlay.routeIdH);
                        }
                        break;
                    case 4:
                        for (int i = 0; i < MapOverlay.routeTableK.length; ++i) {
                            hud.setTree(MapOverlay.routeTableK[i][0], MapOverlay.routeTableK[i][1], MapOverlay.routeIdJ);
                        }
                        break;
                    case 5:
                        for (int i = 0; i < MapOverlay.routeTableM.length; ++i) {
                            hud.setTree(MapOverlay.routeTableM[i][0], MapOverlay.routeTableM[i][1], MapOverlay.routeIdL);
                        }

                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 6:
                        for (int i = 0; i < MapOverlay.routeTableO.length; ++i) {
                            hud.setTree(MapOverlay.routeTableO[i][0], MapOverlay.routeTableO[i][1], MapOverlay.routeIdN);
                        }

                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 7:
                        for (int i = 0; i < MapOverlay.routeTableQ.length; ++i) {
                            hud.setTree(MapOverlay.routeTableQ[i][0], MapOverlay.routeTableQ[i][1], MapOverlay.routeIdP);
                        }

                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 8:
                        for (int i = 0; i < MapOverlay.routeTableS.length; ++i) {
                            hud.setTree(MapOverlay.routeTableS[i][0], MapOverlay.routeTableS[i][1], MapOverlay.routeIdR);
                        }
                        break;
                    case 9:
                        for (int i = 0; i < MapOverlay.routeTableU.length; ++i) {
                            hud.setTree(MapOverlay.routeTableU[i][0], MapOverlay.routeTableU[i][1], MapOverlay.routeIdT);
                        }

                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 10:
                        for (int i = 0; i < MapOverlay.routeTableW.length; ++i) {
                            hud.setTree(MapOverlay.routeTableW[i][0], MapOverlay.routeTableW[i][1], MapOverlay.routeIdV);
                        }

                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 11:
                        for (int i = 0; i < MapOverlay.routeTableY.length; ++i) {
                            hud.setTree(MapOverlay.routeTableY[i][0], MapOverlay.routeTableY[i][1], MapOverlay.routeIdX);
                        }

                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 12:
                        for (int i = 0; i < MapOverlay.routeTableA.length; ++i) {
                            hud.setTree(MapOverlay.routeTableA[i][0], MapOverlay.routeTableA[i][1], MapOverlay.routeIdZ);
                        }

                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 13:
                        for (int i = 0; i < MapOverlay.routeTableCC.length; ++i) {
                            hud.setTree(MapOverlay.routeTableCC[i][0], MapOverlay.routeTableCC[i][1], MapOverlay.routeIdBB);
                        }

                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 14:
                        for (int i = 0; i < MapOverlay.routeTableEE.length; ++i) {
                            hud.setTree(MapOverlay.routeTableEE[i][0], MapOverlay.routeTableEE[i][1], MapOverlay.routeIdDD);
                        }
                        break;
                    case 15:
                        for (int i = 0; i < MapOverlay.routeTableGG.length; ++i) {
                            hud.setTree(MapOverlay.routeTableGG[i][0], MapOverlay.routeTableGG[i][1], MapOverlay.routeIdFF);
                        }
                        break;
                    case 16:
                        for (int i = 0; i < MapOverlay.routeTableII.length; ++i) {
                            hud.setTree(MapOverlay.routeTableII[i][0], MapOverlay.routeTableII[i][1], MapOverlay.routeIdHH);
                        }
                        break;
                    case 17:
                        for (int i = 0; i < MapOverlay.routeTableKK.length; ++i) {
                            hud.setTree(MapOverlay.routeTableKK[i][0], MapOverlay.routeTableKK[i][1], MapOverlay.routeIdJJ);
                        }
                        break;
                    case 18:
                        for (int i = 0; i < MapOverlay.routeTableMM.length; ++i) {
                            hud.setTree(MapOverlay.routeTableMM[i][0], MapOverlay.routeTableMM[i][1], MapOverlay.routeIdLL);
                        }
                        break;
                    case 19:
                        for (int i = 0; i < MapOverlay.routeTableOO.length; ++i) {
                            hud.setTree(MapOverlay.routeTableOO[i][0], MapOverlay.routeTableOO[i][1], MapOverlay.routeIdNN);
                        }
                        break;
                    case 20:
                        for (int i = 0; i < MapOverlay.routeTableQQ.length; ++i) {
                            hud.setTree(MapOverlay.routeTableQQ[i][0], MapOverlay.routeTableQQ[i][1], MapOverlay.routeIdPP);
                        }
                        break;
                    case 21:
                        for (int i = 0; i < MapOverlay.routeTableSS.length; ++i) {
                            hud.setTree(MapOverlay.routeTableSS[i][0], MapOverlay.routeTableSS[i][1], MapOverlay.routeIdRR);
                        }
                        break;
                    case 22:
                        for (int i = 0; i < MapOverlay.routeTableUU.length; ++i) {
                            hud.setTree(MapOverlay.routeTableUU[i][0], MapOverlay.routeTableUU[i][1], MapOverlay.routeIdTT);
                        }
                    // Case 22 has no break and falls into the empty default. An arg outside 0-22
                    // changes nothing.
                    default:
                }
                break;
            case 59:
                switch (arg) {
                    // -1000 is the same value stepCode starts with in the static block. Here it
                    // makes command 59 load screen (1, -1) instead of a scene.
                    case -1000:
                        LoadingScreen.enter(1, -1);
                        break;
                    case 0: {
                        RoleData.counter = arg;
                        // The 18-slot flag arrays replace RoleData.chosen completely, and
                        // buildActiveRoles() is called after every replacement.
                        int[] flags = new int[18];
                        flags[0] = 1;
                        flags[3] = 3;
                        RoleData.chosen = flags;
                        RoleData.buildActiveRoles();
                        LoadingScreen.enter(2, 0);
                        break;
                    }
                    case 2: {
                        RoleData.counter = arg;
                        RoleData.stage = 2;
                        int[] flags = new int[18];
                        flags[0] = 1;
                        flags[3] = 1;
                        flags[4] = 1;
                        flags[6] = 1;
                        flags[11] = 1;
                        flags[12] = 1;
                        flags[14] = 1;
                        flags[15] = 1;
                        RoleData.chosen = flags;
                        RoleData.buildActiveRoles();
                        LoadingScreen.enter(2, RoleData.counter);
                        break;
                    }
                    case 10:
                        RoleData.counter = arg;
                        RoleData.stage = 2;
                        RoleData.buildActiveRoles();
                        LoadingScreen.enter(2, RoleData.counter);
                        break;
                    case 27:
                    case 28:
                        LoadingScreen.enter(2, arg);
                        break;
                    case 29:
                        // Scene 29 needs PurchaseCanvas.bought. Without it, the game opens the menu
                        // and returns before the state reset and followPlayer below.
                        if (!PurchaseCanvas.bought) {
                            MyMid.instance.showScreen((byte) 1);
                            MyMid.instance.menu.setScreen(0, 0, 0);
                            return;
                        }
                        LoadingScreen.enter(2, arg);
                        break;
                    case 30:
                        LoadingScreen.enter(2, arg);
                        break;
                    case 33:
                        LoadingScreen.enter(2, arg);
                        break;
                    case 39:
                        LoadingScreen.enter(2, arg);
                        break;
                    // Scenes 100-109 load with mode 5. Every other scene uses mode 2, except
                    // -1000.
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                    case 105:
                    case 106:
                    case 107:
                    case 108:
                    case 109:
                        LoadingScreen.enter(5, arg);
                        break;
                    default:
                        LoadingScreen.enter(2, arg);
                        break;
                }
                // After any scene load, except the early return for scene 29, the game goes back
                // to state 0 and the camera follows the player.
                state = 0;
                hud.followPlayer();
                break;
            case 60:
                hud.sceneManager.killNpc(arg % 100);
                break;
            case 61:
                hud.sceneManager.actNpc(arg % 100, (byte) option);
                break;
            case 62:
                ScreenFx.startEffect(arg, option);
                break;
            case 63:
                hud.clearBlockFlag(arg, option);
                break;
            case 64:
                hud.setBlockFlag(arg, option);
        }

    }

    /**
     * Turns a script key index 0-9 into the key code that hud expects. Any other index gives 1000.
     */
    private static int mapCode(int code) {
        switch (code) {
            case 0:
                return 109;
            case 1:
                return 114;
            case 2:
                return 116;
            case 3:
                return 121;
            case 4:
                return 102;
            case 5:
                return 103;
            case 6:
                return 104;
            case 7:
                return 118;
            case 8:
                return 98;
            case 9:
                return 110;
            default:
                return 1000;
        }
    }
}

/*
 * Runs one level as a scene. enter(level) copies the item bag into the inventory, loads the level
 * into a MapScene, registers itself as that map's script listener and loads the SceneRenderer
 * images; leave() releases the map and guide screen again. Key presses, key releases, paint and
 * update all dispatch on the static state byte, which visit(), pause(), resume(), reset() and the
 * guide steps all rewrite, so any of them redirects the next frame. Levels 21 to 25 run in state
 * 7, where update() walks a stepCode sequence of dialogs, idle waits and 30-tick countdowns while
 * paint() draws highlights and a pointer. enter() must run before the other instance methods,
 * because it creates mapScene and guideScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MyMid;

/**
 * Used through the static instance field and through static state, stepCode and counter, so only
 * one active StageScene is expected. The GridCallback side is visit(), which the map's script
 * runner calls once enter() has set the listener.
 */
public final class StageScene implements GridCallback {
    /**
     * Scene mode read by every dispatcher. 0 updates and draws the map with the renderer overlay;
     * 1 shows the guide panel with the map frozen; 2 runs the map with no overlay; 3 adds the
     * interlude; 4 draws and updates no map; 5 draws the map without updating it; 6 sends keys to
     * the battle cgScreen; 7 runs the guide steps.
     */
    public static byte state;
    /**
     * Set by every constructor call, so it always points at the most recently built StageScene.
     */
    public static StageScene instance;

    /**
     * Null before the first enter() and again after leave(). Key, paint and update calls in that
     * window would dereference null.
     */
    public MapScene mapScene;
    /**
     * Built on the first enter() and kept by leave(), unlike mapScene and guideScreen.
     */
    private SceneRenderer sceneRenderer;
    /**
     * Recreated by enter() after leave() drops it; its images are loaded on every enter() and
     * released in leave().
     */
    private GuideScreen guideScreen;

    /**
     * Current guide step, used only while state is 7. Each guide level uses its own hundreds block
     * (level 21 uses 100 to 116, level 22 uses 200 to 216, and so on), plus code 2120, which
     * resumes level 22.
     */
    public static int stepCode;
    /**
     * Shared countdown for the highlight steps 103, 106, 109 and 112, set to 30 when a step begins
     * and lowered once per update.
     */
    private static int counter;

    /**
     * Pointer sprite for the guide. It is loaded only when a guide level is entered and is never
     * released, so paint's state-7 branch can rely on it.
     */
    private Sprite cursorSprite;

    static {
        // -1000 is outside every guide case in update() and paint(), so state 7 would do nothing
        // until enter() sets a real step.
        state = 0;
        stepCode = -1000;
        counter = 0;
    }

    /**
     * Does no loading of its own; enter() must be called before any key, paint or update call.
     */
    public StageScene() {
        instance = this;
    }

    /**
     * Loads everything the scene needs for level, in order: guide setup, inventory copy, map load
     * and listener, renderer images, then guide screen images and the opening transition. It can
     * run again after leave(), and the null checks reuse anything still alive.
     */
    public final void enter(int level) {
        // Every non-guide level starts in state 0. stepCode is not reset here, so for those levels
        // it keeps its last value, which is harmless because it is read only in state 7.
        state = 0;
        // Levels 21-25 run a scripted guide sequence
        if (level > 20 && level < 26) {
            // The range check admits exactly levels 21 to 25, so the switch below always finds a
            // case.
            state = 7;
            if (cursorSprite == null) {
                cursorSprite = new Sprite("/ui/jt_dh.sprite", "/ui/jt_dh.png");
            }
            // The start step is (level - 20) * 100; for example level 23 gives 300, which update()
            // turns into dialog 0 on the next tick.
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
        // All four inventory lists are emptied first, so entering a level twice does not leave
        // duplicate entries from the earlier copy.
        MyMid.instance.canvas.inventory.parts.removeAllElements();
        MyMid.instance.canvas.inventory.tools.removeAllElements();
        MyMid.instance.canvas.inventory.gems.removeAllElements();
        MyMid.instance.canvas.inventory.quickItems.removeAllElements();
        // Gold is copied as a value, so spending Inventory.gold during the level does not change
        // ItemBag.gold.
        Inventory.gold = ItemBag.gold;

        // addElement stores the same object references that itemBag holds, so inventory and
        // itemBag share the item objects and only the lists differ.
        for (i = 0; i < MyMid.instance.canvas.itemBag.parts.size(); ++i) {
            MyMid.instance.canvas.inventory.parts.addElement(MyMid.instance.canvas.itemBag.parts.elementAt(i));
        }

        int index;
        // Same copy for tools; index is declared outside the loops because later loops, including
        // the bar image loop, reuse it.
        for (index = 0; index < MyMid.instance.canvas.itemBag.tools.size(); ++index) {
            MyMid.instance.canvas.inventory.tools.addElement(MyMid.instance.canvas.itemBag.tools.elementAt(index));
        }

        for (index = 0; index < MyMid.instance.canvas.itemBag.gems.size(); ++index) {
            MyMid.instance.canvas.inventory.gems.addElement(MyMid.instance.canvas.itemBag.gems.elementAt(index));
        }

        // The bag's goods list is the source for the inventory's quickItems list.
        for (index = 0; index < MyMid.instance.canvas.itemBag.goods.size(); ++index) {
            MyMid.instance.canvas.inventory.quickItems.addElement(MyMid.instance.canvas.itemBag.goods.elementAt(index));
        }

        if (mapScene == null) {
            mapScene = new MapScene();
        }
        // mapScene is created lazily because leave() sets it to null. The listener must be set again
        // after every loadLevel, so that script commands reach visit().
        mapScene.loadLevel(level);
        mapScene.scriptRunner.setListener(this);

        // The renderer survives leave(), so it is created only once per StageScene.
        if (sceneRenderer == null) {
            sceneRenderer = new SceneRenderer();
        }

        // skillNameImages is replaced by a fresh array on every entry. The other image arrays are
        // created only once, with goodIcons acting as the marker for all of them.
        SceneRenderer.skillNameImages = new Image[35];
        if (SceneRenderer.goodIcons == null) {
            // Slot counts: 11 parts, 6 tools, 16 gems and 8 goods, each with a matching name array
            // of the same length. Entries start as null here.
            SceneRenderer.partIcons = new Image[11];
            SceneRenderer.partNames = new Image[11];
            SceneRenderer.toolNames = new Image[6];
            SceneRenderer.toolIcons = new Image[6];
            SceneRenderer.gemNames = new Image[16];
            SceneRenderer.gemIcons = new Image[16];
            SceneRenderer.goodIcons = new Image[8];
            SceneRenderer.goodNames = new Image[8];
        }

        // Loaded once and then shared by every later entry, because leave() never clears these
        // static images.
        if (SceneRenderer.selectionBox == null) {
            SceneRenderer.selectionBox = new Sprite("/ui/xuankuang.sprite", "/ui/xuankuang.png");
        }
        if (SceneRenderer.iconFrame == null) {
            // iconFrame and emptySlotImage each have their own null check, so either one can be
            // loaded alone.
            SceneRenderer.iconFrame = ImageLoader.createImage("/ware/iconKuang.png");
        }

        if (SceneRenderer.emptySlotImage == null) {
            SceneRenderer.emptySlotImage = ImageLoader.createImage("/ware/nothing.png");
        }
        // goldName is loaded only together with goldIcon, so goldName is assumed non-null whenever
        // goldIcon is.
        if (SceneRenderer.goldIcon == null) {
            SceneRenderer.goldIcon = ImageLoader.createImage("/restmenu/jinqian.png");
            SceneRenderer.goldName = ImageLoader.createImage("/restmenu/jqname.png");
        }

        // barImages and barFrameImages always have the same length (3), so one loop fills both,
        // loading "/ui/tiao_0..2.png" and "/ui/tiao_K_0..2.png".
        if (SceneRenderer.barImages == null) {
            SceneRenderer.barImages = new Image[3];
            SceneRenderer.barFrameImages = new Image[3];

            for (index = 0; index < SceneRenderer.barImages.length; ++index) {
                SceneRenderer.barImages[index] = ImageLoader.createImage("/ui/tiao_" + index + ".png");
                SceneRenderer.barFrameImages[index] = ImageLoader.createImage("/ui/tiao_K_" + index + ".png");
            }
        }

        // The minimap image is loaded once and kept for all later levels.
        if (SceneRenderer.minimapImage == null) {
            SceneRenderer.minimapImage = ImageLoader.createImage("/ui/mini_map.png");
        }

        if (SceneRenderer.bottomBar == null) {
            // topBar is loaded only with bottomBar, so bottomBar being non-null is taken to mean
            // both exist.
            SceneRenderer.bottomBar = ImageLoader.createImage("/ui/ui_bottom.png");
            SceneRenderer.topBar = ImageLoader.createImage("/ui/ui_top.png");
        }
        // The own army name image is level independent and loaded once.
        if (SceneRenderer.ownArmyNameImage == null) {
            SceneRenderer.ownArmyNameImage = ImageLoader.createImage("/ui/name_myArmy.png");
        }

        // Unlike the images above, the enemy name image is reloaded on every entry because it
        // depends on level. Levels 0 to 3 use name_army_1 and every other level, guide levels
        // included, uses name_army_0.
        switch (level) {
            case 0:
            case 1:
            case 2:
            case 3:
                SceneRenderer.enemyArmyNameImage = ImageLoader.createImage("/ui/name_army_1.png");
                break;
            default:
                SceneRenderer.enemyArmyNameImage = ImageLoader.createImage("/ui/name_army_0.png");
        }

        // Levels 0-20 load "/img/m2_<level>.png", for example level 7 -> m2_7.png. Levels 21-26
        // share xlz.png. Any other level leaves stageNameImage null, so its painter has to allow for
        // null.
        switch (level) {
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
                SceneRenderer.stageNameImage = ImageLoader.createImage("/img/m2_" + level + ".png");
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                SceneRenderer.stageNameImage = ImageLoader.createImage("/img/xlz.png");
                break;
            default:
                SceneRenderer.stageNameImage = null;
        }

        // guideScreen is null after leave(), so a re-entered level gets a new one.
        if (guideScreen == null) {
            guideScreen = new GuideScreen();
        }

        // Loaded on every entry; leave() calls releaseImages(), so the two must stay paired.
        guideScreen.loadImages();
        // Runs after all loading, so the transition starts with the scene fully built. The value
        // -2 is passed unchanged to ScreenFx.
        ScreenFx.setTransition(-2);
    }

    /**
     * Releases and drops mapScene and guideScreen so the next enter() builds them again. The cursor sprite
     * and the static SceneRenderer images are kept.
     */
    public final void leave() {
        // The null check lets leave() run before any enter() or twice in a row without failing.
        if (mapScene != null) {
            mapScene.release();
        }
        mapScene = null;
        // Images are released before the reference is dropped, so enter() must call loadImages()
        // again, which it always does.
        if (guideScreen != null) {
            guideScreen.releaseImages();
        }
        guideScreen = null;
    }

    /**
     * Routes a key press according to state. States 4 and 5 drop the key, and state 7 routes it to
     * mapScene except at the step that waits for a confirm key.
     */
    public final void onKeyPressed(int key) {
        switch (state) {
            case 0:
                // While ScriptPlayer.isStarted() is true, state 0 ignores every key, including -7.
                if (ScriptPlayer.isStarted()) {
                    return;
                }

                // Key -7 has no break, so after any state change it falls through and is still
                // passed to mapScene.onKeyPressed.
                switch (key) {
                    case -7:
                        // The guide panel opens only while BattleScene.isIdle() is true; otherwise
                        // -7 just goes to mapScene like any other key.
                        if (BattleScene.isIdle()) {
                            // Switching to state 1 sends later key presses to guideScreen.handleKey
                            // and makes paint draw the guide panel at x + 160. The -7 key itself
                            // still reaches mapScene through the fall-through below.
                            state = 1;
                            // Passes six npcManager totals, in the pairs living counts, HP sums
                            // and all counts, with the enemy value before the friend value in each
                            // pair. instance.mapScene is this.mapScene whenever this object is the
                            // last one constructed.
                            guideScreen.setChapterData(mapScene.npcManager.countLivingEnemies(), mapScene.npcManager.countLivingFriends(), mapScene.npcManager.sumEnemyHp(), instance.mapScene.npcManager.sumFriendHp(), mapScene.npcManager.countAllEnemies(), mapScene.npcManager.countAllFriends());
                        }
                    default:
                        mapScene.onKeyPressed(key);
                }
                return;
            case 1:
                // In state 1 the map gets no keys; leaving state 1 depends on guideScreen or on a
                // later state write.
                guideScreen.handleKey(key);
                return;
            case 2:
                // State 2 passes keys to the map alone, without the overlay logic of state 0.
                mapScene.onKeyPressed(key);
                return;
            case 3:
                // The map sees the key before the interlude does, so any state change made by the
                // map is already in place when interlude.onKey runs.
                mapScene.onKeyPressed(key);
                MyMid.instance.canvas.interlude.onKey(key);
                return;
            case 4:
            case 5:
                break;
            case 6:
                // State 6 hands keys to the battle scene's cgScreen, reached through the static
                // NpcManager.battleScene.
                NpcManager.battleScene.cgScreen.handleKey(key);
                return;
            case 7:
                // Step 209 is the only guide step that reads keys. Keys -6, -5 and 103 reach the
                // map and move on to step 210 with dialog 7. Any other key goes back to step 208
                // and dialog 6, and once the controller is idle update() sets 209 again, so the
                // prompt repeats until one of the three keys is pressed.
                if (stepCode == 209) {
                    switch (key) {
                        case -6:
                        case -5:
                        case 103:
                            // The accepted key reaches mapScene before the step changes, so the
                            // map acts on it as a normal press.
                            mapScene.onKeyPressed(key);
                            stepCode = 210;
                            mapScene.controller.startDialog(7);
                            state = 7;
                            return;
                        default:
                            stepCode = 208;
                            mapScene.controller.startDialog(6);
                            state = 7;
                    }
                } else {
                    // Every step other than 209 passes keys straight to the map, so the player can
                    // move during the guide.
                    mapScene.onKeyPressed(key);
                }
        }

    }

    /**
     * Routes a key release according to state; state 0 sends only the release to mapScene with no
     * overlay checks.
     */
    public final void onKeyReleased(int key) {
        switch (state) {
            case 0:
                mapScene.onKeyReleased(key);
                break;
            case 1:
                // Any release in state 1 resets the guide scroll, whatever the key.
                guideScreen.resetScroll();
                break;
            // State 2 drops releases even though its presses reach mapScene.
            case 2:
                break;
            case 3:
                // State 3 calls DialogUi.tick and then falls through into case 7, so mapScene also
                // gets the release. States 4 to 6 do nothing.
                DialogUi.tick(key);
                // falls through
            case 7:
                mapScene.onKeyReleased(key);
            case 4:
            case 5:
            case 6:
                break;
            default:
        }

    }

    /**
     * Sets only state; stepCode and counter keep their values.
     */
    public static void reset() {
        state = 0;
    }

    /**
     * Draws the scene for the current state. State 7 also draws the guide highlight and pointer
     * for the current stepCode. States 1-3 and 5-6 skip sceneRenderer.paint.
     */
    public final void paint(Graphics g, int x, int y) {
        switch (state) {
            case 0:
                // The map is drawn first, so the overlay from sceneRenderer lands on top of it.
                mapScene.render(g, x, y);
                sceneRenderer.paint(g, x, y);
                break;
            case 1:
                mapScene.render(g, x, y);
                // The guide panel is drawn 160 pixels right of the origin, over the still frozen
                // map.
                guideScreen.paint(g, x + 160, y);
                break;
            case 2:
            case 3:
                // States 2 and 3 draw only the map here; the interlude for state 3 is drawn at the
                // end with everything else.
                mapScene.render(g, x, y);
                break;
            case 5:
            case 6:
                mapScene.render(g, x, y);
                break;
            case 7:
                // Same base drawing as state 0, then the step-specific highlight. After the inner
                // switch this case runs into the empty case 4 and on to the shared tail.
                mapScene.render(g, x, y);
                sceneRenderer.paint(g, x, y);
                switch (stepCode) {
                    case 103:
                        // setColor takes 0xRRGGBB, and 16777215 is 0xFFFFFF, so the highlight
                        // boxes are white.
                        g.setColor(16777215);
                        // Blinks the highlight: the box is filled only while frameCounter % 10 is
                        // 0-4, so it shows for 5 values of that counter and hides for the next 5.
                        if (GameHelp.frameCounter % 10 < 5) {
                            // A 55 by 55 box at the top-left corner of the area, with the pointer
                            // drawn just below it at (x + 27, y + 60).
                            g.fillRect(x, y, 55, 55);
                        }

                        cursorSprite.paint(g, x + 27, y + 60);
                        // The sprite is advanced once per paint, so its animation speed follows
                        // the paint rate.
                        cursorSprite.nextFrame();
                        break;
                    case 106:
                        g.setColor(16777215);
                        if (GameHelp.frameCounter % 10 < 5) {
                            // Box at (x + 248, y + 19), 50 wide and 13 high, with the pointer
                            // under it at (x + 262, y + 44).
                            g.fillRect(x + 320 - 72, y + 30 - 11, 50, 13);
                        }

                        cursorSprite.paint(g, x + 320 - 58, y + 55 - 11);
                        cursorSprite.nextFrame();
                        break;
                    case 109:
                        g.setColor(16777215);
                        if (GameHelp.frameCounter % 10 < 5) {
                            // With the 320 by 240 sizes in these constants, this fills the bottom
                            // 50 rows across the full width, from y + 190 down.
                            g.fillRect(x, y + 240 - 50, 320, 50);
                        }

                        // Four pointers mark the strip: left edge (x + 7), right edge (x + 313),
                        // both at y + 210, and two near the middle at x + 120 and x + 200, at y +
                        // 200. The sprite is advanced once after all four are drawn.
                        cursorSprite.paint(g, x + 10 - 3, y + 240 - 30);
                        cursorSprite.paint(g, x + 320 - 10 + 3, y + 240 - 30);
                        cursorSprite.paint(g, x + 160 - 40, y + 240 - 40);
                        cursorSprite.paint(g, x + 160 + 40, y + 240 - 40);
                        cursorSprite.nextFrame();
                        break;
                    case 112:
                        g.setColor(16777215);
                        if (GameHelp.frameCounter % 10 < 5) {
                            // An 88 by 15 box along the top-right edge, from x + 232 at y + 3,
                            // with the pointer at (x + 268, y + 40).
                            g.fillRect(x + 320 - 88, y + 3, 88, 15);
                        }

                        cursorSprite.paint(g, x + 320 - 52, y + 40);
                        cursorSprite.nextFrame();
                        break;
                    case 118:
                        // This step shows the guide panel 20 pixels lower than state 1 does, while
                        // the map and overlay stay visible.
                        guideScreen.paint(g, x + 160, y + 20);
                        break;
                    case 205:
                        // Frame 1 is set only when the sprite is showing another frame, so a
                        // sprite already on frame 1 is not reset.
                        if (cursorSprite.getFrame() != 1) {
                            cursorSprite.setFrame(1);
                        }

                        // The pointer sits at map point (225, 285) minus the map scroll, so it
                        // follows the map. For example, with mapOffsetX 100 and mapOffsetY 60 it
                        // is drawn at (x + 125, y + 225).
                        cursorSprite.paint(g, x + 210 - MapScene.mapOffsetX + 15, y + 270 - MapScene.mapOffsetY + 15);
                        cursorSprite.nextFrame();
                        break;
                    case 304:
                        if (cursorSprite.getFrame() != 1) {
                            cursorSprite.setFrame(1);
                        }

                        // Same map-anchored pointer as step 205, at map point (195, 225).
                        cursorSprite.paint(g, x + 180 - MapScene.mapOffsetX + 15, y + 210 - MapScene.mapOffsetY + 15);
                        cursorSprite.nextFrame();
                        break;
                    case 403:
                        if (cursorSprite.getFrame() != 1) {
                            cursorSprite.setFrame(1);
                        }

                        // Map point (135, 285) minus the scroll, for the level-24 guide.
                        cursorSprite.paint(g, x + 120 - MapScene.mapOffsetX + 15, y + 270 - MapScene.mapOffsetY + 15);
                        cursorSprite.nextFrame();
                        break;
                    case 505:
                        if (cursorSprite.getFrame() != 1) {
                            cursorSprite.setFrame(1);
                        }

                        // Map point (45, 195) minus the scroll, for the level-25 guide.
                        cursorSprite.paint(g, x + 30 - MapScene.mapOffsetX + 15, y + 180 - MapScene.mapOffsetY + 15);
                        cursorSprite.nextFrame();
                }
            // State 4, and any state value with no case, draws nothing of its own and goes
            // straight to the shared layers below.
            case 4:
        }

        // The effect layer is shifted by the map scroll, so effects stay fixed to map positions.
        // The transition and session are drawn last, on top of everything.
        ScreenFx.drawEffect(g, x - MapScene.mapOffsetX, y - MapScene.mapOffsetY);
        // The transition and interlude take no map offset, so they stay fixed on the screen while
        // the map scrolls.
        ScreenFx.drawTransition(g);
        // The interlude is drawn at (0, 0) rather than at x and y, unlike the rest of the scene.
        MyMid.instance.canvas.interlude.paint(g, 0, 0);
    }

    /**
     * Advances one tick. In state 7 it steps the guide: each step starts a controller script and
     * waits for isIdle(), or counts counter down, before moving to the next stepCode.
     */
    public final void update() {
        // States 1, 4 and 5 do not update the map, so nothing on it moves while they last.
        switch (state) {
            case 0:
                mapScene.update();
                break;
            case 1:
            case 4:
                break;
            case 2:
                mapScene.update();
                break;
            case 3:
                mapScene.update();
                // The map updates before the interlude, which matches the order used for key
                // presses in state 3.
                MyMid.instance.canvas.interlude.update();
                break;
            case 5:
                break;
            case 6:
                mapScene.update();
                break;
            case 7:
                // The map is updated before the guide step is checked, so an isIdle() test sees
                // the controller as it is after this tick.
                mapScene.update();
                switch (stepCode) {
                    case 100:
                        // Each guide's first step starts dialog 0 without waiting. Every later
                        // step waits for the controller to go idle, starts the next dialog and
                        // moves stepCode on by one, so only one dialog runs at a time.
                        mapScene.controller.startDialog(0);
                        stepCode = 101;
                        state = 7;
                        break;
                    case 101:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 102;
                            mapScene.controller.startDialog(1);
                            state = 7;
                        }
                        break;
                    case 102:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 103;
                            state = 7;
                            // Counter 30 with frame 0 begins the step-103 highlight; counter is
                            // then lowered once per update.
                            counter = 30;
                            cursorSprite.setFrame(0);
                        }
                        break;
                    case 103:
                        --counter;
                        // From 30 the counter reaches -1 on the 31st update, so each highlight
                        // step shows for 31 ticks before its next dialog starts.
                        if (counter < 0) {
                            stepCode = 104;
                            mapScene.controller.startDialog(2);
                            state = 7;
                        }
                        break;
                    case 104:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 105;
                            mapScene.controller.startDialog(3);
                            state = 7;
                        }
                        break;
                    case 105:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 106;
                            state = 7;
                            cursorSprite.setFrame(0);
                            counter = 30;
                        }
                        break;
                    case 106:
                        --counter;
                        if (counter < 0) {
                            stepCode = 107;
                            mapScene.controller.startDialog(4);
                            state = 7;
                        }
                        break;
                    case 107:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 108;
                            mapScene.controller.startDialog(5);
                            state = 7;
                        }
                        break;
                    case 108:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 109;
                            state = 7;
                            counter = 30;
                            // Step 109 starts on sprite frame 1, unlike the other three highlight
                            // steps, which start on frame 0.
                            cursorSprite.setFrame(1);
                        }
                        break;
                    case 109:
                        --counter;
                        if (counter < 0) {
                            stepCode = 110;
                            mapScene.controller.startDialog(6);
                            state = 7;
                        }
                        break;
                    case 110:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 111;
                            mapScene.controller.startDialog(7);
                            state = 7;
                        }
                        break;
                    case 111:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 112;
                            state = 7;
                            cursorSprite.setFrame(0);
                            counter = 30;
                        }
                        break;
                    case 112:
                        --counter;
                        if (counter < 0) {
                            stepCode = 113;
                            mapScene.controller.startDialog(8);
                            state = 7;
                        }
                        break;
                    case 113:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 114;
                            mapScene.controller.startDialog(9);
                            state = 7;
                        }
                        break;
                    case 114:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 115;
                            mapScene.controller.startDialog(10);
                            state = 7;
                        }
                        break;
                    case 115:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 116;
                            state = 7;
                            // Starts transition 2; step 116 then polls getTransition() until it
                            // reads 10.
                            ScreenFx.setTransition(2);
                        }
                        break;
                    case 116:
                        // Moves on only when the transition started in the step before reaches 10.
                        // Then it marks tutorial state 0 as done, opens state 1 if it is still -1,
                        // saves, and loads screen (1, 1).
                        if (ScreenFx.getTransition() == 10) {
                            GameStorage.tutorialStates[0] = 1;
                            if (GameStorage.tutorialStates[1] == -1) {
                                GameStorage.tutorialStates[1] = 0;
                            }

                            // The tutorial flags are saved before the loading screen takes over,
                            // so the progress is stored even if loading fails.
                            GameStorage.saveSummaries();
                            // All five guides end with LoadingScreen.enter(1, 1). The step is not
                            // changed here, so the check repeats on later ticks until the loading
                            // screen replaces this scene.
                            LoadingScreen.enter(1, 1);
                        }
                        break;
                    case 200:
                        mapScene.controller.startDialog(0);
                        stepCode = 201;
                        state = 7;
                        break;
                    case 201:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 202;
                            mapScene.controller.startDialog(1);
                            state = 7;
                        }
                        break;
                    case 202:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 203;
                            mapScene.controller.startDialog(2);
                            state = 7;
                        }
                        break;
                    case 203:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 204;
                            mapScene.controller.startDialog(3);
                            state = 7;
                        }
                        break;
                    case 204:
                        // Step 204 reaches 205 without starting a dialog; from then on paint draws
                        // the pointer at the map target.
                        if (mapScene.controller.isIdle()) {
                            stepCode = 205;
                            state = 7;
                        }
                        break;
                    // update() leaves step 205 as it is, while paint keeps drawing the pointer at
                    // map point (225, 285).
                    case 205:
                        break;
                    case 206:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 207;
                            mapScene.controller.startDialog(5);
                            state = 7;
                        }
                        break;
                    case 207:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 208;
                            mapScene.controller.startDialog(6);
                            state = 7;
                        }
                        break;
                    case 208:
                        if (mapScene.controller.isIdle()) {
                            // From 209 the guide waits in onKeyPressed for a confirm key, and
                            // update() does nothing at that step.
                            stepCode = 209;
                            state = 7;
                        }
                        break;
                    case 209:
                        break;
                    case 210:
                        // Step 210 follows an accepted key at step 209 and waits for dialog 7 to
                        // finish before dialog 8.
                        if (mapScene.controller.isIdle()) {
                            stepCode = 211;
                            mapScene.controller.startDialog(8);
                            state = 7;
                        }
                        break;
                    case 211:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 212;
                            state = 7;
                        }
                        break;
                    // Like 205 and 209, update() leaves step 212 as it is.
                    case 212:
                        break;
                    case 213:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 214;
                            mapScene.controller.startDialog(10);
                            state = 7;
                        }
                        break;
                    case 214:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 215;
                            mapScene.controller.startDialog(11);
                            state = 7;
                        }
                        break;
                    case 215:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 216;
                            state = 7;
                            ScreenFx.setTransition(2);
                        }
                        break;
                    case 216:
                        if (ScreenFx.getTransition() == 10) {
                            // Same ending as step 116, but for tutorial entry 1, which opens entry
                            // 2 if it is still -1.
                            GameStorage.tutorialStates[1] = 1;
                            if (GameStorage.tutorialStates[2] == -1) {
                                GameStorage.tutorialStates[2] = 0;
                            }

                            GameStorage.saveSummaries();
                            LoadingScreen.enter(1, 1);
                        }
                        break;
                    case 300:
                        mapScene.controller.startDialog(0);
                        stepCode = 301;
                        state = 7;
                        break;
                    case 301:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 302;
                            mapScene.controller.startDialog(1);
                            state = 7;
                        }
                        break;
                    case 302:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 303;
                            mapScene.controller.startDialog(2);
                            state = 7;
                        }
                        break;
                    case 303:
                        if (mapScene.controller.isIdle()) {
                            // Step 304 is the level-23 pointer step at map point (195, 225);
                            // update() leaves it unchanged.
                            stepCode = 304;
                            state = 7;
                        }
                        break;
                    case 304:
                        break;
                    case 305:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 306;
                            state = 7;
                        }
                        break;
                    case 306:
                        break;
                    case 307:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 308;
                            mapScene.controller.startDialog(5);
                            state = 7;
                        }
                        break;
                    case 308:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 309;
                            mapScene.controller.startDialog(6);
                            state = 7;
                        }
                        break;
                    case 309:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 310;
                            state = 7;
                        }
                        break;
                    case 310:
                        break;
                    case 311:
                        // Waits for the player's attack to finish (attackRange shown again) before
                        // continuing the level-23 guide. Steps 411 and 513 do the same with
                        // battleScene.attackArea.ready and battleScene.itemMenu.active.
                        if (NpcManager.battleScene.attackRange.visible) {
                            stepCode = 312;
                            mapScene.controller.startDialog(7);
                            state = 7;
                        }
                        break;
                    case 312:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 313;
                            mapScene.controller.startDialog(8);
                            state = 7;
                        }
                        break;
                    case 313:
                        if (mapScene.controller.isIdle()) {
                            // The sequence goes straight from 313 to 317 and then to 319, starting
                            // dialogs 9, 13 and 15 on the way.
                            stepCode = 317;
                            mapScene.controller.startDialog(9);
                            state = 7;
                        }
                        break;
                    case 317:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 319;
                            mapScene.controller.startDialog(13);
                            state = 7;
                        }
                        break;
                    case 319:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 320;
                            mapScene.controller.startDialog(15);
                            state = 7;
                        }
                        break;
                    case 320:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 321;
                            mapScene.controller.startDialog(16);
                            state = 7;
                        }
                        break;
                    case 321:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 322;
                            state = 7;
                            ScreenFx.setTransition(2);
                        }
                        break;
                    case 322:
                        if (ScreenFx.getTransition() == 10) {
                            // Marks tutorial entry 2 done and opens entry 3, then saves and loads,
                            // as in the other guide endings.
                            GameStorage.tutorialStates[2] = 1;
                            if (GameStorage.tutorialStates[3] == -1) {
                                GameStorage.tutorialStates[3] = 0;
                            }

                            GameStorage.saveSummaries();
                            LoadingScreen.enter(1, 1);
                        }
                        break;
                    case 400:
                        mapScene.controller.startDialog(0);
                        stepCode = 401;
                        state = 7;
                        break;
                    case 401:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 402;
                            mapScene.controller.startDialog(1);
                            state = 7;
                        }
                        break;
                    case 402:
                        if (mapScene.controller.isIdle()) {
                            // Step 403 is the level-24 pointer step at map point (135, 285);
                            // update() leaves it unchanged.
                            stepCode = 403;
                            state = 7;
                        }
                        break;
                    case 403:
                        break;
                    case 404:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 405;
                            state = 7;
                        }
                        break;
                    case 405:
                        break;
                    case 406:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 407;
                            state = 7;
                        }
                        break;
                    case 407:
                        break;
                    case 408:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 409;
                            mapScene.controller.startDialog(5);
                            state = 7;
                        }
                        break;
                    case 409:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 410;
                            state = 7;
                        }
                        break;
                    case 410:
                        break;
                    case 411:
                        if (NpcManager.battleScene.attackArea.ready) {
                            stepCode = 412;
                            mapScene.controller.startDialog(6);
                            state = 7;
                        }
                        break;
                    case 412:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 413;
                            mapScene.controller.startDialog(7);
                            state = 7;
                        }
                        break;
                    case 413:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 414;
                            mapScene.controller.startDialog(8);
                            state = 7;
                        }
                        break;
                    case 414:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 415;
                            mapScene.controller.startDialog(9);
                            state = 7;
                        }
                        break;
                    case 415:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 416;
                            mapScene.controller.startDialog(10);
                            state = 7;
                        }
                        break;
                    case 416:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 417;
                            state = 7;
                            ScreenFx.setTransition(2);
                        }
                        break;
                    case 417:
                        if (ScreenFx.getTransition() == 10) {
                            // Marks tutorial entry 3 done and opens entry 4.
                            GameStorage.tutorialStates[3] = 1;
                            if (GameStorage.tutorialStates[4] == -1) {
                                GameStorage.tutorialStates[4] = 0;
                            }

                            GameStorage.saveSummaries();
                            LoadingScreen.enter(1, 1);
                        }
                        break;
                    case 500:
                        mapScene.controller.startDialog(0);
                        stepCode = 501;
                        state = 7;
                        break;
                    case 501:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 502;
                            mapScene.controller.startDialog(1);
                            state = 7;
                        }
                        break;
                    case 502:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 503;
                            mapScene.controller.startDialog(2);
                            state = 7;
                        }
                        break;
                    case 503:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 504;
                            mapScene.controller.startDialog(3);
                            state = 7;
                        }
                        break;
                    case 504:
                        if (mapScene.controller.isIdle()) {
                            // Step 505 is the level-25 pointer step at map point (45, 195);
                            // update() leaves it unchanged.
                            stepCode = 505;
                            state = 7;
                        }
                        break;
                    case 505:
                        break;
                    case 506:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 507;
                            state = 7;
                        }
                        break;
                    case 507:
                        break;
                    case 508:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 509;
                            mapScene.controller.startDialog(6);
                            state = 7;
                        }
                        break;
                    case 509:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 510;
                            state = 7;
                        }
                        break;
                    case 510:
                        break;
                    case 511:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 512;
                            state = 7;
                        }
                        break;
                    case 512:
                        break;
                    case 513:
                        if (NpcManager.battleScene.itemMenu.active) {
                            stepCode = 514;
                            mapScene.controller.startDialog(8);
                            state = 7;
                        }
                        break;
                    case 514:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 515;
                            mapScene.controller.startDialog(9);
                            state = 7;
                        }
                        break;
                    case 515:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 516;
                            mapScene.controller.startDialog(10);
                            state = 7;
                        }
                        break;
                    case 516:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 517;
                            mapScene.controller.startDialog(11);
                            state = 7;
                        }
                        break;
                    case 517:
                        if (mapScene.controller.isIdle()) {
                            stepCode = 518;
                            state = 7;
                            ScreenFx.setTransition(2);
                        }
                        break;
                    case 518:
                        if (ScreenFx.getTransition() == 10) {
                            // Marks tutorial entry 4 done and opens entry 5. The case then runs
                            // into default, which only breaks.
                            GameStorage.tutorialStates[4] = 1;
                            if (GameStorage.tutorialStates[5] == -1) {
                                GameStorage.tutorialStates[5] = 0;
                            }

                            GameStorage.saveSummaries();
                            LoadingScreen.enter(1, 1);
                        }
                    default:
                        break;
                    // Code 2120 is reached only from outside this method, because no step in
                    // update() sets it. It waits until battleScene is not moving, then resumes the
                    // level-22 guide at step 213.
                    case 2120:
                        // Steps forward only once battleScene.moving is false, then starts dialog
                        // 9 for step 213.
                        if (!NpcManager.battleScene.moving) {
                            stepCode = 213;
                            mapScene.controller.startDialog(9);
                            state = 7;
                        }
                }
        }

    }

    /**
     * Sets state 2 (the mapScene runs with no overlay) unless state is 4, which is never left by this
     * method or by resume().
     */
    public static void pause() {
        // State 4 is kept; every other state, including 7 during a guide, becomes 2.
        switch (state) {
            case 4:
                break;
            default:
                state = 2;
        }
    }

    /**
     * Returns to state 0 from any state except 4; a guide level in state 7 also ends up in state
     * 0.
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
     * GridCallback entry that script commands reach through mapScene.scriptRunner. command picks the
     * action, and arg and option are its two parameters. Command numbers not listed here are
     * ignored.
     */
    public final void visit(int command, int arg, int option) {
        switch (command) {
            case 0:
                // State 3 makes presses reach both the map and the interlude, and makes update()
                // tick the interlude.
                state = 3;
                break;
            case 1:
                // The sign of arg picks the key and option picks press or release. For example
                // visit(1, 5, 1) calls onKeyPressed(-4), visit(1, 0, 0) calls onKeyReleased(-3),
                // and any option other than 0 or 1 does nothing.
                if (arg > 0) {
                    switch (option) {
                        case 0:
                            mapScene.onKeyReleased(-4);
                            break;
                        case 1:
                            mapScene.onKeyPressed(-4);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (option) {
                        case 0:
                            mapScene.onKeyReleased(-3);
                            break;
                        case 1:
                            mapScene.onKeyPressed(-3);
                            break;
                        default:
                            break;
                    }
                }

                return;
            // Commands 2 and 3 return at once, and 4 and 5 break; either way they have no effect.
            case 2:
                return;
            case 3:
                return;
            case 4:
                break;
            case 5:
                break;
            case 6:
                // arg is the dialog index; the guide steps use this same controller to start
                // dialogs.
                mapScene.controller.startDialog(arg);
                break;
            case 7:
                // The cast keeps only the low 8 bits, so values outside -128 to 127 wrap; for
                // example 200 becomes -56.
                NpcManager.notifyAction((byte) arg);
                break;
            case 8:
                // Command 8 puts the scene back in normal play, for example after command 0 set
                // state 3.
                state = 0;
                break;
            case 9:
                // arg and option are the two target coordinates for the camera move; command 41
                // passes the same pair to jumpCameraTo.
                mapScene.moveCameraTo(arg, option);
                break;
            case 10:
                mapScene.followPlayer();
                break;
            // The listed command numbers share the default, so they do nothing here, just like any
            // number with no case.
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
                mapScene.npcManager.selectTarget(arg / 100, arg % 100);
                break;
            case 13:
                // The script index goes through mapCode first; for example arg 2 presses key 116,
                // and an index outside 0 to 9 sends 1000.
                mapScene.onKeyPressed(mapCode(arg));
                break;
            case 14:
                // Commands 13 and 14 form a matching press and release pair, both mapped through
                // mapCode.
                mapScene.onKeyReleased(mapCode(arg));
                break;
            case 15:
                break;
            case 16:
                // Command 16 has no effect for any arg: 0 to 2 return and all others break.
                switch (arg) {
                    case 0:
                    case 1:
                    case 2:
                        return;
                    default:
                }
                break;
            case 17:
                // arg and option are passed unchanged to the static NpcManager.notifyPosition.
                NpcManager.notifyPosition(arg, option);
                break;
            case 18:
                // The panel is shown first, then state goes to 0 so the normal overlay and key
                // handling come back.
                mapScene.panel.show(arg);
                state = 0;
                break;
            case 24:
                break;
            case 25:
                // Both parts are cast to byte after the split; for example arg 1203 with option 1
                // calls setNpcVisible(12, 3, true), and option 0 gives false.
                mapScene.npcManager.setNpcVisible((byte) (arg / 100), (byte) (arg % 100), option != 0);
                break;
            case 27:
                // arg 0 makes the camera follow the player, arg 1 centres it, and any other arg is
                // ignored.
                switch (arg) {
                    case 0:
                        mapScene.followPlayer();
                        break;
                    case 1:
                        mapScene.centerCamera();
                        break;
                    default:
                }
                break;
            case 28:
                // arg picks the interlude screen; state 3 is what then forwards keys and updates
                // to it.
                MyMid.instance.canvas.interlude.setScreen(arg);
                break;
            case 29:
                // Commands 29 to 32 share one pattern: option 0 clears held keys and option 1
                // sends a key to npcManager, -1 for 29, -2 for 30, -3 for 31 and -4 for 32.
                switch (option) {
                    case 0:
                        NpcManager.clearHeldKeys();
                        break;
                    case 1:
                        mapScene.npcManager.onKey(-1);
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
                        mapScene.npcManager.onKey(-2);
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
                        mapScene.npcManager.onKey(-3);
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
                        mapScene.npcManager.onKey(-4);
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
                // Both values are cast to byte, so each wraps outside -128 to 127, as in command
                // 7.
                mapScene.npcManager.actByType((byte) arg, (byte) option);
                break;
            case 41:
                mapScene.jumpCameraTo(arg, option);
                break;
            case 46:
                // Command 46 writes RoleData.stage directly; scene case 2 of command 59 sets the
                // same field to 2.
                RoleData.stage = arg;
                break;
            case 55:
                // arg picks one of 23 cell tables, 0 to 22; any other arg changes nothing.
                switch (arg) {
                    case 0:
                        // Each case writes every [row, col] cell of its treeEditCells table with
                        // the matching treeEditValue. Cases 5-7 and 9-13 also shake the screen by 3
                        // on both axes.
                        for (int i = 0; i < MapOverlay.treeEditCells0.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells0[i][0], MapOverlay.treeEditCells0[i][1], MapOverlay.treeEditValue0);
                        }
                        break;
                    case 1:
                        for (int i = 0; i < MapOverlay.treeEditCells1.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells1[i][0], MapOverlay.treeEditCells1[i][1], MapOverlay.treeEditValue1);
                        }
                        break;
                    case 2:
                        for (int i = 0; i < MapOverlay.treeEditCells2.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells2[i][0], MapOverlay.treeEditCells2[i][1], MapOverlay.treeEditValue2);
                        }
                        break;
                    case 3:
                        for (int i = 0; i < MapOverlay.treeEditCells3.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells3[i][0], MapOverlay.treeEditCells3[i][1], MapOverlay.treeEditValue3);
                        }
                        break;
                    case 4:
                        for (int i = 0; i < MapOverlay.treeEditCells4.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells4[i][0], MapOverlay.treeEditCells4[i][1], MapOverlay.treeEditValue4);
                        }
                        break;
                    case 5:
                        for (int i = 0; i < MapOverlay.treeEditCells5.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells5[i][0], MapOverlay.treeEditCells5[i][1], MapOverlay.treeEditValue5);
                        }

                        // Shakes on both axes by 3 right after the cells change, so the shake and
                        // the new tiles start on the same frame.
                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 6:
                        for (int i = 0; i < MapOverlay.treeEditCells6.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells6[i][0], MapOverlay.treeEditCells6[i][1], MapOverlay.treeEditValue6);
                        }

                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 7:
                        for (int i = 0; i < MapOverlay.treeEditCells7.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells7[i][0], MapOverlay.treeEditCells7[i][1], MapOverlay.treeEditValue7);
                        }

                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 8:
                        for (int i = 0; i < MapOverlay.treeEditCells8.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells8[i][0], MapOverlay.treeEditCells8[i][1], MapOverlay.treeEditValue8);
                        }
                        break;
                    case 9:
                        for (int i = 0; i < MapOverlay.treeEditCells9.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells9[i][0], MapOverlay.treeEditCells9[i][1], MapOverlay.treeEditValue9);
                        }

                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 10:
                        for (int i = 0; i < MapOverlay.treeEditCells10.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells10[i][0], MapOverlay.treeEditCells10[i][1], MapOverlay.treeEditValue10);
                        }

                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 11:
                        for (int i = 0; i < MapOverlay.treeEditCells11.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells11[i][0], MapOverlay.treeEditCells11[i][1], MapOverlay.treeEditValue11);
                        }

                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 12:
                        for (int i = 0; i < MapOverlay.treeEditCells12.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells12[i][0], MapOverlay.treeEditCells12[i][1], MapOverlay.treeEditValue12);
                        }

                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 13:
                        for (int i = 0; i < MapOverlay.treeEditCells13.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells13[i][0], MapOverlay.treeEditCells13[i][1], MapOverlay.treeEditValue13);
                        }

                        ScreenFx.shakeY(3);
                        ScreenFx.shakeX(3);
                        break;
                    case 14:
                        for (int i = 0; i < MapOverlay.treeEditCells14.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells14[i][0], MapOverlay.treeEditCells14[i][1], MapOverlay.treeEditValue14);
                        }
                        break;
                    case 15:
                        for (int i = 0; i < MapOverlay.treeEditCells15.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells15[i][0], MapOverlay.treeEditCells15[i][1], MapOverlay.treeEditValue15);
                        }
                        break;
                    case 16:
                        for (int i = 0; i < MapOverlay.treeEditCells16.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells16[i][0], MapOverlay.treeEditCells16[i][1], MapOverlay.treeEditValue16);
                        }
                        break;
                    case 17:
                        for (int i = 0; i < MapOverlay.treeEditCells17.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells17[i][0], MapOverlay.treeEditCells17[i][1], MapOverlay.treeEditValue17);
                        }
                        break;
                    case 18:
                        for (int i = 0; i < MapOverlay.treeEditCells18.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells18[i][0], MapOverlay.treeEditCells18[i][1], MapOverlay.treeEditValue18);
                        }
                        break;
                    case 19:
                        for (int i = 0; i < MapOverlay.treeEditCells19.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells19[i][0], MapOverlay.treeEditCells19[i][1], MapOverlay.treeEditValue19);
                        }
                        break;
                    case 20:
                        for (int i = 0; i < MapOverlay.treeEditCells20.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells20[i][0], MapOverlay.treeEditCells20[i][1], MapOverlay.treeEditValue20);
                        }
                        break;
                    case 21:
                        for (int i = 0; i < MapOverlay.treeEditCells21.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells21[i][0], MapOverlay.treeEditCells21[i][1], MapOverlay.treeEditValue21);
                        }
                        break;
                    case 22:
                        for (int i = 0; i < MapOverlay.treeEditCells22.length; ++i) {
                            mapScene.setTree(MapOverlay.treeEditCells22[i][0], MapOverlay.treeEditCells22[i][1], MapOverlay.treeEditValue22);
                        }
                    // The last table case runs into the empty default, which ends the same way as
                    // a break.
                    default:
                }
                break;
            case 59:
                // Picks a screen to load from arg. Except for arg 29 without a purchase, every
                // path then sets state 0 and makes the camera follow the player on this mapScene.
                // Args 100 to 109 load with mode 5, -1000 loads (1, -1), and any unlisted arg,
                // such as 15, loads (2, 15).
                switch (arg) {
                    case -1000:
                        LoadingScreen.enter(1, -1);
                        break;
                    case 0: {
                        // arg is 0 in this case, so mapId becomes 0 and the load call below uses
                        // that same 0.
                        RoleData.mapId = arg;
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
                        // Scene 2 also fixes stage 2 and picks a larger party: slots 0, 3, 4, 6,
                        // 11, 12, 14 and 15 are set to 1.
                        RoleData.mapId = arg;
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
                        LoadingScreen.enter(2, RoleData.mapId);
                        break;
                    }
                    case 10:
                        // Scene 10 keeps the current chosen array and only rebuilds the active
                        // roles from it after setting mapId and stage.
                        RoleData.mapId = arg;
                        RoleData.stage = 2;
                        RoleData.buildActiveRoles();
                        LoadingScreen.enter(2, RoleData.mapId);
                        break;
                    case 27:
                    case 28:
                        // Scenes 27 and 28 load without changing RoleData.
                        LoadingScreen.enter(2, arg);
                        break;
                    case 29:
                        // Scene 29 needs PurchaseCanvas.bought. Without it, the game opens the menu
                        // and returns before the state reset and followPlayer below.
                        if (!PurchaseCanvas.bought) {
                            // The menu is opened on screen (0, 0, 0) and the method returns, so
                            // state and camera stay as they were.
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
                // Runs after the load request, so it affects this scene only until the loading
                // screen replaces it.
                state = 0;
                mapScene.followPlayer();
                break;
            case 60:
                // Only the last two digits of arg are used; for example 1203 kills NPC 3, and the
                // hundreds part is dropped, unlike in commands 12 and 25.
                mapScene.npcManager.killNpc(arg % 100);
                break;
            case 61:
                // Same two-digit split as command 60, with option cast to byte as the action.
                mapScene.npcManager.actNpc(arg % 100, (byte) option);
                break;
            case 62:
                // The effect started here is the one paint() draws offset by the map scroll.
                ScreenFx.startEffect(arg, option);
                break;
            case 63:
                // Commands 63 and 64 are a clear and set pair on the same (arg, option) position
                // in the map.
                mapScene.clearBlockFlag(arg, option);
                break;
            case 64:
                mapScene.setBlockFlag(arg, option);
        }

    }

    /**
     * Turns a script key index 0-9 into the key code that mapScene expects. Any other index gives 1000.
     */
    private static int mapCode(int code) {
        // Fixed table with no arithmetic; for example index 4 gives 102 and index 9 gives 110.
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

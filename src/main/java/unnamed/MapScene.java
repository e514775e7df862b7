/*
 * Runs one playable map level: loadLevel reads the level's map and script text files, fills the
 * tile layers, the tree layout and the block flags, and resets the chest, NPC, script and dialog
 * helpers it owns. Each tick, update advances the NPCs, dialog and script using the NPC manager's
 * focus position, then drives the camera either toward that position or toward a target set by
 * moveCameraTo, jumpCameraTo or centerCamera. render paints the camera's tile map, copies the
 * camera corner into the static mapOffsetX and mapOffsetY, and draws every later layer relative to
 * that corner. Key events are routed by StageScene.state, and static settle flags let other code
 * poll whether a camera move has finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScene {
    private int playerX;
    private int playerY;
    private int deltaX;
    private int deltaY;
    /**
     * Top-left corner of the camera in map pixels, refreshed only in render while no fade runs, so
     * update and the camera methods work from the previous frame's corner.
     */
    public static int mapOffsetX;
    public static int mapOffsetY;
    /**
     * Map size in pixels, set by loadLevel as the tile count of layer 0 times 30; for example 20
     * rows give a mapHeight of 600.
     */
    public static int mapWidth;
    public static int mapHeight;
    private ScrollingTileMap camera;
    public MapOverlay panel;
    public DialogRunner controller;
    public ScriptPlayer scriptRunner;
    public NpcManager npcManager;
    public ChestManager chestManager;
    /**
     * One frame id per map cell; loadFrames turns the file's 1-based ids into indexes into
     * frameSprites, with -1 for an empty cell.
     */
    private short[][] treeLayout = null;
    private Image[] frameImages = null;
    private Sprite[] frameSprites = null;
    // maps a frame id to the image file it is cut from
    private final int[] frameImageIndex = new int[]{0, 1, 2, 3, 4, 5, 6, 7,
            8, 9, 10, 11, 12, 13, 14, 15,
            16, 17, 18, 19, 20, 21, 22,
            23, 24, 25, 26, 27, 28, 29, 30,
            30, 16, 30, 34, 35, 36, 37,
            37, 39};
    // maps a frame id to its sprite definition file
    private final int[] frameSpriteIndex = new int[]{0, 1, 2, 3, 4, 5, 6, 7,
            8, 9, 10, 11, 12, 13, 14, 15,
            16, 17, 18, 19, 20, 21, 22,
            23, 24, 25, 26, 27, 28, 29,
            30, 31, 32, 33, 34, 35, 36,
            37, 38, 39};
    private short[][][] mapLayers = null;
    /**
     * Per-cell collision grid: setBlockFlag writes 1, clearBlockFlag writes 0, and each change is
     * handed to the NPC manager.
     */
    private short[][] blockFlags = null;
    private byte stage;
    private String mapImageName;
    private Image mapImage;
    private int scrollX;
    private int scrollY;
    /**
     * Pixels the camera countdown offsets shrink by per update; loadLevel sets it to 6.
     */
    private byte scrollSpeed;
    private int currentStage;
    private int targetX;
    private int targetY;
    /**
     * 0 means the camera follows the player position, 1 means it heads for targetX and targetY;
     * the camera-moving methods switch it.
     */
    private int moveState;
    /**
     * These flags are static, so they are shared by every MapScene and readable through
     * isMoveFinished and isCameraLocked.
     */
    private static boolean xSettled = true;
    private static boolean ySettled = true;
    private static boolean cameraSettled = false;
    /**
     * Remaining distance of the current camera move, counted down toward 0 in update; it only
     * decides when the settle flags turn true, while the camera itself moves through followTarget.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Corner last recorded by isOffsetChanged.
     */
    private int lastX;
    private int lastY;

    public MapScene() {
        // -1 differs from any stage number, so the first loadLevel always records its stage.
        this.currentStage = -1;
        this.targetX = 0;
        this.targetY = 0;
        this.moveState = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.lastX = 0;
        this.lastY = 0;
    }

    public final void loadLevel(int stage) {
        // Kept to tell whether this call read a new tree layout, which decides at the end whether
        // frames must be loaded.
        short[][] lastTrees = this.treeLayout;
        // Each helper is created once and then reinitialised, so loadLevel can be called again for
        // a new level.
        if (npcManager == null) {
            npcManager = new NpcManager();
        }

        npcManager.initScene();

        if (panel == null) {
            this.panel = new MapOverlay();
        }

        if (chestManager == null) {
            this.chestManager = new ChestManager();
        }

        this.chestManager.loadImages();

        if (scriptRunner == null) {
            this.scriptRunner = new ScriptPlayer();
        }

        this.scriptRunner.init();

        if (controller == null) {
            this.controller = new DialogRunner();
        }

        this.controller.init();
        this.scrollSpeed = 6;

        String fileText;
        String pathString;

        // Only stage 0 resets the scroll position; other stages keep the previous values.
        if (stage == 0) {
            scrollX = 0;
            scrollY = 0;
        }

        this.stage = 0;

        if (this.camera == null) {
            // 320 by 240 matches the clip used in render, and 30 matches the tile size used for
            // mapWidth and mapHeight.
            this.camera = new ScrollingTileMap(320, 240, 30, (byte) 0);
        }

        if (this.currentStage != stage) {
            this.currentStage = stage;
        }

        // The data file has a header piece, then '#'-separated sections: the first holds the map
        // image name and the map string on two lines, and the next three feed the chests, the NPCs
        // and the overlay label. When the file is missing or empty, the layers, tree layout and
        // block flags of the previous level remain.
        if ((fileText = GameUtil.instance.readText(pathString =
                new StringBuffer().append("/data/data_").append(stage).append(
                        ".txt").toString())) != null
                && !fileText.equals("")) {
            String[] splitArray = GameUtil.splitString(fileText.trim(), "#");
            String[] rowArray = GameUtil.splitString(splitArray[1].trim(),
                    "\r\n");
            this.mapImageName = rowArray[0].trim();
            this.mapImage = ImageLoader.createImage(this.mapImageName);
            short[][][] layers = GameUtil.instance.loadMap(rowArray[1]
                    .trim());

            // the last two layers hold the tree layout and the block flags
            int layerCount = layers.length - 2;

            // For example four layers from loadMap give two drawn layers, with layer 2 as the tree
            // layout and layer 3 as the block flags; loadMap must return at least three layers or
            // the lines below throw.
            this.mapLayers = new short[layerCount][][];

            for (int i = 0; i < layerCount; i++) {
                this.mapLayers[i] = layers[i];
            }

            this.blockFlags = layers[layers.length - 1];
            this.treeLayout = layers[layers.length - 2];
            mapHeight = this.mapLayers[0].length *
                    30;
            mapWidth = this.mapLayers[0][0].length *
                    30;
            this.chestManager.loadChests(splitArray[2].trim());
            this.npcManager.loadNpcs(splitArray[3].trim());
            this.panel.setLabelText(splitArray[4].trim());
        }

        // A missing or empty script file still resets both runners, with null as their script.
        if ((fileText = GameUtil.instance.readText(pathString =
                new StringBuffer().append("/data/script_").append(stage)
                        .append(".txt").toString())) == null
                || fileText.equals("")) {
            this.scriptRunner.load(null);
            this.controller.loadScript(null);
        } else {
            // Section 1 of the script file feeds the script player and section 2 the dialog
            // runner.
            String[] splitArray = GameUtil.splitString(fileText.trim(), "#");
            this.scriptRunner.load(splitArray[1].trim());
            this.controller.loadScript(splitArray[2].trim());
        }

        // mapImage may still be the previous level's image when this call found no data file.
        if (this.camera != null
                && this.mapImage != null) {

            this.camera.load(this.mapImage, this.mapLayers, 0, 0, this
                    .scrollSpeed);

            pathString = "设置卡马克参数1";
        }

        // Only stages 0 to 20, 27 to 34, 36, 39 and 40 start script 0 right away; any other stage
        // loads its script without starting it.
        switch (stage) {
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
                this.scriptRunner.start(0);

                break;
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
                this.scriptRunner.start(0);

                break;
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
            case 39:
            case 40:
                this.scriptRunner.start(0);

                break;
            default:
                break;
        }

        // This must run after the layers are loaded. Without new map data the previous layout
        // stays, already shifted and with its frames loaded, so loadFrames runs only for a layout
        // read here.
        updatePlayerPosition();
        this.npcManager.setCollision(this.blockFlags);
        if (this.treeLayout != lastTrees) {
            loadFrames();
        }
    }

    /**
     * Drops the references this scene holds so a later loadLevel recreates them; chestManager, the
     * layers and the tree layout are kept.
     */
    public final void release() {
        this.camera = null;
        this.panel = null;
        this.controller = null;
        this.scriptRunner = null;

        // NpcManager.release is static, and is called only when this scene has created an NPC
        // manager.
        if (this.npcManager != null) {
            NpcManager.release();
        }

        this.npcManager = null;
        this.mapImage = null;
        this.frameSprites = null;
        this.frameImages = null;
    }

    /**
     * Called once per layout that loadLevel reads, because it decrements every treeLayout cell in
     * place. Running it twice on the same layout would shift every id again.
     */
    private void loadFrames() {
        if (this.frameSprites == null) {
            // The 200 slots are allocated once and reused; ids must stay below 40, the length of
            // frameImageIndex, or the lookups throw.
            this.frameSprites = new Sprite[200];
        }

        if (this.frameImages == null) {
            this.frameImages = new Image[200];
        }

        // Cleared so that frames of the previous layout are reloaded or dropped.
        for (int i = 0; i < this.frameSprites.length; i++) {
            this.frameSprites[i] = null;
        }

        for (int i = 0; i < this.frameImages.length; i++) {
            this.frameImages[i] = null;
        }

        for (int i = 0; i < this.treeLayout.length; i++) {
            for (int j = 0; j < this.treeLayout[i].length; j++) {
                // stored ids are 1-based; after this 0 becomes -1 for an empty cell
                this.treeLayout[i][j]--;

                if (this.treeLayout[i][j] == -1) {
                    continue;
                }

                // Images are cached by image number, so frame ids that share a file load it once:
                // ids 31 and 33 both map to f30.png, and id 32 maps to f16.png while its sprite
                // comes from f32.sprite.
                if (this.frameImages[this.frameImageIndex[this.treeLayout[i][j]]] == null) {
                    this.frameImages[this.frameImageIndex[this.treeLayout[i][j]]] = ImageLoader
                            .createImage(new StringBuffer("/farme/f").append(this.frameImageIndex[this.treeLayout[i][j]]).append(".png")
                                    .toString());
                }

                if (this.frameSprites[this.treeLayout[i][j]] == null) {
                    this.frameSprites[this.treeLayout[i][j]] = new Sprite(new StringBuffer(
                            "/farme/f").append(this.frameSpriteIndex[this.treeLayout[i][j]]).append(".sprite").toString(),
                            this.frameImages[this.frameImageIndex[this.treeLayout[i][j]]]);
                }
            }
        }
    }

    /**
     * Refreshes playerX and playerY from the NPC manager's focus, the point that follow mode in
     * update steers the camera to.
     */
    private void updatePlayerPosition() {
        this.deltaX = this.playerX - mapOffsetX;
        this.deltaY = this.playerY - mapOffsetY;
        this.playerX = NpcManager.getFocusX();
        this.playerY = NpcManager.getFocusY();
    }

    /**
     * Routes a key by StageScene.state: 0 goes to the NPCs, 2 to the dialog, and 7 to the dialog
     * first and to the NPCs only when the dialog is idle; other states ignore it.
     */
    public final void onKeyPressed(int key) {
        switch (StageScene.state) {
            case 0:
                this.npcManager.onKey(key);

                break;
            case 1:
                break;
            case 2:
                this.controller.setBoxMode(key);

                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
            case 6:
            default:
                break;
            case 7:
                this.controller.setBoxMode(key);

                if (this.controller.isIdle()) {
                    this.npcManager.onKey(key);
                }

                break;
        }
    }

    /**
     * Releases reach the NPC manager only in states 0 and 7.
     */
    public final void onKeyReleased(int key) {
        switch (StageScene.state) {
            case 0:
                NpcManager.onKeyReleased(key);

                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
            case 6:
            default:
                break;
            case 7:
                NpcManager.onKeyReleased(key);

                break;
        }
    }

    public final void render(Graphics g, int offsetX, int offsetY) {
        g.setColor(0);

        // While a fade runs, the camera and the trees are skipped and mapOffsetX and mapOffsetY
        // keep their last values.
        if (!ScreenFx.fading) {
            if (this.camera != null) {
                this.camera.paint(g, offsetX, offsetY);
                // Every layer painted below subtracts this corner to turn map coordinates into
                // screen coordinates, so it must be read before them.
                mapOffsetX = this.camera.getX();

                mapOffsetY = this.camera.getY();
            }

            g.setClip(offsetX, offsetY, 320,
                    240);

            g.setClip(0, 0, 320,
                    240);
        }

        this.chestManager.render(g, offsetX - mapOffsetX,
                offsetY - mapOffsetY);

        this.scriptRunner.paint(g, offsetX, offsetY);

        // rows are drawn top to bottom so that trees and NPCs overlap correctly
        int baseRow = mapOffsetY / 30;

        // Covers baseRow - 2 through baseRow + 12, fifteen rows; with mapOffsetY 95, baseRow is 3
        // and rows 1 to 15 are drawn, the eight visible rows plus margin. Rows outside the layout
        // draw no trees.
        for (int i = baseRow - 2;
             i < baseRow + 8 + 5;
             i++) {

            if (!ScreenFx.fading) {
                drawTrees(g, i, offsetX, offsetY);
            }

            this.npcManager.paintNpcs(g, i, offsetX, offsetY);
        }

        // Battle scene, effects, popups, banner and dialog are drawn after the rows so they sit
        // above the map.
        NpcManager.paintBattleScene(g, offsetX, offsetY);
        this.npcManager.paintSkillEffects(g, offsetX, offsetY);

        NpcManager.battleScene.renderPopup(g,
                160,
                60);

        DialogUi.paintFloatEffects(g, offsetX - mapOffsetX,
                offsetY - mapOffsetY);

        DialogUi.paintHitEffects(g, offsetX - mapOffsetX,
                offsetY - mapOffsetY);

        DialogUi.paintPopup(g, offsetX - mapOffsetX,
                offsetY - mapOffsetY);

        this.panel.drawScrollBanner(g);
        this.controller.paint(g);
    }

    /**
     * Scans every layout row but draws only row targetRow, since i * 30 / 30 equals i.
     */
    private void drawTrees(Graphics g, int targetRow, int offsetX, int offsetY) {
        for (int i = 0; i < this.treeLayout.length; i++) {
            if (i * 30 / 30 == targetRow) {
                for (int j = 0; j < this.treeLayout[i].length; j++) {
                    try {
                        // A cell is drawn only if it does not hold -1 and its corner passes
                        // intersects against a 500 by 420 area starting 150 pixels left of and 90
                        // above the camera corner; the sprite gets the cell's bottom edge as y.
                        if (this.treeLayout[i][j] != -1
                                && GameUtil.intersects(j * 30,
                                i * 30,
                                mapOffsetX - 150,
                                mapOffsetY - 90, 500,
                                420)) {
                            this.frameSprites[this.treeLayout[i][j]].paint(g, j * 30
                                    + offsetX - mapOffsetX, i * 30 + 30
                                    + offsetY - mapOffsetY);
                        }
                    } catch (Exception e) {
                        // An exception from one cell is printed with its row, column and id, and
                        // the loop carries on with the next cell.
                        System.out.println("出错位置 j+i=====" + i + "     " + j);
                        System.out.println("出错位置 other_trees[i][j]===" + this.treeLayout[i][j]);
                    }
                }
            }
        }
    }

    /**
     * Advances every loaded sprite one frame per update, visible or not; before loadFrames it does
     * nothing.
     */
    private void updateFrames() {
        if (this.frameSprites == null) {
            return;
        }

        for (int i = 0; i < this.frameSprites.length; i++) {
            if (this.frameSprites[i] != null) {
                this.frameSprites[i].nextFrame();
            }
        }
    }

    public final void update() {
        // NPCs move first so the focus position read next, for the dialog touch point and the
        // script, is this tick's.
        this.npcManager.update();
        updatePlayerPosition();
        this.controller.setTouchPoint(NpcManager.getFocusX(),
                NpcManager.getFocusY());

        this.controller.update();
        this.scriptRunner.update(NpcManager.getFocusX(),
                NpcManager.getFocusY());

        switch (this.moveState) {
            case 0:
                // In follow mode, unless cameraSettled is set, the offsets shrink by scrollSpeed
                // toward 0; with speed 6 an offsetX of 14 goes 8, 2, then clamps to 0 and sets
                // xSettled. The camera then follows the player every tick.
                if (!cameraSettled) {
                    if (this.offsetX > 0) {
                        this.offsetX -= this.scrollSpeed;

                        if (this.offsetX <= 0) {
                            this.offsetX = 0;
                            xSettled = true;
                        }
                    } else if (this.offsetX < 0) {
                        this.offsetX +=
                                this.scrollSpeed;

                        if (this.offsetX >= 0) {
                            this.offsetX = 0;
                            xSettled = true;
                        }
                    }

                    if (this.offsetY > 0) {
                        this.offsetY -= this.scrollSpeed;

                        if (this.offsetY <= 0) {
                            this.offsetY = 0;
                            ySettled = true;
                        }
                    } else if (this.offsetY < 0) {
                        this.offsetY +=
                                this.scrollSpeed;

                        if (this.offsetY >= 0) {
                            this.offsetY = 0;
                            ySettled = true;
                        }
                    }

                    if (xSettled
                            && ySettled) {

                        cameraSettled = true;
                    }
                }

                scrollTo(this.playerX, this.playerY);

                break;
            case 1:
                this.deltaX = this.playerX - mapOffsetX;
                this.deltaY = this.playerY - mapOffsetY;

                // In target mode, positive offsets fall by 30 while above 30 and by scrollSpeed
                // after that, so 70 goes 40, 10, 4, then clamps to 0. An axis already at 0 counts
                // as settled.
                if (this.offsetX > 0) {
                    if (this.offsetX > 30) {
                        this.offsetX -= 30;
                    } else {
                        this.offsetX -= this.scrollSpeed;
                    }

                    if (this.offsetX <= 0) {
                        this.offsetX = 0;
                        xSettled = true;
                    }
                } else if (this.offsetX < 0) {
                    if (this.offsetX < 30) {
                        this.offsetX += 30;
                    } else {
                        this.offsetX += this.scrollSpeed;
                    }

                    if (this.offsetX >= 0) {
                        this.offsetX = 0;
                        xSettled = true;
                    }
                } else {
                    xSettled = true;
                }

                if (this.offsetY > 0) {
                    if (this.offsetY > 30) {
                        this.offsetY -= 30;
                    } else {
                        this.offsetY -= this.scrollSpeed;
                    }

                    if (this.offsetY <= 0) {
                        this.offsetY = 0;
                        ySettled = true;
                    }
                } else if (this.offsetY < 0) {
                    if (this.offsetY < 30) {
                        this.offsetY += 30;
                    } else {
                        this.offsetY += this.scrollSpeed;
                    }

                    if (this.offsetY >= 0) {
                        this.offsetY = 0;
                        ySettled = true;
                    }
                } else {
                    ySettled = true;
                }

                // The camera keeps steering to the target only until both axes have settled.
                if (!xSettled
                        || !ySettled) {

                    scrollTo(this.targetX, this.targetY);
                }

                new
                        StringBuffer("tempMapoffx  ").append(this.offsetX)
                        .append(" tempMapoffy  ").append(this.offsetY)
                        .toString();

                new
                        StringBuffer("mm.getCM_Offx()  ").append(mapOffsetX)
                        .append(" mm.getCM_Offy()  ").append(mapOffsetY)
                        .append(" tempMoveX, tempMoveY : ").append(this.targetX).append(" ").append(this.targetY)
                        .toString();

                break;
            default:
                break;
        }
        updateFrames();
    }

    /**
     * Starts a camera move after clamping the target: an x past the map width becomes mapWidth -
     * 160, a y past the height becomes mapHeight - 120, and a y below 120 becomes 0. With mapWidth
     * 960, an x of 1000 becomes 800.
     */
    public final void moveCameraTo(int targetX, int targetY) {
        new

                StringBuffer("地图总宽: ").append(mapWidth)
                .toString();

        new

                StringBuffer("地图总高: ").append(mapHeight)
                .toString();

        new

                StringBuffer("输入坐标为: ").append(targetX)
                .append("_").append(targetY)
                .toString();

        this.moveState = 1;

        if (targetX > mapWidth) {
            targetX = mapWidth -
                    160;
        }

        if (targetY > mapHeight) {
            targetY = mapHeight -
                    120;
        } else if (targetY < 120) {
            targetY = 0;
        }

        new

                StringBuffer("实际前进坐标为: ").append(targetX)
                .append("_").append(targetY)
                .toString();

        this.targetX = targetX;

        this.targetY = targetY;

        // The countdown starts at the distance from the current corner, so a longer move keeps
        // isMoveFinished false for more updates.
        this.offsetX = targetX - mapOffsetX;

        this.offsetY = targetY - mapOffsetY;

        xSettled = false;
        ySettled = false;
    }

    /**
     * Treats the target as a screen centre, so 160 and 120, half of the 320 by 240 view, are
     * subtracted and negatives clamp to 0; with mapHeight 600, the point (100, 500) gives the
     * corner (0, 380).
     */
    public final void jumpCameraTo(int targetX, int targetY) {
        this.moveState = 1;

        if (targetX > mapWidth) {
            targetX = mapWidth -
                    160;
        }

        if (targetY > mapHeight) {
            targetY = mapHeight -
                    120;
        }

        targetX -= 160;

        targetY -= 120;

        if (targetX < 0) {
            targetX = 0;
        }

        if (targetY < 0) {
            targetY = 0;
        }

        new

                StringBuffer("实际前进坐标为: ").append(targetX)
                .append("_").append(targetY)
                .toString();

        this.targetX = targetX;

        this.targetY = targetY;

        // Zero offsets let the next target-mode update mark both axes settled, since the camera
        // has already been moved.
        this.offsetX = 0;
        this.offsetY = 0;
        xSettled = false;
        ySettled = false;
        this.camera.moveTo(targetX, targetY);
    }

    /**
     * Targets the centre of the current view, the corner plus 160 by 120, without moving the
     * camera; the next update settles both axes.
     */
    public final void centerCamera() {
        this.moveState = 1;

        this.targetX = mapOffsetX +
                160;

        this.targetY = mapOffsetY +
                120;

        this.offsetX = 0;
        this.offsetY = 0;
        xSettled = false;
        ySettled = false;
    }

    /**
     * Returns focus to battleScene. The offsets measure how far the player sits from the screen
     * centre.
     */
    public final void followPlayer() {
        NpcManager.setFocus(NpcManager.battleScene);
        this.moveState = 0;
        // With cameraSettled true, follow mode skips the countdown and goes straight to following
        // the player.
        cameraSettled = true;
        this.targetX = this.playerX;
        this.targetY = this.playerY;

        // For example a player at x 500 with the corner at 200 gives offsetX 140.
        this.offsetX = (this.playerX -
                mapOffsetX - 160);

        this.offsetY = (this.playerY -
                mapOffsetY - 120);

        xSettled = false;
        ySettled = false;
    }

    /**
     * True only once both axes of the latest move have settled; the flags are static, so this
     * reflects whichever scene moved last.
     */
    public static boolean isMoveFinished() {
        if (xSettled
                && ySettled) {

            return true;
        }

        return false;
    }

    /**
     * cameraSettled starts false and is set true by followPlayer or when the follow-mode countdown
     * finishes on both axes.
     */
    public static boolean isCameraLocked() {
        return cameraSettled;
    }

    private void scrollTo(int targetX, int targetY) {
        this.camera.followTarget(targetX, targetY);
    }

    /**
     * Returns true only when both axes differ from the last recorded corner, and records the new
     * corner only then; with last (0, 0) and a corner of (30, 0) it returns false and keeps (0,
     * 0).
     */
    public final boolean isOffsetChanged() {
        if (this.lastX - mapOffsetX == 0
                || this.lastY - mapOffsetY == 0) {

            return false;
        }
        if (this.lastX != mapOffsetX) {
            this.lastX = mapOffsetX;
        }

        if (this.lastY != mapOffsetY) {
            this.lastY = mapOffsetY;
        }

        return true;
    }

    /**
     * Expects an id already shifted as loadFrames leaves them, with -1 for empty, and needs
     * loadFrames to have allocated the frame arrays; the id's image and sprite are loaded on first
     * use before the cell is written.
     */
    public final void setTree(int row, int col, short value) {
        if (value != -1) {
            if (this.frameImages[this.frameImageIndex[value]] == null) {
                this.frameImages[this.frameImageIndex[value]] = ImageLoader.createImage(
                        new StringBuffer().append("/farme/f").append(this.frameImageIndex[value])
                                .append(".png").toString());
            }

            if (this.frameSprites[value] == null) {
                this.frameSprites[value] = new Sprite(
                        new StringBuffer().append("/farme/f").append(this.frameSpriteIndex[value])
                                .append(".sprite").toString(),
                        this.frameImages[this.frameImageIndex[value]]);
            }
        }

        this.treeLayout[row][col] = value;
    }

    /**
     * Writes the flag and hands the whole grid to the NPC manager so collisions see the change at
     * once.
     */
    public final void setBlockFlag(int row, int col) {
        this.blockFlags[row][col] = 1;
        this.npcManager.setCollision(this.blockFlags);
    }

    /**
     * Works like setBlockFlag but sets the cell back to 0.
     */
    public final void clearBlockFlag(int row, int col) {
        this.blockFlags[row][col] = 0;
        this.npcManager.setCollision(this.blockFlags);
    }
}

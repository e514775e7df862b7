/*
 * Runs one battle map: a tile cursor that the player steers to pick a unit and one of five menu
 * actions, an automatic enemy phase, and the banner pauses between phases. keyPressed and
 * keyReleased act only while mode is 0, walking the static turnStep and subState through
 * selection, moving, attacking, skills and items. update() runs once per tick to advance timers,
 * run the enemy decision steps in targetPhase, count down actionsLeft and slide the cursor.
 * render() both draws and finishes player actions, resetting the attackRange.visible,
 * attackArea.ready and itemMenu.active latches once an animation ends. enterMap() must run before
 * setMapData(), because it rebuilds the helpers that setMapData feeds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MyMid;

/**
 * Cursor and turn controller for the battle map, on a grid of 30-pixel tiles. positionX/positionY
 * is the cursor's top-left pixel, so column = positionX / 30 and row = positionY / 30. mode drives
 * the phase flow, turnStep the player's turn steps, and subState the open menu action.
 */
public final class BattleScene extends Actor {

    /**
     * Marker drawn on the cursor tile, offset by 15 pixels to the tile centre. enterMap creates it
     * only while it is still null, so one instance is kept across every map entered afterwards.
     */
    private Sprite mapPointSprite;
    /**
     * Reach overlay. The player's move choice and the enemy move step both call computeReach on
     * it, setMapData gives it the cost map, and update() calls updateOrigin on it every tick, so
     * it must exist before the first tick.
     */
    private MoveRange moveRange;
    /**
     * Ring of attackable tiles. The player's attack, hasTargetInRange and isTargetInRange all
     * overwrite this one ring. render() treats a false visible flag, once the attack and its
     * effects have played out, as the sign that the attack is over.
     */
    public RangeOverlay attackRange;
    /**
     * Area shape of the chosen skill. Its ready flag is cleared when a player cast starts and set
     * again by render() once the cast and its effects finish. castSkillOnArea reads its current
     * variant, and tryCastSkill reshapes it for enemies.
     */
    public ShapePiece attackArea;
    /**
     * Targeting overlay for items. keyPressed sets its origin on the unit's tile when an item is
     * chosen and checks every later fire press against it.
     */
    private TargetCursor targetCursor;
    /**
     * Route search shared by player moves and enemy moves. Its results are read straight after
     * each findPath call through getRoute, isGoalReached or getRouteUpTo, so another search in
     * between would replace the route being read.
     */
    private PathFinder pathFinder;
    /**
     * True from the moment a path is handed to the actor until update() sees the actor leave path
     * mode. While it is true, player keys in turnStep 1 are ignored and the cursor marker is
     * hidden during a move action.
     */
    public boolean moving;
    public int panelY;   // the cursor's on-screen y, set by render(); NpcManager moves the name tags by it
    public NpcActor actor;   // current acting unit
    /**
     * Skill list for the player's skill action. tryCastSkill also loads the enemy actor's skills
     * into it to draw a random one, so its contents follow whichever unit used it last.
     */
    private SkillMenu skillMenu;
    /**
     * Quick-item list for menu entry 3. enterMap rebuilds it and loads its images, and opening the
     * item action loads them again before the list is drawn.
     */
    public GoodsPanel itemMenu;
    /**
     * Banner shown between phases. setState receives 0 at the opening, -1 on maps that start
     * without a banner, 1 when the player gets control, 2 when the enemy phase starts, and 6 and 7
     * for the two action-count warnings.
     */
    public CgScreen cgScreen;
    /**
     * Menu art is loaded together; enterMap uses menuImage being null as the sign that none of the
     * menu images exist yet.
     */
    private Image menuImage;
    private Image indexImage;
    /**
     * indexSprite marks the focused icon; highlightSprite shares the same image and marks the
     * end-round entry instead.
     */
    private Sprite indexSprite;
    /**
     * Vertical slide of the action menu, 0 when lowered and -45 when fully raised. render() moves
     * it 10 pixels a frame, so rising takes five frames: -10, -20, -30, -40, then -50 clamped to
     * -45.
     */
    private int menuOffsetY;
    /**
     * One icon per menu entry, indexed like cursorIndex: 0 move, 1 attack, 2 skill, 3 item, 4
     * wait.
     */
    private Image[] menuIcons;
    private Sprite highlightSprite;
    /**
     * Pixel spot that cancelMove() returns the cursor to. It is set when a unit is selected, when
     * an action opens, when an enemy takes control and when a move finishes, so cancelling after a
     * move returns to the new tile, not the old one.
     */
    private int anchorX;
    private int anchorY;
    /**
     * Skill action step: 0 while the skill list is open, 1 while choosing the target area.
     */
    private int skillStep = 0;
    /**
     * Item action step: 0 while the item list is open, 1 while choosing the target unit.
     */
    private int itemStep = 0;
    /**
     * Phase: 0 player, 1 enemy, 2 and 3 timed pauses leading into the enemy and player phases, 4
     * opening banner, 7 and 8 action-count warnings, 6 once the budget is spent. update() returns
     * without further work in modes 5 and 6.
     */
    private int mode = 0;
    /**
     * Player turn step: 0 free cursor, 1 action menu, 2 turn finishing, 3 and 5 timed waits, 4
     * waiting on status damage. It is static so that applyTurnEffect and isIdle() can reach it
     * without an instance.
     */
    public static int turnStep = 0;
    /**
     * Open action: -1 none with the menu shown, 0 move, 1 attack, 2 skill, 3 item. keyPressed also
     * has handlers for 4.
     */
    private int subState = -1;
    /**
     * Focused menu entry from 0 to 4. nextMenuItem and prevMenuItem move it only onto entries
     * whose stats flag is on.
     */
    private int cursorIndex = 0;
    /**
     * True when up or down has moved focus off the five icons onto the end-round entry; left and
     * right do nothing while it is set.
     */
    private boolean endRoundFocused = false;
    /**
     * True while the end-round prompt drawn by renderConfirm is up. A second fire press ends the
     * round, and the right soft key closes the prompt.
     */
    private boolean confirmOpen = false;
    /**
     * Ticks counted in turnStep 2 once effects and skills are idle; past 10 the free cursor
     * returns.
     */
    private int idleTicks = 0;
    /**
     * Phase budget for the map. It drops by one each time an enemy phase ends; reaching 4 or 0
     * shows a warning, and a value below 0 stops the loop in mode 6.
     */
    private int actionsLeft = 10;
    /**
     * Starting budget for the map, kept so getMaxActions() can report it next to actionsLeft.
     */
    private int maxActions = actionsLeft;
    /**
     * Tick counter for the timed turn steps 3 and 5, reset to 0 as each of them ends.
     */
    private int waitTicks = 0;
    /**
     * Tile pixel at the centre of a skill area. It is stored when a cast starts and read by
     * castSkillOnArea when the cast pose ends.
     */
    private int savedX;
    private int savedY;
    /**
     * Skill-name popup state: set by setPopup when a cast starts and cleared by renderPopup once
     * the actor's effect ends.
     */
    private boolean popupVisible = false;
    private int popupIndex = -1;
    /**
     * Tick counter for the timed modes 2, 3, 4, 7 and 8.
     */
    private int modeTimer = 0;
    /**
     * Enemy decision step: 0 choose, 100 attacking, 200 casting, 300 moving, 301 choose again
     * after the move. 101, 201 and 302 mark a finished actor, and the switch in update() does
     * nothing for them.
     */
    private int targetPhase = 0;
    /**
     * Ticks an enemy waits, while the map offset is steady, before it starts deciding; resetTimers
     * sets it back to 0 for each new actor.
     */
    private int searchTimer = 0;
    /**
     * numId of the enemy's chosen target, or -1 before any choice; it is looked up again with
     * findNpcById before attacking.
     */
    private int targetUnitId = -1;

    /**
     * Skill category and id chosen by tryCastSkill for an enemy, read back by castSkillOnArea when
     * an actor with side 1 finishes casting.
     */
    private byte skillCategory = -1;
    private byte skillIndex = -1;

    /**
     * Sets up a map. The action budget comes from the per-level table before stage 11, from the
     * default for stage 26, and from the per-side-battle table otherwise. Images load only the first
     * time. Helpers are rebuilt every call, so state from the previous map is dropped.
     */
    public final void enterMap() {
        // All turn state is cleared and the cursor put at the map origin before the per-map values
        // below are applied.
        mode = 0;
        turnStep = 0;
        subState = -1;
        cursorIndex = 0;
        positionX = 0;
        positionY = 0;
        if (RoleData.mapId < 11) {
            actionsLeft = TeamSetupScreen.stageTurnLimits[RoleData.stage];
            maxActions = actionsLeft;
        } else if (RoleData.mapId == 26) {
            actionsLeft = TeamSetupScreen.defaultTurnLimit;
            maxActions = actionsLeft;
        } else {
            actionsLeft = TeamSetupScreen.sideBattleTurnLimits[RoleData.sideBattle];
            maxActions = actionsLeft;
        }
        modeTimer = 0;
        if (mapPointSprite == null) {
            mapPointSprite = new Sprite("/npc/map_point.sprite", "/npc/map_point.png");
        }
        if (menuImage == null) {
            menuImage = ImageLoader.createImage("/npc/ctrlMenu.png");
            indexImage = ImageLoader.createImage("/npc/ctrl_index.png");
            indexSprite = new Sprite("/npc/ctrl_index.sprite", indexImage);
            highlightSprite = new Sprite("/npc/ctrl_overR.sprite", indexImage);
            menuIcons = new Image[5];
            for (int n = 0; n < 5; n++) {
                menuIcons[n] = ImageLoader.createImage(new StringBuffer("/npc/ctrl_").append(n).append(".png").toString());
            }
        }
        // Drops any direction still held from the previous map, so the cursor does not start
        // sliding on its own.
        resetDirections();
        // moveSpeed divides the 30-pixel tile, so the cursor lands on every tile edge after five
        // steps; the positionX % 30 and positionY % 30 checks in keyPressed and update() rely on
        // that.
        moveSpeed = 6;
        // These helpers hold no map data of their own, so setMapData must be called after this
        // method for reach and routes to work.
        moveRange = new MoveRange();
        attackRange = new RangeOverlay();
        attackRange.initRings();
        attackArea = new ShapePiece();
        targetCursor = new TargetCursor();
        pathFinder = new PathFinder();
        skillMenu = new SkillMenu();
        itemMenu = new GoodsPanel();
        itemMenu.loadImages();
        cgScreen = new CgScreen();
        // Start with the opening banner (mode 4, cgScreen state 0); update() hands control to the
        // player once modeTimer passes 50.
        mode = 4;
        cgScreen.setState((byte) 0);
        // Maps 21 to 25 skip the banner and start in the player phase with the cursor on a fixed
        // tile, e.g. 210, 210 is column 7, row 7. Map 26 keeps the banner and only moves the
        // cursor, to column 5, row 8.
        switch (RoleData.mapId) {
            case 21:
                positionX = 210;
                positionY = 210;
                mode = 0;
                cgScreen.setState((byte) -1);
                return;
            case 22:
                positionX = 210;
                positionY = 210;
                mode = 0;
                cgScreen.setState((byte) -1);
                return;
            case 23:
                positionX = 180;
                positionY = 180;
                mode = 0;
                cgScreen.setState((byte) -1);
                return;
            case 24:
                positionX = 120;
                positionY = 240;
                mode = 0;
                cgScreen.setState((byte) -1);
                return;
            case 25:
                positionX = 90;
                positionY = 210;
                mode = 0;
                cgScreen.setState((byte) -1);
                return;
            case 26:
                positionX = 150;
                positionY = 240;
                break;
            default:
                break;
        }
    }

    private void resetDirections() {
        heldKeys[0] = -1;
        heldKeys[1] = -1;
    }

    /**
     * Feeds the same grid to the reach overlay and the route search. Both objects are rebuilt by
     * enterMap, so this must follow it on every map.
     */
    public final void setMapData(short[][] map) {
        moveRange.setCostMap(map);
        pathFinder.setMap(map);
    }

    public final void setActor(NpcActor actor) {
        this.actor = actor;
    }

    public final int getPixelX() {
        return positionX;
    }

    public final int getPixelY() {
        return positionY;
    }

    public final int getActionsLeft() {
        return actionsLeft;
    }

    public final int getMaxActions() {
        return maxActions;
    }

    /**
     * True only while the free cursor is active, i.e. turnStep is 0.
     */
    public static boolean isIdle() {
        if (turnStep == 0) {
            return true;
        }
        return false;
    }

    // Key codes: -1/116 up, -2/98 down, -3/102 left, -4/104 right, -5/103 fire, -6 left soft key, -7 right soft key
    public final void keyPressed(int key) {
        // Keys are ignored outside the player phase, including the opening banner, the warnings,
        // the pauses and the enemy phase.
        if (mode != 0) {
            return;
        }
        // turnStep 0 steers the free cursor and turnStep 1 drives the menu and the open action;
        // the timed steps 2 to 5 take no keys.
        switch (turnStep) {
            case 0:
                switch (key) {
                    case -6:
                    case -5:
                    case 103:
                        // Selecting needs a tile-aligned cursor on a cell where interactAt holds,
                        // and the unit there must be player side (-1).
                        if (positionY % 30 == 0 && positionX % 30 == 0) {
                            // interactAt takes row then column, so positionY / 30 comes first.
                            if (StageScene.instance.mapScene.npcManager.interactAt(positionY / 30, positionX / 30) && actor.getSide() == -1) {
                                // While StageScene.state is 7, stepCode gates each press. A press
                                // that matches the expected step advances the script to the next
                                // code. Elsewhere in this method, a press that does not match
                                // restarts the current script and returns without acting.
                                if (StageScene.state == 7) {
                                    switch (StageScene.stepCode) {
                                        case 205:
                                            System.out.println("找到玩家并按下");
                                            StageScene.instance.mapScene.controller.startDialog(4);
                                            StageScene.state = 7;
                                            StageScene.stepCode = 206;
                                            break;
                                        case 304:
                                            StageScene.instance.mapScene.controller.startDialog(3);
                                            StageScene.state = 7;
                                            StageScene.stepCode = 305;
                                            break;
                                        case 403:
                                            StageScene.instance.mapScene.controller.startDialog(2);
                                            StageScene.state = 7;
                                            StageScene.stepCode = 404;
                                            break;
                                        case 505:
                                            StageScene.instance.mapScene.controller.startDialog(4);
                                            StageScene.state = 7;
                                            StageScene.stepCode = 506;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Menu entries are turned off before the menu opens. Item is off
                                // with no quick items. Status type 1 blocks moving only, and
                                // status type 2 blocks every action except wait while ailmentTurns
                                // is above 0.
                                if (MyMid.instance.canvas.inventory.quickItems.size() == 0) {
                                    actor.stats.canUseItem = false;
                                }
                                if (actor.stats.ailmentType == 1 && actor.stats.ailmentTurns > 0) {
                                    actor.stats.canMove = false;
                                }
                                if (actor.stats.ailmentType == 2 && actor.stats.ailmentTurns > 0) {
                                    actor.stats.canMove = false;
                                    actor.stats.canAttack = false;
                                    actor.stats.canUseSkill = false;
                                    actor.stats.canUseItem = false;
                                }
                                // Held directions are cleared so the cursor does not keep sliding
                                // under the menu, and the anchor is the unit's tile for any later
                                // cancel.
                                resetDirections();
                                setAnchor(positionX, positionY);
                                subState = -1;
                                // Opening the menu focuses move, clears the end-round focus and
                                // lowers the menu slide to 0; render() raises it from there.
                                turnStep = 1;
                                cursorIndex = 0;
                                endRoundFocused = false;
                                menuOffsetY = 0;
                            }
                        }
                        break;
                    // Horizontal moves start only on a row edge (positionY % 30 == 0) and vertical
                    // moves only on a column edge, so the cursor never moves along both axes at
                    // once.
                    case -4:
                    case 104:
                        if (positionY % 30 == 0) {
                            // heldKeys works as a two-slot stack. Slot 0 is the newest held
                            // direction and slot 1 the one held before it, so releasing the newer
                            // key hands movement back to the older one.
                            heldKeys[1] = heldKeys[0];
                            heldKeys[0] = 3;
                        }
                        break;
                    case -3:
                    case 102:
                        if (positionY % 30 == 0) {
                            heldKeys[1] = heldKeys[0];
                            heldKeys[0] = 2;
                        }
                        break;
                    case -2:
                    case 98:
                        if (positionX % 30 == 0) {
                            heldKeys[1] = heldKeys[0];
                            heldKeys[0] = 1;
                        }
                        break;
                    case -1:
                    case 116:
                        if (positionX % 30 == 0) {
                            heldKeys[1] = heldKeys[0];
                            heldKeys[0] = 0;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                // No menu keys are taken while the unit walks or while actor.isTimed() holds.
                if (!moving && !actor.isTimed()) {
                    switch (subState) {
                        case -1:
                            switch (key) {
                                // Right soft key backs out. At scripted steps 306, 405 and 507 it
                                // restarts the dialog instead; otherwise an open prompt is closed,
                                // or the cursor returns to the anchor and the free cursor resumes.
                                case -7:
                                    if (StageScene.state == 7) {
                                        switch (StageScene.stepCode) {
                                            case 306:
                                                StageScene.instance.mapScene.controller.startDialog(3);
                                                StageScene.state = 7;
                                                StageScene.stepCode = 305;
                                                return;
                                            case 405:
                                                StageScene.instance.mapScene.controller.startDialog(2);
                                                StageScene.state = 7;
                                                StageScene.stepCode = 404;
                                                return;
                                            case 507:
                                                StageScene.instance.mapScene.controller.startDialog(4);
                                                StageScene.state = 7;
                                                StageScene.stepCode = 506;
                                                return;
                                            default:
                                                break;
                                        }
                                    }
                                    if (confirmOpen) {
                                        confirmOpen = false;
                                        return;
                                    }
                                    turnStep = 0;
                                    cancelMove();
                                    break;
                                case -6:
                                case -5:
                                case 103:
                                    // In the scripted sequence one entry is accepted at each step:
                                    // attack at 306, skill at 405 and item at 507. A match uses
                                    // break, so the entry still opens below; the end-round entry
                                    // or any other entry restarts the dialog and returns.
                                    if (StageScene.state == 7) {
                                        switch (StageScene.stepCode) {
                                            case 306:
                                                if (endRoundFocused) {
                                                    StageScene.instance.mapScene.controller.startDialog(3);
                                                    StageScene.state = 7;
                                                    StageScene.stepCode = 305;
                                                    return;
                                                }
                                                if (cursorIndex == 1) {
                                                    StageScene.instance.mapScene.controller.startDialog(4);
                                                    StageScene.state = 7;
                                                    StageScene.stepCode = 307;
                                                    break;
                                                }
                                                StageScene.instance.mapScene.controller.startDialog(3);
                                                StageScene.state = 7;
                                                StageScene.stepCode = 305;
                                                return;
                                            case 405:
                                                if (endRoundFocused) {
                                                    StageScene.instance.mapScene.controller.startDialog(2);
                                                    StageScene.state = 7;
                                                    StageScene.stepCode = 404;
                                                    return;
                                                }
                                                if (cursorIndex == 2) {
                                                    StageScene.instance.mapScene.controller.startDialog(3);
                                                    StageScene.state = 7;
                                                    StageScene.stepCode = 406;
                                                    break;
                                                }
                                                StageScene.instance.mapScene.controller.startDialog(2);
                                                StageScene.state = 7;
                                                StageScene.stepCode = 404;
                                                return;
                                            case 507:
                                                if (endRoundFocused) {
                                                    StageScene.instance.mapScene.controller.startDialog(4);
                                                    StageScene.state = 7;
                                                    StageScene.stepCode = 506;
                                                    return;
                                                }
                                                if (cursorIndex == 3) {
                                                    // Step 507 calls addQuickItem(0, 1) on the inventory
                                                    // before dialog 5 starts and the item action opens.
                                                    MyMid.instance.canvas.inventory.addQuickItem(0, 1);
                                                    StageScene.instance.mapScene.controller.startDialog(5);
                                                    StageScene.state = 7;
                                                    StageScene.stepCode = 508;
                                                    break;
                                                }
                                                StageScene.instance.mapScene.controller.startDialog(4);
                                                StageScene.state = 7;
                                                StageScene.stepCode = 506;
                                                return;
                                            default:
                                                break;
                                        }
                                    }
                                    // Pressing up or down moves the focus to the end-round
                                    // entry (endRoundFocused). The first fire press opens the
                                    // prompt and the second ends the player round.
                                    if (endRoundFocused) {
                                        // first press asks for confirmation, second press ends the round
                                        if (!confirmOpen) {
                                            confirmOpen = true;
                                            return;
                                        }
                                        // The special step (turnStep 5) is chosen only if the actor
                                        // allows it, the first quick item exists, and hp is under
                                        // half of max, e.g. hp 49 of 100. Otherwise turnStep is 3
                                        // when the AI picks a target, else 2.
                                        if (actor.stats.hasAutoHeal() && MyMid.instance.canvas.inventory.hasFirstQuickItem()
                                                && actor.stats.getHp() < actor.stats.getHpMax() / 2) {
                                            turnStep = 5;
                                        } else if (StageScene.instance.mapScene.chestManager.tryOpen(actor)) {
                                            turnStep = 3;
                                        } else {
                                            turnStep = 2;
                                        }
                                        // Every active, living player unit gets its turn effect
                                        // and startWait() as the round ends, not just the selected
                                        // one.
                                        for (int n = 0; n < StageScene.instance.mapScene.npcManager.npcs.length; n++) {
                                            NpcActor unit;
                                            if ((unit = StageScene.instance.mapScene.npcManager.npcs[n]) != null && unit.visible && !unit.dead
                                                    && -1 == unit.getSide()) {
                                                applyTurnEffect(unit);
                                                unit.startWait();
                                            }
                                        }
                                        cancelMove();
                                        StageScene.instance.mapScene.panel.checkEdgeTriggers();
                                        confirmOpen = false;
                                        return;
                                    }
                                    // Fire on an icon opens that action only if its stats flag is
                                    // on; a disabled entry leaves subState at -1 and the menu up.
                                    switch (cursorIndex) {
                                        case 0:
                                            if (actor.stats.canMove) {
                                                subState = 0;
                                                setAnchor(positionX, positionY);
                                                // Reach is computed from the unit's tile, column
                                                // first, with its move range and the unit grid; the
                                                // actor's own index in the manager is passed along
                                                // with the grid.
                                                moveRange.computeReach(positionX / 30, positionY / 30, actor.stats.getMoveRange(),
                                                        StageScene.instance.mapScene.npcManager.getNpcGrid(),
                                                        StageScene.instance.mapScene.npcManager.indexOfNpc(actor.numId));
                                                moveRange.visible = true;
                                            }
                                            break;
                                        case 1:
                                            if (actor.stats.canAttack) {
                                                subState = 1;
                                                setAnchor(positionX, positionY);
                                                // The ring is centred on the unit's tile with the
                                                // actor's attack range; the target is then picked by
                                                // moving the cursor inside it.
                                                attackRange.setRing(positionX / 30, positionY / 30, actor.stats.getAttackRange());
                                            }
                                            break;
                                        case 2:
                                            if (actor.stats.canUseSkill) {
                                                skillStep = 0;
                                                subState = 2;
                                                setAnchor(positionX, positionY);
                                                // The list is filled from the actor and focused on
                                                // its current entry. skillMenu.visible stays false
                                                // while the list is up, which also keeps render()
                                                // from drawing the map cursor.
                                                skillMenu.setSkills(actor.getSkillStates());
                                                skillMenu.select(skillMenu.selectedId());
                                                skillMenu.visible = false;
                                            }
                                            break;
                                        case 3:
                                            if (actor.stats.canUseItem) {
                                                itemStep = 0;
                                                subState = 3;
                                                setAnchor(positionX, positionY);
                                                // Re-selecting the current entry and reloading
                                                // images prepares the list, which render() draws
                                                // while itemStep is 0.
                                                itemMenu.select(itemMenu.selectedId());
                                                itemMenu.loadImages();
                                            }
                                            break;
                                        case 4:
                                            // Wait does nothing for a unit that is already
                                            // waiting.
                                            if (!actor.isWaiting()) {
                                                // A unit with an extra turn that has not used it
                                                // starts a fresh action set instead of ending. The
                                                // status restrictions are applied again because
                                                // resetMoveFlags() may have turned the flags back on.
                                                if (!actor.stats.hasExtraTurn() || actor.extraTurnUsed) {
                                                    // Regen on wait: hp regen is used when above 0,
                                                    // otherwise mp regen, each as a percent of the
                                                    // maximum, e.g. 10 percent of max hp 250 restores
                                                    // 25.
                                                    if (actor.stats.getHpRegenValue() > 0) {
                                                        actor.showUseEffect();
                                                        actor.changeHp(actor.stats.getHpMax() * actor.stats.getHpRegenValue() / 100);
                                                    } else if (actor.stats.getMpRegenValue() > 0) {
                                                        actor.showUseEffect();
                                                        actor.stats.addMp(actor.stats.getMpMax() * actor.stats.getMpRegenValue() / 100);
                                                    }
                                                    // The unit is set waiting and the cursor returned to
                                                    // the anchor before applyTurnEffect runs, since that
                                                    // call may switch turnStep to 4.
                                                    actor.startWait();
                                                    cancelMove();
                                                    applyTurnEffect(actor);
                                                    // If applyTurnEffect has just set turnStep to 4 for
                                                    // status damage, update() picks the next step once
                                                    // effects finish.
                                                    if (turnStep != 4) {
                                                        if (actor.stats.hasAutoHeal() && MyMid.instance.canvas.inventory.hasFirstQuickItem()
                                                                && actor.stats.getHp() < actor.stats.getHpMax() / 2) {
                                                            turnStep = 5;
                                                        } else if (StageScene.instance.mapScene.chestManager.tryOpen(actor)) {
                                                            turnStep = 3;
                                                        } else {
                                                            turnStep = 2;
                                                        }
                                                    }
                                                    // Edge triggers are checked after each unit's wait,
                                                    // as they are after ending the whole round.
                                                    StageScene.instance.mapScene.panel.checkEdgeTriggers();
                                                    break;
                                                }
                                                // Extra turn: focus returns to move, the turn is
                                                // marked as started and the unit's move flags are
                                                // reset for a second action set.
                                                cursorIndex = 0;
                                                actor.startExtraTurn();
                                                actor.resetMoveFlags();
                                                if (MyMid.instance.canvas.inventory.quickItems.size() == 0) {
                                                    actor.stats.canUseItem = false;
                                                }
                                                if (actor.stats.ailmentType == 1 && actor.stats.ailmentTurns > 0) {
                                                    actor.stats.canMove = false;
                                                }
                                                if (actor.stats.ailmentType == 2 && actor.stats.ailmentTurns > 0) {
                                                    actor.stats.canMove = false;
                                                    actor.stats.canAttack = false;
                                                    actor.stats.canUseSkill = false;
                                                    actor.stats.canUseItem = false;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case -4:
                                case 104:
                                    if (!endRoundFocused) {
                                        // Left and right step through the enabled icons, wrapping
                                        // from 4 to 0 and from 0 to 4.
                                        cursorIndex = nextMenuItem(cursorIndex, 0);
                                    }
                                    break;
                                case -3:
                                case 102:
                                    if (!endRoundFocused) {
                                        cursorIndex = prevMenuItem(cursorIndex, 0);
                                    }
                                    break;
                                case -2:
                                case 98:
                                    // Up and down both toggle between the icon row and the
                                    // end-round entry; the toggle is blocked while the prompt is
                                    // open.
                                    if (!confirmOpen) {
                                        endRoundFocused = !endRoundFocused;
                                    }
                                    break;
                                case -1:
                                case 116:
                                    if (!confirmOpen) {
                                        endRoundFocused = !endRoundFocused;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 0:
                            switch (key) {
                                // Cancel hides the reach, returns the cursor to the anchor and
                                // deactivates the route search; at scripted step 212 the dialog
                                // restarts instead.
                                case -7:
                                    if (StageScene.state == 7) {
                                        switch (StageScene.stepCode) {
                                            case 212:
                                                StageScene.instance.mapScene.controller.startDialog(8);
                                                StageScene.state = 7;
                                                StageScene.stepCode = 211;
                                                return;
                                            default:
                                                break;
                                        }
                                    }
                                    subState = -1;
                                    moveRange.visible = false;
                                    cancelMove();
                                    pathFinder.setActive(false);
                                    break;
                                case -5:
                                case 103:
                                    // A move needs a reachable tile other than the unit's own. The
                                    // route runs from the anchor, the tile the unit stood on when
                                    // move was chosen, to the cursor.
                                    if (moveRange.isReachable(positionX, positionY)
                                            && (positionX / 30 != actor.getCol() || positionY / 30 != actor.getRow())) {
                                        pathFinder.findPath(anchorX, anchorY, positionX, positionY);
                                        actor.setPath(pathFinder.getRoute());
                                        moveRange.visible = false;
                                        // moving stays true until update() sees the actor leave
                                        // path mode, and that check then reopens the menu on the
                                        // new tile.
                                        moving = true;
                                        if (StageScene.state == 7) {
                                            switch (StageScene.stepCode) {
                                                case 212:
                                                    StageScene.state = 7;
                                                    StageScene.stepCode = 2120;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        return;
                                    }
                                    // An unreachable or same-tile press does nothing, except that
                                    // scripted step 212 restarts its dialog.
                                    if (StageScene.state == 7) {
                                        switch (StageScene.stepCode) {
                                            case 212:
                                                System.out.println("超出界");
                                                StageScene.instance.mapScene.controller.startDialog(8);
                                                StageScene.state = 7;
                                                StageScene.stepCode = 211;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                case -4:
                                case 104:
                                    if (positionY % 30 == 0) {
                                        heldKeys[1] = heldKeys[0];
                                        heldKeys[0] = 3;
                                    }
                                    break;
                                case -3:
                                case 102:
                                    if (positionY % 30 == 0) {
                                        heldKeys[1] = heldKeys[0];
                                        heldKeys[0] = 2;
                                    }
                                    break;
                                case -2:
                                case 98:
                                    if (positionX % 30 == 0) {
                                        heldKeys[1] = heldKeys[0];
                                        heldKeys[0] = 1;
                                    }
                                    break;
                                case -1:
                                case 116:
                                    if (positionX % 30 == 0) {
                                        heldKeys[1] = heldKeys[0];
                                        heldKeys[0] = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            // Keys are ignored while the attack plays, a hit animation runs,
                            // effects are still showing or the skill manager is busy.
                            if (!actor.isAttacking() && !actor.isTakingHit() && DialogUi.isEffectsFinished()
                                    && StageScene.instance.mapScene.npcManager.skillManager.isIdle()) {
                                switch (key) {
                                    case -7:
                                        if (StageScene.state == 7) {
                                            switch (StageScene.stepCode) {
                                                case 310:
                                                    System.out.println("汉王攻击目标");
                                                    StageScene.instance.mapScene.controller.startDialog(6);
                                                    StageScene.state = 7;
                                                    StageScene.stepCode = 309;
                                                    return;
                                                default:
                                                    break;
                                            }
                                        }
                                        // Cancel returns the cursor to the anchor and closes the
                                        // attack.
                                        cancelMove();
                                        subState = -1;
                                        moveRange.visible = false;
                                        break;
                                    case -5:
                                    case 103:
                                        // An attack needs the cursor inside the visible ring and a
                                        // unit on that tile; findNpcAt takes row then column, and
                                        // an empty tile does nothing.
                                        if (attackRange.isInRange(positionX, positionY) && attackRange.visible) {
                                            NpcActor target;
                                            if ((target = StageScene.instance.mapScene.npcManager.findNpcAt(positionY / 30, positionX / 30)) == null) {
                                                if (StageScene.state == 7) {
                                                    switch (StageScene.stepCode) {
                                                        case 310:
                                                            StageScene.instance.mapScene.controller.startDialog(6);
                                                            StageScene.state = 7;
                                                            StageScene.stepCode = 309;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                return;
                                            }
                                            if (StageScene.state == 7) {
                                                switch (StageScene.stepCode) {
                                                    case 310:
                                                        StageScene.state = 7;
                                                        StageScene.stepCode = 311;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            // A unit of the same side is only recorded as target.
                                            // An opposing unit starts the attack animation, and
                                            // hiding the ring then tells render() that an attack
                                            // is under way.
                                            actor.setTarget(target);
                                            if (actor.getSide() != target.getSide()) {
                                                actor.chooseAttackAnim();
                                                attackRange.visible = false;
                                            }
                                        }
                                        break;
                                    case -4:
                                    case 104:
                                        if (positionY % 30 == 0) {
                                            heldKeys[1] = heldKeys[0];
                                            heldKeys[0] = 3;
                                        }
                                        break;
                                    case -3:
                                    case 102:
                                        if (positionY % 30 == 0) {
                                            heldKeys[1] = heldKeys[0];
                                            heldKeys[0] = 2;
                                        }
                                        break;
                                    case -2:
                                    case 98:
                                        if (positionX % 30 == 0) {
                                            heldKeys[1] = heldKeys[0];
                                            heldKeys[0] = 1;
                                        }
                                        break;
                                    case -1:
                                    case 116:
                                        if (positionX % 30 == 0) {
                                            heldKeys[1] = heldKeys[0];
                                            heldKeys[0] = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 2:
                            // Skill keys wait until the previous cast, the skill manager and all
                            // effects are done.
                            if (!actor.isCasting() && StageScene.instance.mapScene.npcManager.skillManager.isIdle() && DialogUi.isEffectsFinished()
                                    && !actor.isTimed()) {
                                switch (skillStep) {
                                    case 0:
                                        // The list handles its own navigation first; the focused
                                        // skill is then re-selected so the fire checks below read
                                        // its values.
                                        skillMenu.onKey(key);
                                        byte skill = skillMenu.selectedId();
                                        skillMenu.select(skill);
                                        switch (key) {
                                            case -7:
                                                if (StageScene.state == 7) {
                                                    switch (StageScene.stepCode) {
                                                        case 407:
                                                            StageScene.instance.mapScene.controller.startDialog(3);
                                                            StageScene.state = 7;
                                                            StageScene.stepCode = 406;
                                                            return;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                skillMenu.visible = true;
                                                subState = -1;
                                                cancelMove();
                                                break;
                                            case -5:
                                            case 103:
                                                if (StageScene.state == 7) {
                                                    switch (StageScene.stepCode) {
                                                        case 407:
                                                            if (skill == 30) {
                                                                StageScene.instance.mapScene.controller.startDialog(4);
                                                                StageScene.state = 7;
                                                                StageScene.stepCode = 408;
                                                                break;
                                                            }
                                                            StageScene.instance.mapScene.controller.startDialog(3);
                                                            StageScene.state = 7;
                                                            StageScene.stepCode = 406;
                                                            return;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                // A locked skill ignores fire. An unlocked one is
                                                // refused when it costs more than the current mp,
                                                // e.g. cost 12 against mp 10; otherwise its shape is
                                                // laid over the cursor and targeting begins.
                                                if (skillMenu.isUnlocked()) {
                                                    if (skillMenu.selectedMpCost() > actor.stats.getMp()) {
                                                        DialogUi.showMessage("气力不够", true);
                                                        return;
                                                    }
                                                    skillMenu.visible = true;
                                                    // Columns 1 and 2 of this skill's skillStats row
                                                    // give the two values that build the shape.
                                                    attackArea.setShape(NpcTable.skillStats[skill][1], NpcTable.skillStats[skill][2], positionX, positionY);
                                                    skillStep = 1;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 1:
                                        switch (key) {
                                            case -7:
                                                if (StageScene.state == 7) {
                                                    switch (StageScene.stepCode) {
                                                        case 410:
                                                            StageScene.instance.mapScene.controller.startDialog(5);
                                                            StageScene.state = 7;
                                                            StageScene.stepCode = 409;
                                                            return;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                subState = -1;
                                                moveRange.visible = false;
                                                skillStep = 0;
                                                cancelMove();
                                                break;
                                            case -5:
                                            case 103:
                                                // A cast needs the cursor inside the shape and
                                                // attackArea.ready set; a press while not ready is
                                                // swallowed with no effect.
                                                if (attackArea.hitsCell(positionX, positionY)) {
                                                    if (attackArea.ready) {
                                                        if (StageScene.state == 7) {
                                                            switch (StageScene.stepCode) {
                                                                case 410:
                                                                    // At scripted step 410 the skill must be aimed at
                                                                    // the actor's own tile; any other tile restarts the
                                                                    // dialog.
                                                                    if (actor.positionX == positionX && actor.positionY == positionY) {
                                                                        StageScene.state = 7;
                                                                        StageScene.stepCode = 411;
                                                                        break;
                                                                    }
                                                                    StageScene.instance.mapScene.controller.startDialog(5);
                                                                    StageScene.state = 7;
                                                                    StageScene.stepCode = 409;
                                                                    return;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        // Mp is paid when the cast starts. The cursor spot
                                                        // becomes the area centre for castSkillOnArea, and
                                                        // the popup shows the skill name until the effect
                                                        // ends.
                                                        actor.stats.addMp(-skillMenu.selectedMpCost());
                                                        actor.setSkillId(skillMenu.selectedId());
                                                        actor.startCast(actorFacing());
                                                        attackArea.ready = false;
                                                        saveTarget(positionX, positionY);
                                                        setPopup(skillMenu.selectedId());
                                                    }
                                                    return;
                                                }
                                                if (StageScene.state == 7) {
                                                    switch (StageScene.stepCode) {
                                                        case 410:
                                                            StageScene.instance.mapScene.controller.startDialog(5);
                                                            StageScene.state = 7;
                                                            StageScene.stepCode = 409;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                break;
                                            case -4:
                                            case 104:
                                                if (positionY % 30 == 0) {
                                                    heldKeys[1] = heldKeys[0];
                                                    heldKeys[0] = 3;
                                                }
                                                break;
                                            case -3:
                                            case 102:
                                                if (positionY % 30 == 0) {
                                                    heldKeys[1] = heldKeys[0];
                                                    heldKeys[0] = 2;
                                                }
                                                break;
                                            case -2:
                                            case 98:
                                                if (positionX % 30 == 0) {
                                                    heldKeys[1] = heldKeys[0];
                                                    heldKeys[0] = 1;
                                                }
                                                break;
                                            case -1:
                                            case 116:
                                                if (positionX % 30 == 0) {
                                                    heldKeys[1] = heldKeys[0];
                                                    heldKeys[0] = 0;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 3:
                            // Item keys wait until the previous use has finished.
                            if (!actor.isItemUsing()) {
                                switch (itemStep) {
                                    case 0:
                                        // The list scrolls first, then the focused item is
                                        // re-selected before fire or cancel are checked.
                                        itemMenu.scroll(key);
                                        itemMenu.select(itemMenu.selectedId());
                                        switch (key) {
                                            case -7:
                                                if (StageScene.state == 7) {
                                                    switch (StageScene.stepCode) {
                                                        case 510:
                                                            StageScene.instance.mapScene.controller.startDialog(6);
                                                            StageScene.state = 7;
                                                            StageScene.stepCode = 509;
                                                            return;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                subState = -1;
                                                cancelMove();
                                                break;
                                            case -5:
                                            case 103:
                                                if (StageScene.state == 7) {
                                                    switch (StageScene.stepCode) {
                                                        case 510:
                                                            // At scripted step 510 only item id 0 is accepted;
                                                            // any other item restarts the dialog.
                                                            if (itemMenu.selectedId() == 0) {
                                                                StageScene.instance.mapScene.controller.startDialog(7);
                                                                StageScene.state = 7;
                                                                StageScene.stepCode = 511;
                                                                break;
                                                            }
                                                            StageScene.instance.mapScene.controller.startDialog(6);
                                                            StageScene.state = 7;
                                                            StageScene.stepCode = 509;
                                                            return;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                // The targeting overlay is placed on the unit's
                                                // tile, where the cursor still sits.
                                                targetCursor.setOrigin(positionX, positionY);
                                                itemStep = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 1:
                                        switch (key) {
                                            case -7:
                                                if (StageScene.state == 7) {
                                                    switch (StageScene.stepCode) {
                                                        case 512:
                                                            StageScene.instance.mapScene.controller.startDialog(7);
                                                            StageScene.state = 7;
                                                            StageScene.stepCode = 511;
                                                            return;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                subState = -1;
                                                moveRange.visible = false;
                                                itemStep = 0;
                                                cancelMove();
                                                break;
                                            case -5:
                                            case 103:
                                                // A use needs the cursor inside the targeting
                                                // overlay and itemMenu.active set; a press on an
                                                // empty tile returns without acting.
                                                if (targetCursor.isCellAt(positionX, positionY)) {
                                                    if (itemMenu.active) {
                                                        NpcActor target;
                                                        if ((target = StageScene.instance.mapScene.npcManager.findNpcAt(positionY / 30, positionX / 30)) == null) {
                                                            if (StageScene.state == 7) {
                                                                switch (StageScene.stepCode) {
                                                                    case 512:
                                                                        StageScene.instance.mapScene.controller.startDialog(7);
                                                                        StageScene.state = 7;
                                                                        StageScene.stepCode = 511;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                            return;
                                                        }
                                                        actor.setTarget(target);
                                                        // Items apply only to units on the actor's own side;
                                                        // on an opposing unit only setTarget runs.
                                                        if (actor.getSide() == target.getSide()) {
                                                            if (StageScene.state == 7) {
                                                                switch (StageScene.stepCode) {
                                                                    case 512:
                                                                        StageScene.state = 7;
                                                                        StageScene.stepCode = 513;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                            }
                                                            // itemMenu.active works as a one-shot latch. render()
                                                            // sets it back once the use animation finishes.
                                                            actor.useItemOnTarget(itemMenu.selectedId());
                                                            // The used item is removed from the list straight
                                                            // after it is applied.
                                                            itemMenu.deleteSelected();
                                                            itemMenu.active = false;
                                                        }
                                                    }
                                                    return;
                                                }
                                                if (StageScene.state == 7) {
                                                    switch (StageScene.stepCode) {
                                                        case 512:
                                                            StageScene.instance.mapScene.controller.startDialog(7);
                                                            StageScene.state = 7;
                                                            StageScene.stepCode = 511;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                break;
                                            case -4:
                                            case 104:
                                                if (positionY % 30 == 0) {
                                                    heldKeys[1] = heldKeys[0];
                                                    heldKeys[0] = 3;
                                                }
                                                break;
                                            case -3:
                                            case 102:
                                                if (positionY % 30 == 0) {
                                                    heldKeys[1] = heldKeys[0];
                                                    heldKeys[0] = 2;
                                                }
                                                break;
                                            case -2:
                                            case 98:
                                                if (positionX % 30 == 0) {
                                                    heldKeys[1] = heldKeys[0];
                                                    heldKeys[0] = 1;
                                                }
                                                break;
                                            case -1:
                                            case 116:
                                                if (positionX % 30 == 0) {
                                                    heldKeys[1] = heldKeys[0];
                                                    heldKeys[0] = 0;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        // Here only cancel and cursor movement are handled; fire does nothing.
                        case 4:
                            switch (key) {
                                case -7:
                                    subState = -1;
                                    moveRange.visible = false;
                                    break;
                                case -5:
                                case 103:
                                    break;
                                case -4:
                                case 104:
                                    if (positionY % 30 == 0) {
                                        heldKeys[1] = heldKeys[0];
                                        heldKeys[0] = 3;
                                    }
                                    break;
                                case -3:
                                case 102:
                                    if (positionY % 30 == 0) {
                                        heldKeys[1] = heldKeys[0];
                                        heldKeys[0] = 2;
                                    }
                                    break;
                                case -2:
                                case 98:
                                    if (positionX % 30 == 0) {
                                        heldKeys[1] = heldKeys[0];
                                        heldKeys[0] = 1;
                                    }
                                    break;
                                case -1:
                                case 116:
                                    if (positionX % 30 == 0) {
                                        heldKeys[1] = heldKeys[0];
                                        heldKeys[0] = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            default:
                return;
        }
    }

    // Key release: drops the released direction from the two-slot direction stack
    public final void keyReleased(int key) {
        if (mode != 0) {
            return;
        }
        // Releases are handled in the same states where presses move the cursor: the free cursor,
        // move and attack targeting, and the targeting steps of skills and items.
        switch (turnStep) {
            case 0:
                switch (key) {
                    case -4:
                    case 104:
                        // Worked example: right then down held gives {1, 3}. Releasing down pops
                        // slot 0 and restores right as {3, -1}; releasing right first only clears
                        // slot 1, leaving {1, -1}.
                        if (heldKeys[0] == 3) {
                            heldKeys[0] = -1;
                            if (heldKeys[1] != -1) {
                                heldKeys[0] = heldKeys[1];
                                heldKeys[1] = -1;
                            }
                        } else if (heldKeys[1] == 3) {
                            heldKeys[1] = -1;
                        }
                        break;
                    case -3:
                    case 102:
                        if (heldKeys[0] == 2) {
                            heldKeys[0] = -1;
                            if (heldKeys[1] != -1) {
                                heldKeys[0] = heldKeys[1];
                                heldKeys[1] = -1;
                            }
                        } else if (heldKeys[1] == 2) {
                            heldKeys[1] = -1;
                        }
                        break;
                    case -2:
                    case 98:
                        if (heldKeys[0] == 1) {
                            heldKeys[0] = -1;
                            if (heldKeys[1] != -1) {
                                heldKeys[0] = heldKeys[1];
                                heldKeys[1] = -1;
                            }
                        } else if (heldKeys[1] == 1) {
                            heldKeys[1] = -1;
                        }
                        break;
                    case -1:
                    case 116:
                        if (heldKeys[0] == 0) {
                            heldKeys[0] = -1;
                            if (heldKeys[1] != -1) {
                                heldKeys[0] = heldKeys[1];
                                heldKeys[1] = -1;
                            }
                        } else if (heldKeys[1] == 0) {
                            heldKeys[1] = -1;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                switch (subState) {
                    case 0:
                        switch (key) {
                            case -4:
                            case 104:
                                if (heldKeys[0] == 3) {
                                    heldKeys[0] = -1;
                                    if (heldKeys[1] != -1) {
                                        heldKeys[0] = heldKeys[1];
                                        heldKeys[1] = -1;
                                    }
                                } else if (heldKeys[1] == 3) {
                                    heldKeys[1] = -1;
                                }
                                break;
                            case -3:
                            case 102:
                                if (heldKeys[0] == 2) {
                                    heldKeys[0] = -1;
                                    if (heldKeys[1] != -1) {
                                        heldKeys[0] = heldKeys[1];
                                        heldKeys[1] = -1;
                                    }
                                } else if (heldKeys[1] == 2) {
                                    heldKeys[1] = -1;
                                }
                                break;
                            case -2:
                            case 98:
                                if (heldKeys[0] == 1) {
                                    heldKeys[0] = -1;
                                    if (heldKeys[1] != -1) {
                                        heldKeys[0] = heldKeys[1];
                                        heldKeys[1] = -1;
                                    }
                                } else if (heldKeys[1] == 1) {
                                    heldKeys[1] = -1;
                                }
                                break;
                            case -1:
                            case 116:
                                if (heldKeys[0] == 0) {
                                    heldKeys[0] = -1;
                                    if (heldKeys[1] != -1) {
                                        heldKeys[0] = heldKeys[1];
                                        heldKeys[1] = -1;
                                    }
                                } else if (heldKeys[1] == 0) {
                                    heldKeys[1] = -1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (key) {
                            case -4:
                            case 104:
                                if (heldKeys[0] == 3) {
                                    heldKeys[0] = -1;
                                    if (heldKeys[1] != -1) {
                                        heldKeys[0] = heldKeys[1];
                                        heldKeys[1] = -1;
                                    }
                                } else if (heldKeys[1] == 3) {
                                    heldKeys[1] = -1;
                                }
                                break;
                            case -3:
                            case 102:
                                if (heldKeys[0] == 2) {
                                    heldKeys[0] = -1;
                                    if (heldKeys[1] != -1) {
                                        heldKeys[0] = heldKeys[1];
                                        heldKeys[1] = -1;
                                    }
                                } else if (heldKeys[1] == 2) {
                                    heldKeys[1] = -1;
                                }
                                break;
                            case -2:
                            case 98:
                                if (heldKeys[0] == 1) {
                                    heldKeys[0] = -1;
                                    if (heldKeys[1] != -1) {
                                        heldKeys[0] = heldKeys[1];
                                        heldKeys[1] = -1;
                                    }
                                } else if (heldKeys[1] == 1) {
                                    heldKeys[1] = -1;
                                }
                                break;
                            case -1:
                            case 116:
                                if (heldKeys[0] == 0) {
                                    heldKeys[0] = -1;
                                    if (heldKeys[1] != -1) {
                                        heldKeys[0] = heldKeys[1];
                                        heldKeys[1] = -1;
                                    }
                                } else if (heldKeys[1] == 0) {
                                    heldKeys[1] = -1;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        if (skillStep == 1) {
                            switch (key) {
                                case -4:
                                case 104:
                                    if (heldKeys[0] == 3) {
                                        heldKeys[0] = -1;
                                        if (heldKeys[1] != -1) {
                                            heldKeys[0] = heldKeys[1];
                                            heldKeys[1] = -1;
                                        }
                                    } else if (heldKeys[1] == 3) {
                                        heldKeys[1] = -1;
                                    }
                                    break;
                                case -3:
                                case 102:
                                    if (heldKeys[0] == 2) {
                                        heldKeys[0] = -1;
                                        if (heldKeys[1] != -1) {
                                            heldKeys[0] = heldKeys[1];
                                            heldKeys[1] = -1;
                                        }
                                    } else if (heldKeys[1] == 2) {
                                        heldKeys[1] = -1;
                                    }
                                    break;
                                case -2:
                                case 98:
                                    if (heldKeys[0] == 1) {
                                        heldKeys[0] = -1;
                                        if (heldKeys[1] != -1) {
                                            heldKeys[0] = heldKeys[1];
                                            heldKeys[1] = -1;
                                        }
                                    } else if (heldKeys[1] == 1) {
                                        heldKeys[1] = -1;
                                    }
                                    break;
                                case -1:
                                case 116:
                                    if (heldKeys[0] == 0) {
                                        heldKeys[0] = -1;
                                        if (heldKeys[1] != -1) {
                                            heldKeys[0] = heldKeys[1];
                                            heldKeys[1] = -1;
                                        }
                                    } else if (heldKeys[1] == 0) {
                                        heldKeys[1] = -1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 3:
                        if (itemStep == 1) {
                            switch (key) {
                                case -4:
                                case 104:
                                    if (heldKeys[0] == 3) {
                                        heldKeys[0] = -1;
                                        if (heldKeys[1] != -1) {
                                            heldKeys[0] = heldKeys[1];
                                            heldKeys[1] = -1;
                                        }
                                    } else if (heldKeys[1] == 3) {
                                        heldKeys[1] = -1;
                                    }
                                    break;
                                case -3:
                                case 102:
                                    if (heldKeys[0] == 2) {
                                        heldKeys[0] = -1;
                                        if (heldKeys[1] != -1) {
                                            heldKeys[0] = heldKeys[1];
                                            heldKeys[1] = -1;
                                        }
                                    } else if (heldKeys[1] == 2) {
                                        heldKeys[1] = -1;
                                    }
                                    break;
                                case -2:
                                case 98:
                                    if (heldKeys[0] == 1) {
                                        heldKeys[0] = -1;
                                        if (heldKeys[1] != -1) {
                                            heldKeys[0] = heldKeys[1];
                                            heldKeys[1] = -1;
                                        }
                                    } else if (heldKeys[1] == 1) {
                                        heldKeys[1] = -1;
                                    }
                                    break;
                                case -1:
                                case 116:
                                    if (heldKeys[0] == 0) {
                                        heldKeys[0] = -1;
                                        if (heldKeys[1] != -1) {
                                            heldKeys[0] = heldKeys[1];
                                            heldKeys[1] = -1;
                                        }
                                    } else if (heldKeys[1] == 0) {
                                        heldKeys[1] = -1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Reports whether outside code may act on this scene: false during the opening banner, the
     * warnings, the phase pauses, while the skill or item list is open, or while the actor casts.
     * A null actor only skips the casting check.
     */
    public final boolean canAct() {
        if (mode == 4) {
            return false;
        }
        if (mode == 7 || mode == 8) {
            return false;
        }
        if (mode == 2 || mode == 3) {
            return false;
        }
        if ((subState == 2 && skillStep == 0)
                || (subState == 3 && itemStep == 0)) {
            return false;
        }
        if (actor != null && actor.isCasting()) {
            return false;
        }
        return true;
    }

    private void setAnchor(int x, int y) {
        anchorX = x;
        anchorY = y;
    }

    /**
     * Puts the cursor back on the anchor; every cancel and every finished player action goes
     * through here.
     */
    private void cancelMove() {
        positionX = anchorX;
        positionY = anchorY;
    }

    /**
     * Records the tile pixel used as the skill area's centre.
     */
    private void saveTarget(int x, int y) {
        savedX = x;
        savedY = y;
    }

    /**
     * Steps left to the nearest enabled entry, wrapping 0 to 4. count caps the search at eleven
     * steps, and if no enabled entry is met the search returns wherever it stopped. Example: from
     * 3 with skill off, 2 is skipped and 1 is returned if attack is on.
     */
    private int prevMenuItem(int item, int count) {
        while (true) {
            if (count++ > 10) {
                return item;
            }
            if (--item < 0) {
                item = 4;
            }
            switch (item) {
                case 0:
                    if (!actor.stats.canMove) {
                        continue;
                    }
                    break;
                case 1:
                    if (!actor.stats.canAttack) {
                        continue;
                    }
                    break;
                case 2:
                    if (!actor.stats.canUseSkill) {
                        continue;
                    }
                    break;
                case 3:
                    if (!actor.stats.canUseItem) {
                        continue;
                    }
                    break;
                case 4:
                    if (!actor.stats.canWait) {
                        continue;
                    }
                    break;
                default:
                    break;
            }
            return item;
        }
    }

    /**
     * Mirror of prevMenuItem, stepping right and wrapping 4 to 0. Example: from 0 with attack off,
     * 1 is skipped and 2 is returned if skill is on.
     */
    private int nextMenuItem(int item, int count) {
        while (true) {
            if (count++ > 10) {
                return item;
            }
            if (++item > 4) {
                item = 0;
            }
            switch (item) {
                case 0:
                    if (!actor.stats.canMove) {
                        continue;
                    }
                    break;
                case 1:
                    if (!actor.stats.canAttack) {
                        continue;
                    }
                    break;
                case 2:
                    if (!actor.stats.canUseSkill) {
                        continue;
                    }
                    break;
                case 3:
                    if (!actor.stats.canUseItem) {
                        continue;
                    }
                    break;
                case 4:
                    if (!actor.stats.canWait) {
                        continue;
                    }
                    break;
                default:
                    break;
            }
            return item;
        }
    }

    /**
     * NpcActor calls this as its cast pose ends: the skill goes off over the area centred on
     * savedX/savedY. The top-left cell is the centre minus half the block size: centre row 6 with a
     * 5-row block starts at row 4. Cells marked -1 are outside the shape.
     */
    public final void castSkillOnArea() {
        byte[][] blocks = attackArea.getCurrentVariant();

        int startRow = savedY / 30 - blocks.length / 2;
        int startCol = savedX / 30 - blocks.length / 2;

        // The caster's own tile is passed to every castSkill call as the source position.
        int baseRow = actor.getRow();
        int baseCol = actor.getCol();

        byte skillId;
        byte category = (byte) NpcTable.getCategory(skillId = skillMenu.selectedId());
        // Enemy actors cast the skill and category chosen by tryCastSkill, not the player's
        // skill list.
        if (actor.getSide() == 1) {
            skillId = this.skillIndex;
            category = this.skillCategory;
        }

        // Each non-empty cell of the shape becomes one castSkill call: a tile with no unit gets
        // neither attacker nor target, the caster and its allies get a target with zero bonus, and
        // opponents get the caster as attacker, its skill damage bonus and flag 1.
        for (int row = 0; row < blocks.length; row++) {
            for (int col = 0; col < blocks[row].length; col++) {
                if (blocks[row][col] == -1) {
                    continue;
                }
                NpcActor unit;
                if ((unit = StageScene.instance.mapScene.npcManager.findNpcAt(row + startRow, col + startCol)) == null) {
                    StageScene.instance.mapScene.npcManager.skillManager.castSkill(
                            null, null,
                            baseRow, baseCol,
                            row + startRow, col + startCol,
                            category, 0, 0, skillId
                    );
                    continue;
                }
                // The caster counts as its own side, so an area covering its tile passes it as a
                // target with no attacker and no bonus.
                if (unit.equals(actor) || unit.getSide() == actor.getSide()) {
                    StageScene.instance.mapScene.npcManager.skillManager.castSkill(
                            null, unit,
                            baseRow, baseCol,
                            row + startRow, col + startCol,
                            category, 0, 0, skillId
                    );
                } else {
                    // For opponents the tile arguments are 0, 0, and the bonus is the flat skill
                    // damage bonus plus the per-skill percent bonus, added as plain numbers.
                    StageScene.instance.mapScene.npcManager.skillManager.castSkill(
                            actor, unit,
                            baseRow, baseCol,
                            0, 0,
                            category, actor.stats.getSkillDamageBonus() + actor.stats.getSkillDamagePercentBonus(skillId), 1, skillId
                    );
                }
            }
        }
    }

    /**
     * Facing code from the actor toward the cursor: 0 up, 1 down, 2 left, 3 right, the same codes
     * the direction keys write into heldKeys. The vertical difference is checked before the
     * horizontal one, so a diagonal target faces up or down. The same tile gives 1.
     */
    private int actorFacing() {
        // getRow() is compared with positionY / 30 and getCol() with positionX / 30, row before
        // column.
        if (actor.getRow() < positionY / 30) {
            return 1;
        }
        if (actor.getRow() > positionY / 30) {
            return 0;
        }
        if (actor.getCol() < positionX / 30) {
            return 3;
        }
        if (actor.getCol() > positionX / 30) {
            return 2;
        }
        return 1;
    }

    /**
     * Draws the menu, the open action's overlay, the cursor marker and the banner. It also
     * finishes attacks, casts and item uses by resetting their latches, so those actions complete
     * only while render() keeps being called.
     */
    public final void render(Graphics graphics, int offsetX, int offsetY) {
        // panelY is set before any early return, so name tags track the cursor even on frames
        // where nothing else is drawn.
        panelY = positionY + offsetY;
        if (ScriptPlayer.isStarted()) {
            return;
        }
        if (StageScene.state == 1) {
            return;
        }
        // During the enemy phase and its pause (modes 1 and 2) only the banner may appear, and
        // only when StageScene.state is 6.
        if (mode != 1 && mode != 2) {
            if (turnStep == 1) {
                // Anchor 33 is HCENTER | BOTTOM, so the menu sits centred on x 160 with its bottom
                // at 260 + menuOffsetY.
                graphics.drawImage(menuImage, 160, 260 + menuOffsetY, 33);
                // Disabled entries are skipped and leave a gap; icons sit 30 pixels apart from x
                // 98, e.g. item at 98 + 3 * 30 = 188.
                for (int n = 0; n < 5; n++) {
                    switch (n) {
                        case 0:
                            if (!actor.stats.canMove) {
                                continue;
                            }
                            break;
                        case 1:
                            if (!actor.stats.canAttack) {
                                continue;
                            }
                            break;
                        case 2:
                            if (!actor.stats.canUseSkill) {
                                continue;
                            }
                            break;
                        case 3:
                            if (!actor.stats.canUseItem) {
                                continue;
                            }
                            break;
                        case 4:
                            if (!actor.stats.canWait) {
                                continue;
                            }
                            break;
                        default:
                            break;
                    }
                    graphics.drawImage(menuIcons[n], 98 + n * 30, 240 + menuOffsetY, 33);
                }
                if (endRoundFocused) {
                    highlightSprite.paint(graphics, 160, 260 + menuOffsetY);
                    highlightSprite.nextFrame();
                } else {
                    // The focus marker uses the same 30-pixel spacing, 6 pixels above the icon
                    // row.
                    indexSprite.paint(graphics, 98 + cursorIndex * 30, 234 + menuOffsetY);
                    indexSprite.nextFrame();
                }
                // slide the menu in while choosing, out while a sub-action is active
                if (subState == -1 && turnStep == 1) {
                    menuOffsetY -= 10;
                    if (menuOffsetY < -45) {
                        menuOffsetY = -45;
                    }
                } else {
                    menuOffsetY += 10;
                    if (menuOffsetY > 0) {
                        menuOffsetY = 0;
                    }
                }
            }
            switch (turnStep) {
                case 1:
                    switch (subState) {
                        case 0:
                            moveRange.paint(graphics);
                            // The route preview is drawn against the negated map offset.
                            pathFinder.paint(graphics, -MapScene.mapOffsetX, -MapScene.mapOffsetY);
                            break;
                        case 1:
                            if (!actor.isAttacking() && !actor.isTakingHit() && DialogUi.isEffectsFinished()
                                    && StageScene.instance.mapScene.npcManager.skillManager.isIdle()) {
                                // A hidden ring with everything idle means the attack started in
                                // keyPressed has finished: the ring is shown again, the action
                                // closed, focus moved to wait for a stationary unit, and this
                                // frame's drawing stops here.
                                if (!attackRange.visible) {
                                    attackRange.visible = true;
                                    cancelAction();
                                    if (actor.isStationary()) {
                                        cursorIndex = 4;
                                    }
                                    return;
                                }
                                attackRange.paint(graphics);
                            }
                            break;
                        case 2:
                            switch (skillStep) {
                                case 0:
                                    skillMenu.paint(graphics);
                                    break;
                                case 1:
                                    if (!actor.isCasting() && StageScene.instance.mapScene.npcManager.skillManager.isIdle() && DialogUi.isEffectsFinished()) {
                                        // attackArea.ready false with the cast over marks the end
                                        // of a cast: it is re-armed, the action closed and the
                                        // cursor returned; while ready is true, the shape and the
                                        // preview under the cursor are drawn.
                                        if (!attackArea.ready) {
                                            attackArea.ready = true;
                                            if (actor.isStationary()) {
                                                cursorIndex = 4;
                                            }
                                            subState = -1;
                                            moveRange.visible = false;
                                            skillStep = 0;
                                            cancelMove();
                                        } else {
                                            attackArea.drawShape(graphics);
                                            attackArea.drawPreview(graphics, positionX, positionY);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            switch (itemStep) {
                                case 0:
                                    itemMenu.paint(graphics);
                                    break;
                                case 1:
                                    if (!actor.isItemUsing()) {
                                        // Same finishing step for items, using itemMenu.active as
                                        // the latch.
                                        if (!itemMenu.active) {
                                            itemMenu.active = true;
                                            if (actor.isStationary()) {
                                                cursorIndex = 4;
                                            }
                                            subState = -1;
                                            moveRange.visible = false;
                                            itemStep = 0;
                                            cancelMove();
                                        } else {
                                            targetCursor.paint(graphics);
                                            targetCursor.paintAt(graphics, positionX, positionY);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // The cursor marker is drawn on every frame of the free cursor; in the menu it is
            // hidden while walking, while an attack or effect plays, while the skill list is up
            // and during item use.
            switch (turnStep) {
                case 0:
                    // Adding 15 puts the marker on the centre of the 30-pixel tile.
                    mapPointSprite.paint(graphics, positionX + offsetX + 15, positionY + offsetY + 15);
                    break;
                case 1:
                    switch (subState) {
                        case 0:
                            if (!moving) {
                                mapPointSprite.paint(graphics, positionX + offsetX + 15, positionY + offsetY + 15);
                            }
                            break;
                        case 1:
                            if (!actor.isAttacking() && !actor.isTakingHit() && DialogUi.isEffectsFinished()) {
                                mapPointSprite.paint(graphics, positionX + offsetX + 15, positionY + offsetY + 15);
                            }
                            break;
                        case 2:
                            if (skillMenu.visible && DialogUi.isEffectsFinished() && !actor.isCasting()) {
                                mapPointSprite.paint(graphics, positionX + offsetX + 15, positionY + offsetY + 15);
                            }
                            break;
                        case 3:
                            switch (itemStep) {
                                case 1:
                                    if (!actor.isItemUsing()) {
                                        mapPointSprite.paint(graphics, positionX + offsetX + 15, positionY + offsetY + 15);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // The marker animation advances one frame per render call, even on frames where it was
            // not drawn.
            mapPointSprite.nextFrame();
            cgScreen.paint(graphics);
            return;
        }
        if (StageScene.state == 6) {
            cgScreen.paint(graphics);
        }
    }

    /**
     * Paints the banner alone; the offsets are not used.
     */
    public final void renderOverlay(Graphics graphics, int offsetX, int offsetY) {
        cgScreen.paint(graphics);
    }

    /**
     * Draws the end-round prompt while confirmOpen is set: an 80-pixel-high frame 320 pixels wide
     * from y 160, the question centred at x 160, and the two soft-key images in the bottom
     * corners, where anchor 3 is HCENTER | VCENTER.
     */
    public final void renderConfirm(Graphics graphics, int offsetX, int offsetY) {
        if (confirmOpen) {
            DialogUi.paintFrame(graphics, 0, 160, 320, 80);
            graphics.setColor(0xFFFFFF);
            graphics.setFont(GameHelp.font);
            graphics.drawString("是否结束本回合?", 160, 180, Graphics.HCENTER | Graphics.TOP);
            graphics.drawImage(DialogUi.keyImage, 0, 240, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(DialogUi.keyImages[0], 19, 228, 3);
            graphics.drawImage(DialogUi.keyImage, 320, 240, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawImage(DialogUi.keyImages[1], 301, 228, 3);
        }
    }

    /**
     * Closes the open action and returns the cursor to the anchor; render() calls it when an
     * attack finishes.
     */
    public final void cancelAction() {
        cancelMove();
        subState = -1;
        moveRange.visible = false;
    }

    private void setPopup(int index) {
        popupVisible = true;
        popupIndex = index;
    }

    /**
     * Shows the name of the skill being cast in a 70-pixel box centred on x 160, with one colour
     * pair for side -1 and another for every other side; it hides itself as soon as
     * actor.hasEffect goes false.
     */
    public final void renderPopup(Graphics graphics, int offsetX, int offsetY) {
        if (actor == null) {
            return;
        }
        if (!popupVisible) {
            return;
        }
        if (!actor.hasEffect) {
            popupVisible = false;
            return;
        }
        if (actor.getSide() == -1) {
            graphics.setColor(355515);
            graphics.fillRect(125, 60, 70, GameHelp.fontHeight + 4);
            graphics.setColor(1586250);
            graphics.drawRect(126, 61, 67, GameHelp.fontHeight + 4 - 3);
        } else {
            graphics.setColor(11146240);
            graphics.fillRect(125, 60, 70, GameHelp.fontHeight + 4);
            graphics.setColor(5116952);
            graphics.drawRect(126, 61, 67, GameHelp.fontHeight + 4 - 3);
        }
        graphics.setColor(0xFFFFFF);
        graphics.setFont(GameHelp.font);
        // popupIndex is the skill id stored by setPopup, from the player's list or from
        // tryCastSkill, used directly as the index into skillNames.
        graphics.drawString(NpcTable.skillNames[popupIndex], 160, 63, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Advances one tick: the timed turn steps come first, then the phase in mode, then cursor
     * movement and the end-of-move check. Branches that return skip the cursor part; modes 0 and 4
     * always reach it.
     */
    public final void update() {
        if (ScriptPlayer.isStarted()) {
            return;
        }
        // StageScene.state 6 freezes the whole tick, timers included.
        if (StageScene.state == 6) {
            return;
        }
        // Timed player-turn steps. In turnStep 3 the AI text appears at tick 20 and turnStep becomes 2
        // after tick 50. Turn step 5 waits 30 ticks and then asks the AI again.
        if (turnStep == 3) {
            waitTicks++;
            if (waitTicks == 20) {
                DialogUi.showMessage(StageScene.instance.mapScene.chestManager.lastItemMessage, false);
            }
            if (waitTicks > 50) {
                waitTicks = 0;
                turnStep = 2;
            }
            return;
        }
        if (turnStep == 5) {
            waitTicks++;
            if (waitTicks == 30) {
                waitTicks = 0;
                if (StageScene.instance.mapScene.chestManager.tryOpen(actor)) {
                    turnStep = 3;
                    return;
                }
                turnStep = 2;
            }
            return;
        }
        // Turn step 4 waits for status-damage effects to end. Unlike the menu path, it does not check
        // hp against half of max before choosing step 5.
        if (turnStep == 4) {
            if (DialogUi.isEffectsFinished() && StageScene.instance.mapScene.npcManager.skillManager.isIdle()) {
                if (actor.stats.hasAutoHeal() && MyMid.instance.canvas.inventory.hasFirstQuickItem()) {
                    turnStep = 5;
                    return;
                }
                if (StageScene.instance.mapScene.chestManager.tryOpen(actor)) {
                    turnStep = 3;
                    return;
                }
                turnStep = 2;
            }
            return;
        }
        // Turn step 2 waits 11 idle ticks, then frees the cursor and moves it onto the first unit
        // findNpcByKind returns for the actor's side.
        if (turnStep == 2 && DialogUi.isEffectsFinished() && StageScene.instance.mapScene.npcManager.skillManager.isIdle()) {
            idleTicks++;
            if (idleTicks > 10) {
                idleTicks = 0;
                turnStep = 0;
                NpcActor unit;
                // findNpcByKind gets the actor's side, so after an enemy's turn the cursor moves
                // to a unit of the enemy side.
                if ((unit = StageScene.instance.mapScene.npcManager.findNpcByKind(actor.getSide())) != null) {
                    positionX = unit.getX();
                    positionY = unit.getY();
                }
            }
            return;
        }
        // turnStep 2 reaches this switch while effects or the skill manager are still busy, so the
        // phase logic keeps running during that time.
        modeSwitch:
        switch (mode) {
            case 0:
                // The player phase ends when the manager reports it; the enemy pause follows with
                // no acting unit until mode 2 picks one.
                if (StageScene.instance.mapScene.npcManager.isFriendPhaseOver()) {
                    modeTimer = 0;
                    mode = 2;
                    actor = null;
                    cgScreen.setState((byte) 2);
                }
                break;
            case 1:
                // The enemy phase ends only once the manager reports it and no skill or effect is
                // still running.
                if (StageScene.instance.mapScene.npcManager.isEnemyPhaseOver() && StageScene.instance.mapScene.npcManager.skillManager.isIdle() && DialogUi.isEffectsFinished()) {
                    modeTimer = 0;
                    mode = 3;
                    actor = null;
                    StageScene.instance.mapScene.npcManager.updateNpcs();
                    // Worked example with a budget of 10: the sixth enemy phase leaves 4 and shows
                    // the first warning (mode 7), the tenth leaves 0 (mode 8), and an eleventh
                    // sets mode 6, where update() stops.
                    actionsLeft--;
                    if (actionsLeft == 4) {
                        mode = 7;
                        cgScreen.setState((byte) 6);
                        // findNpcByKind(-1) must return a player unit here; its result is used without
                        // a null check.
                        NpcActor unit = StageScene.instance.mapScene.npcManager.findNpcByKind(-1);
                        turnStep = 0;
                        positionX = unit.getX();
                        positionY = unit.getY();
                        return;
                    }
                    if (actionsLeft == 0) {
                        mode = 8;
                        cgScreen.setState((byte) 7);
                        NpcActor unit = StageScene.instance.mapScene.npcManager.findNpcByKind(-1);
                        turnStep = 0;
                        positionX = unit.getX();
                        positionY = unit.getY();
                        return;
                    }
                    if (actionsLeft < 0) {
                        mode = 6;
                        return;
                    }
                    // Normal case: back to the player, through the player pause, with the cursor
                    // on a player unit.
                    cgScreen.setState((byte) 1);
                    NpcActor unit = StageScene.instance.mapScene.npcManager.findNpcByKind(-1);
                    turnStep = 0;
                    positionX = unit.getX();
                    positionY = unit.getY();
                    return;
                }
                if (StageScene.instance.mapScene.npcManager.skillManager.isIdle() && DialogUi.isEffectsFinished()) {
                    // Once the current enemy finishes, control passes to the next living,
                    // non-waiting enemy on screen. Units off screen or at negative tiles are moved
                    // straight on with startWait().
                    if (actor.isAllIdle()) {
                        for (int n = 0; n < StageScene.instance.mapScene.npcManager.npcs.length; n++) {
                            if (StageScene.instance.mapScene.npcManager.npcs[n].getRow() >= 0 && StageScene.instance.mapScene.npcManager.npcs[n].getCol() >= 0
                                    && StageScene.instance.mapScene.npcManager.npcs[n].getX() <= MapScene.mapWidth
                                    && StageScene.instance.mapScene.npcManager.npcs[n].getY() <= MapScene.mapHeight) {
                                if (!StageScene.instance.mapScene.npcManager.npcs[n].dead && StageScene.instance.mapScene.npcManager.npcs[n].getSide() == 1
                                        && !StageScene.instance.mapScene.npcManager.npcs[n].isWaiting()) {
                                    actor = StageScene.instance.mapScene.npcManager.npcs[n];
                                    setPosition(actor.positionX, actor.positionY);
                                    setAnchor(positionX, positionY);
                                    resetTimers();
                                    return;
                                }
                            } else {
                                StageScene.instance.mapScene.npcManager.npcs[n].startWait();
                            }
                        }
                    }
                    // rooted becomes 1 for status type 1, which keeps the enemy from moving but
                    // still lets it attack or cast.
                    int rooted = 0;
                    switch (targetPhase) {
                        case 0:
                            // Nothing happens while the map offset is changing; then searchTimer
                            // counts 10 ticks before the enemy decides, and an enemy outside the
                            // map area just waits.
                            if (!StageScene.instance.mapScene.isOffsetChanged()) {
                                if (searchTimer < 10) {
                                    searchTimer++;
                                } else if (!GameUtil.intersects(actor.positionX, actor.positionY, 0, 0, MapScene.mapWidth, MapScene.mapHeight)) {
                                    actor.startWait();
                                } else {
                                    if (actor.stats.ailmentTurns > 0) {
                                        switch (actor.stats.ailmentType) {
                                            case 1:
                                                rooted = 1;
                                                break;
                                            // Status type 2 ends the enemy's turn at once; break
                                            // modeSwitch leaves the phase switch so the cursor
                                            // code below still runs this tick.
                                            case 2:
                                                actor.startWait();
                                                turnStep = 2;
                                                applyTurnEffect(actor);
                                                break modeSwitch;
                                            default:
                                                break;
                                        }
                                    }
                                    // waitMode 0 aims at the first visible, living unit of another
                                    // side, and waitMode 4 at the numId in stats.waitTarget;
                                    // hasTargetInRange may still replace the choice with the unit
                                    // it finds.
                                    switch (actor.stats.waitMode) {
                                        case 0:
                                            for (int n = 0; n < StageScene.instance.mapScene.npcManager.npcs.length; n++) {
                                                NpcActor unit;
                                                if ((unit = StageScene.instance.mapScene.npcManager.npcs[n]).visible && !unit.dead
                                                        && actor.getSide() != unit.getSide()) {
                                                    targetUnitId = unit.numId;
                                                    break;
                                                }
                                            }
                                            break;
                                        case 4:
                                            targetUnitId = actor.stats.waitTarget;
                                            break;
                                        default:
                                            break;
                                    }
                                    // Order of preference: attack a unit in range, else try a
                                    // skill, else move toward a target.
                                    if (hasTargetInRange()) {
                                        actor.setTarget(StageScene.instance.mapScene.npcManager.findNpcById(targetUnitId));
                                        actor.chooseAttackAnim();
                                        targetPhase = 100;
                                    } else if (tryCastSkill()) {
                                        targetPhase = 200;
                                    } else {
                                        if (rooted == 0) {
                                            // Reach is computed for the enemy too, from the cursor
                                            // tile that update() placed on it when it took
                                            // control.
                                            moveRange.computeReach(positionX / 30, positionY / 30, actor.stats.getMoveRange(),
                                                    StageScene.instance.mapScene.npcManager.getNpcGrid(),
                                                    StageScene.instance.mapScene.npcManager.indexOfNpc(actor.numId));
                                            // copy of the cost map with every living on-screen unit marked as blocked
                                            short[][] blocked = new short[StageScene.instance.mapScene.npcManager.collision.length][StageScene.instance.mapScene.npcManager.collision[0].length];
                                            for (int n = 0; n < blocked.length; n++) {
                                                System.arraycopy(StageScene.instance.mapScene.npcManager.collision[n], 0, blocked[n], 0, blocked[n].length);
                                            }
                                            for (int n = 0; n < StageScene.instance.mapScene.npcManager.npcs.length; n++) {
                                                if (!StageScene.instance.mapScene.npcManager.npcs[n].dead
                                                        && GameUtil.intersects(StageScene.instance.mapScene.npcManager.npcs[n].positionX,
                                                        StageScene.instance.mapScene.npcManager.npcs[n].positionY, 0, 0, MapScene.mapWidth, MapScene.mapHeight)) {
                                                    // blocked is indexed row first; every living unit
                                                    // inside the map area marks its tile as 1, so no
                                                    // neighbour tile under a unit is chosen as a goal.
                                                    blocked[StageScene.instance.mapScene.npcManager.npcs[n].getRow()][StageScene.instance.mapScene.npcManager.npcs[n].getCol()] = 1;
                                                }
                                            }
                                            int targetIndex = -1;
                                            int moved;
                                            // Move modes: 0 and 1 look for a unit not on side 1
                                            // and walk to a free tile beside it, 2 and 3 never
                                            // move, 4 heads for a unit kind first. moved records
                                            // whether a path was given to the actor.
                                            switch (actor.getMoveMode()) {
                                                case 0: {
                                                    // With a search range r, only units whose position
                                                    // GameUtil.intersects places inside the square of
                                                    // (2r + 1) tiles centred on the enemy count: r = 2
                                                    // gives a 150-pixel square starting 60 pixels up and
                                                    // left of it.
                                                    if (actor.getSearchRange() > 0) {
                                                        for (int n = 0; n < StageScene.instance.mapScene.npcManager.npcs.length; n++) {
                                                            if (StageScene.instance.mapScene.npcManager.npcs[n].visible && StageScene.instance.mapScene.npcManager.npcs[n].getSide() != 1
                                                                    && GameUtil.intersects(StageScene.instance.mapScene.npcManager.npcs[n].positionX,
                                                                    StageScene.instance.mapScene.npcManager.npcs[n].positionY,
                                                                    actor.positionX - actor.getSearchRange() * 30, actor.positionY - actor.getSearchRange() * 30,
                                                                    ((actor.getSearchRange() << 1) + 1) * 30,
                                                                    ((actor.getSearchRange() << 1) + 1) * 30)) {
                                                                targetIndex = n;
                                                                int row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                                int col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                                boolean reached = false;
                                                                // Neighbour tiles are tried left, up, down, right;
                                                                // the first one that isGoalReached confirms wins,
                                                                // and its route stays in pathFinder for getRouteUpTo
                                                                // below.
                                                                if (col - 1 >= 0 && blocked[row][col - 1] == 0) {
                                                                    col--;
                                                                    pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                    reached = pathFinder.isGoalReached();
                                                                }
                                                                if (reached) {
                                                                    break;
                                                                }
                                                                row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                                col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                                if (row - 1 >= 0 && blocked[row - 1][col] == 0) {
                                                                    row--;
                                                                    pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                    reached = pathFinder.isGoalReached();
                                                                }
                                                                if (reached) {
                                                                    break;
                                                                }
                                                                row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                                col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                                if (row + 1 < blocked.length && blocked[row + 1][col] == 0) {
                                                                    row++;
                                                                    pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                    reached = pathFinder.isGoalReached();
                                                                }
                                                                if (reached) {
                                                                    break;
                                                                }
                                                                row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                                col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                                if (col + 1 < blocked[0].length && blocked[row][col + 1] == 0) {
                                                                    col++;
                                                                    pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                    reached = pathFinder.isGoalReached();
                                                                }
                                                                if (reached) {
                                                                    break;
                                                                }
                                                                // No neighbour of this unit was reachable, so it is
                                                                // dropped and the loop moves on to the next unit.
                                                                targetIndex = -1;
                                                            }
                                                        }
                                                        byte[][] path;
                                                        // The route is cut to the move range, then steps
                                                        // ending on an occupied tile are dropped; a null
                                                        // result means the enemy does not move.
                                                        if (targetIndex != -1 && (path = shortenRoute(pathFinder.getRouteUpTo(actor.stats.getMoveRange()))) != null) {
                                                            actor.setPath(path);
                                                            moveRange.visible = false;
                                                            moving = true;
                                                            moved = 1;
                                                            break;
                                                        }
                                                        moved = 0;
                                                        break;
                                                    }
                                                    // Without a search range, every visible unit not on
                                                    // side 1 is a candidate, taken in array order.
                                                    for (int n = 0; n < StageScene.instance.mapScene.npcManager.npcs.length; n++) {
                                                        if (StageScene.instance.mapScene.npcManager.npcs[n].visible && StageScene.instance.mapScene.npcManager.npcs[n].getSide() != 1) {
                                                            targetIndex = n;
                                                            int row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                            int col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                            boolean reached = false;
                                                            if (col - 1 >= 0 && blocked[row][col - 1] == 0) {
                                                                col--;
                                                                pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                reached = pathFinder.isGoalReached();
                                                            }
                                                            if (reached) {
                                                                break;
                                                            }
                                                            row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                            col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                            if (row - 1 >= 0 && blocked[row - 1][col] == 0) {
                                                                row--;
                                                                pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                reached = pathFinder.isGoalReached();
                                                            }
                                                            if (reached) {
                                                                break;
                                                            }
                                                            row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                            col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                            if (row + 1 < blocked.length && blocked[row + 1][col] == 0) {
                                                                row++;
                                                                pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                reached = pathFinder.isGoalReached();
                                                            }
                                                            if (reached) {
                                                                break;
                                                            }
                                                            row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                            col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                            if (col + 1 < blocked[0].length && blocked[row][col + 1] == 0) {
                                                                col++;
                                                                pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                reached = pathFinder.isGoalReached();
                                                            }
                                                            if (reached) {
                                                                break;
                                                            }
                                                            targetIndex = -1;
                                                        }
                                                    }
                                                    byte[][] path;
                                                    if (targetIndex != -1 && (path = shortenRoute(pathFinder.getRouteUpTo(actor.stats.getMoveRange()))) != null) {
                                                        actor.setPath(path);
                                                        moveRange.visible = false;
                                                        moving = true;
                                                        moved = 1;
                                                        break;
                                                    }
                                                    moved = 0;
                                                    break;
                                                }
                                                case 1: {
                                                    // Mode 1 moves only when the search range is 0 or
                                                    // less; with a positive range the enemy holds its
                                                    // ground.
                                                    if (actor.getSearchRange() <= 0) {
                                                        for (int n = 0; n < StageScene.instance.mapScene.npcManager.npcs.length; n++) {
                                                            if (StageScene.instance.mapScene.npcManager.npcs[n].visible && StageScene.instance.mapScene.npcManager.npcs[n].getSide() != 1) {
                                                                targetIndex = n;
                                                                int row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                                int col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                                boolean reached = false;
                                                                if (col - 1 >= 0 && blocked[row][col - 1] == 0) {
                                                                    col--;
                                                                    pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                    reached = pathFinder.isGoalReached();
                                                                }
                                                                if (reached) {
                                                                    break;
                                                                }
                                                                row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                                col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                                if (row - 1 >= 0 && blocked[row - 1][col] == 0) {
                                                                    row--;
                                                                    pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                    reached = pathFinder.isGoalReached();
                                                                }
                                                                if (reached) {
                                                                    break;
                                                                }
                                                                row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                                col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                                if (row + 1 < blocked.length && blocked[row + 1][col] == 0) {
                                                                    row++;
                                                                    pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                    reached = pathFinder.isGoalReached();
                                                                }
                                                                if (reached) {
                                                                    break;
                                                                }
                                                                row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                                col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                                if (col + 1 < blocked[0].length && blocked[row][col + 1] == 0) {
                                                                    col++;
                                                                    pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                    reached = pathFinder.isGoalReached();
                                                                }
                                                                if (reached) {
                                                                    break;
                                                                }
                                                                targetIndex = -1;
                                                            }
                                                        }
                                                        byte[][] path;
                                                        if (targetIndex != -1 && (path = shortenRoute(pathFinder.getRouteUpTo(actor.stats.getMoveRange()))) != null) {
                                                            actor.setPath(path);
                                                            moveRange.visible = false;
                                                            moving = true;
                                                            moved = 1;
                                                            break;
                                                        }
                                                    }
                                                    moved = 0;
                                                    break;
                                                }
                                                case 2:
                                                    moved = 0;
                                                    break;
                                                case 3:
                                                    moved = 0;
                                                    break;
                                                // Move mode 4 first heads for a unit whose kind
                                                // equals stats.waitTarget. If no unit of that kind
                                                // exists, or none can be reached, it falls back to
                                                // the nearest reachable opponent.
                                                case 4: {
                                                    // head for the unit of the configured kind first, then any enemy
                                                    int targetKind = actor.stats.waitTarget;
                                                    int kindPresent = 0;
                                                    int n = 0;
                                                    while (n < StageScene.instance.mapScene.npcManager.npcs.length) {
                                                        if (StageScene.instance.mapScene.npcManager.npcs[n].roleId == targetKind) {
                                                            kindPresent = 1;
                                                        }
                                                        // Only the first visible unit of the wanted kind is
                                                        // tried; the loop ends after it whether or not a
                                                        // neighbour tile was reached.
                                                        if (!StageScene.instance.mapScene.npcManager.npcs[n].visible || StageScene.instance.mapScene.npcManager.npcs[n].roleId != targetKind) {
                                                            n++;
                                                            continue;
                                                        }
                                                        int row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                        int col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                        boolean reached = false;
                                                        if (col - 1 >= 0 && blocked[row][col - 1] == 0) {
                                                            col--;
                                                            pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                            reached = pathFinder.isGoalReached();
                                                        }
                                                        if (!reached) {
                                                            row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                            col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                            if (row - 1 >= 0 && blocked[row - 1][col] == 0) {
                                                                row--;
                                                                pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                reached = pathFinder.isGoalReached();
                                                            }
                                                            if (!reached) {
                                                                row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                                col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                                if (row + 1 < blocked.length && blocked[row + 1][col] == 0) {
                                                                    row++;
                                                                    pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                    reached = pathFinder.isGoalReached();
                                                                }
                                                                if (!reached) {
                                                                    row = StageScene.instance.mapScene.npcManager.npcs[n].getRow();
                                                                    col = StageScene.instance.mapScene.npcManager.npcs[n].getCol();
                                                                    if (col + 1 < blocked[0].length && blocked[row][col + 1] == 0) {
                                                                        col++;
                                                                        pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                        reached = pathFinder.isGoalReached();
                                                                    }
                                                                    if (!reached) {
                                                                        targetKind = -1;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        break;
                                                    }
                                                    // kindPresent is set by any unit of that kind the
                                                    // loop visited, visible or not.
                                                    if (kindPresent == 0) {
                                                        targetKind = -1;
                                                    }
                                                    byte[][] path;
                                                    if (targetKind != -1 && (path = shortenRoute(pathFinder.getRouteUpTo(actor.stats.getMoveRange()))) != null) {
                                                        actor.setPath(path);
                                                        moveRange.visible = false;
                                                        moving = true;
                                                        moved = 1;
                                                        break;
                                                    }
                                                    for (int m = 0; m < StageScene.instance.mapScene.npcManager.npcs.length; m++) {
                                                        if (StageScene.instance.mapScene.npcManager.npcs[m].visible && StageScene.instance.mapScene.npcManager.npcs[m].getSide() != 1) {
                                                            // targetKind is reused as the candidate index here;
                                                            // below, only whether it ended at -1 matters.
                                                            targetKind = m;
                                                            int row = StageScene.instance.mapScene.npcManager.npcs[m].getRow();
                                                            int col = StageScene.instance.mapScene.npcManager.npcs[m].getCol();
                                                            boolean reached = false;
                                                            if (col - 1 >= 0 && blocked[row][col - 1] == 0) {
                                                                col--;
                                                                pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                reached = pathFinder.isGoalReached();
                                                            }
                                                            if (reached) {
                                                                break;
                                                            }
                                                            row = StageScene.instance.mapScene.npcManager.npcs[m].getRow();
                                                            col = StageScene.instance.mapScene.npcManager.npcs[m].getCol();
                                                            if (row - 1 >= 0 && blocked[row - 1][col] == 0) {
                                                                row--;
                                                                pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                reached = pathFinder.isGoalReached();
                                                            }
                                                            if (reached) {
                                                                break;
                                                            }
                                                            row = StageScene.instance.mapScene.npcManager.npcs[m].getRow();
                                                            col = StageScene.instance.mapScene.npcManager.npcs[m].getCol();
                                                            if (row + 1 < blocked.length && blocked[row + 1][col] == 0) {
                                                                row++;
                                                                pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                reached = pathFinder.isGoalReached();
                                                            }
                                                            if (reached) {
                                                                break;
                                                            }
                                                            row = StageScene.instance.mapScene.npcManager.npcs[m].getRow();
                                                            col = StageScene.instance.mapScene.npcManager.npcs[m].getCol();
                                                            if (col + 1 < blocked[0].length && blocked[row][col + 1] == 0) {
                                                                col++;
                                                                pathFinder.findPath(actor.positionX, actor.positionY, col * 30, row * 30);
                                                                reached = pathFinder.isGoalReached();
                                                            }
                                                            if (reached) {
                                                                break;
                                                            }
                                                            targetKind = -1;
                                                        }
                                                    }
                                                    byte[][] fallbackPath;
                                                    if (targetKind != -1 && (fallbackPath = shortenRoute(pathFinder.getRouteUpTo(actor.stats.getMoveRange()))) != null) {
                                                        actor.setPath(fallbackPath);
                                                        moveRange.visible = false;
                                                        moving = true;
                                                        moved = 1;
                                                        break;
                                                    }
                                                    moved = 0;
                                                    break;
                                                }
                                                default:
                                                    moved = 0;
                                                    break;
                                            }
                                            // A move parks the enemy in phase 300 and skips the
                                            // wait below; otherwise, or when rooted, the enemy
                                            // waits at once and the turn step moves on.
                                            if (moved != 0) {
                                                targetPhase = 300;
                                                break;
                                            }
                                        }
                                        actor.startWait();
                                        turnStep = 2;
                                        applyTurnEffect(actor);
                                    }
                                }
                            }
                            break;
                        // Phase 100: wait for the attack, the skill manager and the effects, then
                        // end this enemy's turn.
                        case 100:
                            if (!actor.isAttacking() && StageScene.instance.mapScene.npcManager.skillManager.isIdle() && DialogUi.isEffectsFinished()) {
                                targetPhase = 101;
                                actor.startWait();
                                turnStep = 2;
                                applyTurnEffect(actor);
                            }
                            break;
                        // Phase 200: the same wait for a cast, then end the turn.
                        case 200:
                            if (!actor.isCasting() && StageScene.instance.mapScene.npcManager.skillManager.isIdle() && DialogUi.isEffectsFinished()) {
                                actor.startWait();
                                targetPhase = 201;
                                turnStep = 2;
                                applyTurnEffect(actor);
                            }
                            break;
                        // Phase 300: wait for the walk to end; moving is cleared by the
                        // end-of-move check at the bottom of update().
                        case 300:
                            if (!moving) {
                                targetPhase = 301;
                            }
                            break;
                        // Phase 301: after moving, attack or cast if possible, else wait and end
                        // the turn.
                        case 301:
                            if (hasTargetInRange()) {
                                actor.setTarget(StageScene.instance.mapScene.npcManager.findNpcById(targetUnitId));
                                actor.chooseAttackAnim();
                                targetPhase = 100;
                                break;
                            }
                            if (tryCastSkill()) {
                                targetPhase = 200;
                                break;
                            }
                            actor.startWait();
                            targetPhase = 302;
                            turnStep = 2;
                            applyTurnEffect(actor);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                return;
            // Enemy pause: the first call picks the first living, non-waiting enemy and puts the
            // cursor on it; later calls count modeTimer until the enemy phase starts.
            case 2:
                if (actor == null) {
                    for (int n = 0; n < StageScene.instance.mapScene.npcManager.npcs.length; n++) {
                        if (!StageScene.instance.mapScene.npcManager.npcs[n].dead && StageScene.instance.mapScene.npcManager.npcs[n].getSide() == 1
                                && !StageScene.instance.mapScene.npcManager.npcs[n].isWaiting()) {
                            actor = StageScene.instance.mapScene.npcManager.npcs[n];
                            setPosition(actor.positionX, actor.positionY);
                            setAnchor(positionX, positionY);
                            resetTimers();
                            return;
                        }
                    }
                }
                // modeTimer++ > 50 first holds on the 52nd counted tick, because the comparison
                // uses the value from before the increment.
                if (modeTimer++ > 50) {
                    mode = 1;
                }
                return;
            case 3:
                // Pause before the player phase; modeTimer was reset when it began.
                if (modeTimer++ > 50) {
                    mode = 0;
                }
                return;
            case 4:
                // After the opening banner, control passes to the player (mode 0) and cgScreen
                // state 1 is shown.
                if (modeTimer++ > 50) {
                    mode = 0;
                    cgScreen.setState((byte) 1);
                }
                break;
            // Modes 5 and 6 freeze the loop; mode 6 is entered once actionsLeft falls below 0.
            case 5:
                return;
            case 6:
                return;
            case 7:
                // Each warning holds for 32 ticks, then leads into the player pause with cgScreen
                // state 1.
                if (modeTimer++ > 30) {
                    modeTimer = 0;
                    mode = 3;
                    cgScreen.setState((byte) 1);
                }
                return;
            case 8:
                if (modeTimer++ > 30) {
                    modeTimer = 0;
                    mode = 3;
                    cgScreen.setState((byte) 1);
                }
                return;
            default:
                break;
        }
        // cursor movement; with no key held, finish the step to the next tile
        switch (heldKeys[0]) {
            // No key held: coast in the last direction until the tile edge. Example: x 36 moving
            // right goes 42, 48, 54, 60 and stops, since 60 % 30 is 0.
            case -1:
                switch (direction) {
                    case 0:
                        if (positionY % 30 != 0) {
                            moveBy(0, -moveSpeed);
                        }
                        break;
                    case 1:
                        if (positionY % 30 != 0) {
                            moveBy(0, moveSpeed);
                        }
                        break;
                    case 2:
                        if (positionX % 30 != 0) {
                            moveBy(-moveSpeed, 0);
                        }
                        break;
                    case 3:
                        if (positionX % 30 != 0) {
                            moveBy(moveSpeed, 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // A held key moves the cursor by moveSpeed each tick and records the direction, so the
            // coasting step above knows where to finish.
            case 0:
                moveBy(0, -moveSpeed);
                direction = 0;
                break;
            case 1:
                moveBy(0, moveSpeed);
                direction = 1;
                break;
            case 2:
                moveBy(-moveSpeed, 0);
                direction = 2;
                break;
            case 3:
                moveBy(moveSpeed, 0);
                direction = 3;
                break;
            default:
                break;
        }

        moveRange.updateOrigin();

        // End of a walk, player or enemy: the anchor moves to the new tile, the menu reopens, and
        // focus lands on attack, or on wait for a stationary unit.
        if (moving && !actor.isPathMode()) {
            setAnchor(positionX, positionY);
            subState = -1;
            turnStep = 1;
            moving = false;
            if (actor.isStationary()) {
                cursorIndex = 4;
                return;
            }
            cursorIndex = 1;
        }
    }

    /**
     * Restarts the enemy decision for a newly chosen actor.
     */
    private void resetTimers() {
        searchTimer = 0;
        targetPhase = 0;
    }

    /**
     * End-of-action status damage: only ailment type 0 with turns left hurts, by 15 percent of max
     * hp but never below 1 hp, e.g. max 200 with hp 100 drops to 70, while hp 20 drops to 1.
     * effectApplied stops a second hit; ailmentTurns is not counted down here.
     */
    private static void applyTurnEffect(NpcActor npc) {
        // A unit already at 0 hp takes nothing.
        if (npc.stats.getHp() == 0) {
            return;
        }
        if (npc.stats.ailmentTurns > 0) {
            switch (npc.stats.ailmentType) {
                case 0:
                    // 15% of max hp, never lethal
                    if (!npc.effectApplied) {
                        // holdPose runs before the hp change.
                        npc.holdPose();
                        int damage;
                        if ((damage = npc.stats.getHpMax() * 15 / 100) >= npc.stats.getHp()) {
                            damage = npc.stats.getHp() - 1;
                        }
                        npc.changeHp(-damage);
                        npc.effectApplied = true;
                        // turnStep = 4 holds the turn in update() until effects and the grid are
                        // idle, and only then picks the next step.
                        turnStep = 4;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Enemy check: rings the cursor tile with column 3 of the actor's role stats and picks, among
     * visible living opponents inside it other than roleId 51, the one with the most hp, e.g. 75
     * over 40, storing its numId in targetUnitId.
     */
    private boolean hasTargetInRange() {
        boolean found = false;
        int bestHp = 0;
        attackRange.setRing(positionX / 30, positionY / 30, NpcActor.lookupStats(actor.roleId)[3]);
        for (int n = 0; n < StageScene.instance.mapScene.npcManager.npcs.length; n++) {
            NpcActor unit;
            if ((unit = StageScene.instance.mapScene.npcManager.npcs[n]).visible && !unit.dead && actor.getSide() != unit.getSide()
                    && unit.roleId != 51 && attackRange.isInRange(unit.positionX, unit.positionY)) {
                found = true;
                // Ties keep the earlier unit, since only a strictly larger hp replaces the choice.
                if (bestHp < unit.stats.getHp()) {
                    bestHp = unit.stats.getHp();
                    targetUnitId = unit.numId;
                }
            }
        }
        return found;
    }

    /**
     * Unlike hasTargetInRange, this measures range from the attacker's own tile. It passes
     * getCol() as the column and getRow() as the row, in the same order as
     * setRing(positionX/30, positionY/30).
     */
    public final boolean isTargetInRange(NpcActor from, NpcActor to) {
        // The shared attackRange ring is replaced, so a ring set for the player's attack does not
        // survive this call.
        attackRange.setRing(from.getCol(), from.getRow(), NpcActor.lookupStats(from.roleId)[3]);
        if (attackRange.isInRange(to.positionX, to.positionY)) {
            return true;
        }
        return false;
    }

    /**
     * Skill choice for an enemy turn. It stores the picked skill in skillIndex and its category in
     * skillCategory, which castSkillOnArea reads for side-1 actors. It returns true only if a target
     * was chosen and the cast committed.
     */
    private boolean tryCastSkill() {
        skillMenu.setSkills(actor.getSkillStates());
        // The skill is drawn at random from the actor's list; its category and shape are stored
        // even when no cast follows.
        skillIndex = skillMenu.randomId();
        skillCategory = (byte) NpcTable.getCategory(skillIndex);
        int noAutoCast = NpcTable.skillStats[skillIndex][6];
        attackArea.setShape(NpcTable.skillStats[skillIndex][1], NpcTable.skillStats[skillIndex][2], positionX, positionY);

        // Column 6 of the skill's skillStats row set to 1 rules it out for automatic casting.
        if (noAutoCast == 1) {
            return false;
        }
        if (skillMenu.isUnlocked()) {
            int bestIndex = -1;
            int bestHp = 99999999;
            for (int n = 0; n < StageScene.instance.mapScene.npcManager.npcs.length; n++) {
                if (!StageScene.instance.mapScene.npcManager.npcs[n].dead && StageScene.instance.mapScene.npcManager.npcs[n].getSide() != actor.getSide()
                        && StageScene.instance.mapScene.npcManager.npcs[n].roleId != 51) {
                    NpcActor unit = StageScene.instance.mapScene.npcManager.npcs[n];
                    // Shape indices are the offset from the caster plus half the shape size: a 5
                    // by 5 shape and a unit 1 row below and 2 columns right test cell (3, 4).
                    // Among opponents other than roleId 51 inside the shape, the lowest hp wins.
                    if (attackArea.isFilled(unit.getRow() - actor.getRow() + attackArea.getCurrentShape().length / 2,
                            unit.getCol() - actor.getCol() + attackArea.getCurrentShape()[0].length / 2) && unit.stats.getHp() < bestHp) {
                        bestHp = unit.stats.getHp();
                        bestIndex = unit.numId;
                    }
                }
            }
            if (bestIndex == -1) {
                return false;
            }
            Actor target;
            if ((target = StageScene.instance.mapScene.npcManager.findNpcById(bestIndex)) == null) {
                return false;
            }
            // Even with a target, the cast goes ahead only when randomBelow(100) returns 60 or
            // less.
            if (GameUtil.randomBelow(100) > 60) {
                return false;
            }
            // savedX/savedY become the centre that castSkillOnArea uses for the area of effect.
            saveTarget(target.positionX, target.positionY);
            // startCast plays the pose; castSkillOnArea runs when it ends and reads skillIndex,
            // skillCategory and the saved centre.
            actor.startCast(actorFacing());
            setPopup(skillIndex);
            return true;
        }
        return false;
    }

    /**
     * Drops the last steps of a route by the number of living units on its end tile, or returns
     * null if nothing would remain; e.g. a 4-step route ending under one unit comes back with 3
     * steps. The route must have at least one step.
     */
    private static byte[][] shortenRoute(byte[][] path) {
        int blocked = 0;
        for (int n = 0; n < StageScene.instance.mapScene.npcManager.npcs.length; n++) {
            // Each step is {row, column}, compared with getRow()/getCol() in that order. Every
            // living unit on the end tile counts once, so two units there remove two steps.
            if (!StageScene.instance.mapScene.npcManager.npcs[n].dead && path[path.length - 1][0] == StageScene.instance.mapScene.npcManager.npcs[n].getRow()
                    && path[path.length - 1][1] == StageScene.instance.mapScene.npcManager.npcs[n].getCol()) {
                blocked++;
            }
        }
        if (blocked >= path.length) {
            return null;
        }
        // The kept steps are copied into a new array, so the route passed in is left unchanged.
        byte[][] shorter = new byte[path.length - blocked][2];
        for (int n = 0; n < shorter.length; n++) {
            shorter[n][0] = path[n][0];
            shorter[n][1] = path[n][1];
        }
        return shorter;
    }

    /**
     * Moves the cursor and clamps it so the whole 30-pixel tile stays inside MapScene.mapWidth x
     * MapScene.mapHeight. On a 240-wide view, x stays between 0 and 210.
     */
    private void moveBy(int dx, int dy) {
        positionX += dx;
        positionY += dy;
        if (positionX < 0) {
            positionX = 0;
        } else if (positionX > MapScene.mapWidth - 30) {
            positionX = MapScene.mapWidth - 30;
        }
        // Clamping y to 0 ends the method early.
        if (positionY < 0) {
            positionY = 0;
            return;
        }
        if (positionY > MapScene.mapHeight - 30) {
            positionY = MapScene.mapHeight - 30;
        }
    }
}

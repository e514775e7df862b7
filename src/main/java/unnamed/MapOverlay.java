/*
 * Draws a place-name banner that slides in from the right at x 320 and slides back out. It also
 * starts one-shot map scripts when a side -1 actor crosses a per-map coordinate threshold, and
 * sends target scene numbers to the loading screen. show() sets scrollState, and drawScrollBanner
 * reads it on each call, moving scrollOffset 10 pixels per call toward the text width or toward 0.
 * The trigger flags are private instance fields, and nothing in this class clears them once they
 * are set. Static tables of tree-edit values, cell lists and place names are filled in the static
 * initializer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapOverlay {

    /**
     * One-shot guards for maps 1, 4 and 5. Each is set before its script starts, so an actor that
     * stays past the threshold does not restart the script on every later check.
     */
    private boolean
            leftTriggered = false,
            rightTriggered = false,
            scene5Triggered = false;

    public static boolean deathsTriggered = false;

    /**
     * Guards for map 6, where the south and east triggers each fire once, independently of each
     * other.
     */
    private boolean
            southTriggered = false,
            eastTriggered = false;

    /**
     * Each value/cells pair is public, static and non-final. Any code can reassign it, and the
     * arrays are shared, not copied.
     */
    public static byte treeEditValue0;
    public static byte[][] treeEditCells0;
    public static byte treeEditValue1;
    public static byte[][] treeEditCells1;
    public static byte treeEditValue2;
    public static byte[][] treeEditCells2;
    public static byte treeEditValue3;
    public static byte[][] treeEditCells3;
    public static byte treeEditValue4;
    public static byte[][] treeEditCells4;
    public static byte treeEditValue5;
    public static byte[][] treeEditCells5;
    public static byte treeEditValue6;
    public static byte[][] treeEditCells6;
    public static byte treeEditValue7;
    public static byte[][] treeEditCells7;
    public static byte treeEditValue8;
    public static byte[][] treeEditCells8;
    public static byte treeEditValue9;
    public static byte[][] treeEditCells9;
    public static byte treeEditValue10;
    public static byte[][] treeEditCells10;
    public static byte treeEditValue11;
    public static byte[][] treeEditCells11;
    public static byte treeEditValue12;
    public static byte[][] treeEditCells12;
    public static byte treeEditValue13;
    public static byte[][] treeEditCells13;
    public static byte treeEditValue14;
    public static byte[][] treeEditCells14;
    public static byte treeEditValue15;
    public static byte[][] treeEditCells15;
    public static byte treeEditValue16;
    public static byte[][] treeEditCells16;
    public static byte treeEditValue17;
    public static byte[][] treeEditCells17;
    public static byte treeEditValue18;
    public static byte[][] treeEditCells18;
    public static byte treeEditValue19;
    public static byte[][] treeEditCells19;
    public static byte treeEditValue20;
    public static byte[][] treeEditCells20;
    public static byte treeEditValue21;
    public static byte[][] treeEditCells21;
    public static byte treeEditValue22;
    public static byte[][] treeEditCells22;
    /**
     * Indexed by scrollState. An index passed to show() must fall within this array, or the banner
     * is never drawn.
     */
    private static String[] placeNames;           // 场景名称表
    /**
     * The only assignment in this class is the null written by setLabelText(null).
     */
    private int[][] labelRows;
    /**
     * Pixels of banner width currently revealed, from 0 up to the current name's string width.
     */
    private int scrollOffset = 0;       // 滚屏当前偏移量
    /**
     * A non-negative value past the table, or any value below -1, matches neither drawing branch,
     * so it freezes scrollOffset and draws nothing.
     */
    private int scrollState = -1;   // 滚屏状态：-1=收起，其余=展开

    // 水平滚动地名条：状态 -1=收起，其余=展开
    public final void drawScrollBanner(Graphics graphics) {
        // While a script is playing, the offset is left untouched, so the slide pauses and resumes
        // where it stopped.
        if (ScriptPlayer.isStarted()) {
            return;
        }
        switch (scrollState) {
            case -1:
                // Collapsing only shrinks the offset and draws nothing. For example, 25 becomes
                // 15, then 5, then -5, which is clamped to 0.
                if ((scrollOffset -= 10) < 0) {
                    scrollOffset = 0;
                    return;
                }
                break;
            default:
                // An index such as -2 or placeNames.length returns here, so nothing is drawn and
                // the offset does not change.
                if (scrollState >= 0 && scrollState < placeNames.length) {
                    if (scrollState >= 0 && scrollState < placeNames.length) {
                        // Expanding grows the offset by 10 per call and clamps it to the text
                        // width. A 70-pixel name reaches full width after 7 calls.
                        if ((scrollOffset += 10) > GameHelp.font.stringWidth(placeNames[scrollState])) {
                            scrollOffset = GameHelp.font.stringWidth(placeNames[scrollState]);
                        }
                        graphics.setColor(0);
                        // The black box starts at 320 - scrollOffset and is as wide as the whole
                        // name. At full offset it spans exactly from 320 - width to 320, so it
                        // slides in from the right.
                        graphics.fillRect(320 - scrollOffset, 0, GameHelp.font.stringWidth(placeNames[scrollState]),
                                GameHelp.fontHeight + 2);
                        // 16777215 is 0xFFFFFF, which is white.
                        graphics.setColor(16777215);
                        graphics.setFont(GameHelp.font);
                        // Anchor 17 is Graphics.HCENTER | Graphics.TOP. The x value 320 + width/2
                        // - offset is the centre of the box drawn above, so the text moves with
                        // the box.
                        graphics.drawString(placeNames[scrollState],
                                320 + GameHelp.font.stringWidth(placeNames[scrollState]) / 2 - scrollOffset, 0, 17);
                        break;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
        }
    }

    // 展开地名条，显示 placeNames[index]（脚本指令 mapin）；-1 收起
    public final void show(int index) {
        // No range check is done here; drawScrollBanner ignores out-of-range values.
        scrollState = index;
    }

    // 地名条是否展开
    public final boolean isVisible() {
        // True for any value other than -1, including out-of-range indices that never draw.
        return scrollState != -1;
    }

    // 按场景检测角色是否越过位置阈值，触发对应脚本（每项只触发一次）
    public final void checkEdgeTriggers() {
        // Only maps 1, 4, 5 and 6 have triggers. The NPC array is scanned in order, and the first
        // visible side -1 actor that passes starts its script and returns, so at most one script
        // starts per call.
        switch (RoleData.mapId) {
            case 1:
                for (int index = 0; index < StageScene.instance.mapScene.npcManager.npcs.length; ++index) {
                    NpcActor actor;
                    if ((actor = StageScene.instance.mapScene.npcManager.npcs[index]) != null && actor.visible &&
                            actor.getSide() == -1 && actor.positionX <= 240 && !leftTriggered) {
                        leftTriggered = true;
                        StageScene.instance.mapScene.scriptRunner.start(1);
                        return;
                    }
                }
                return;
            case 4:
                for (int index = 0; index < StageScene.instance.mapScene.npcManager.npcs.length; ++index) {
                    NpcActor actor;
                    if ((actor = StageScene.instance.mapScene.npcManager.npcs[index]) != null && actor.visible &&
                            actor.getSide() == -1 && actor.positionX >= 420 && !rightTriggered) {
                        rightTriggered = true;
                        StageScene.instance.mapScene.scriptRunner.start(1);
                        return;
                    }
                }
                return;
            case 5:
                for (int index = 0; index < StageScene.instance.mapScene.npcManager.npcs.length; ++index) {
                    NpcActor actor;
                    if ((actor = StageScene.instance.mapScene.npcManager.npcs[index]) != null && actor.visible &&
                            actor.getSide() == -1 && actor.positionX >= 210 && !scene5Triggered) {
                        scene5Triggered = true;
                        StageScene.instance.mapScene.scriptRunner.start(2);
                        return;
                    }
                }
                return;
            case 6:
                for (int index = 0; index < StageScene.instance.mapScene.npcManager.npcs.length; ++index) {
                    NpcActor actor;
                    if ((actor = StageScene.instance.mapScene.npcManager.npcs[index]) != null && actor.visible &&
                            actor.getSide() == -1) {
                        // The y test takes precedence, so the east test runs only while an actor
                        // is at y 390 or less. For example, an actor at (400, 400) after the south
                        // trigger has fired matches nothing here, and the scan moves on.
                        if (actor.positionY > 390) {
                            if (!southTriggered) {
                                southTriggered = true;
                                StageScene.instance.mapScene.scriptRunner.start(1);
                                return;
                            }
                        } else if (actor.positionX > 360 && !eastTriggered) {
                            eastTriggered = true;
                            StageScene.instance.mapScene.scriptRunner.start(2);
                            return;
                        }
                    }
                }
        }
    }

    // 按目标场景编号进入加载界面
    public final void enterScene(int scene) {
        // -1000 goes to mode 1 with scene -1. The six listed negatives go to mode 4 with the scene
        // kept. Anything else, including 0 and unlisted negatives such as -5, goes to mode 2.
        switch (scene) {
            case -1000:
                LoadingScreen.enter(1, -1);
                return;
            case -11:
            case -10:
            case -4:
            case -3:
            case -2:
            case -1:
                LoadingScreen.enter(4, scene);
                return;
            default:
                LoadingScreen.enter(2, scene);
        }
    }

    /**
     * A null text drops the stored label rows.
     */
    public final void setLabelText(String text) {
        if (text == null) {
            labelRows = null;
            return;
        }
    }

    static {
        // Script command 55 with arg N writes treeEditValueN into every [row, col] cell listed in
        // treeEditCellsN; a value of -1 empties the cell. A table may hold one cell or several.
        treeEditValue0 = 35;
        // The first four tables all use value 35 and cover rows 12 to 21. Several rows hold more
        // than one cell, such as row 14 in table 1.
        treeEditCells0 = new byte[][]{{12, 6}, {13, 6}, {14, 5}, {15, 4}, {16, 6}};
        treeEditValue1 = 35;
        treeEditCells1 = new byte[][]{{12, 12}, {13, 9}, {14, 10}, {14, 11}, {15, 14}, {15, 15}, {16, 12}};
        treeEditValue2 = 35;
        treeEditCells2 = new byte[][]{{17, 8}, {18, 7}, {19, 8}, {20, 7}, {21, 7}};
        treeEditValue3 = 35;
        treeEditCells3 = new byte[][]{{17, 11}, {18, 13}, {19, 11}, {20, 12}, {21, 12}};
        // From here on most values are -1, while the tables still carry their own cells. Code
        // reading these must not treat -1 as an empty table.
        treeEditValue4 = -1;
        // Single-cell tables still use the same nested {row, col} form, so readers can loop over
        // them exactly as they loop over the multi-cell ones.
        treeEditCells4 = new byte[][]{{18, 9}};
        treeEditValue5 = -1;
        treeEditCells5 = new byte[][]{{5, 14}};
        treeEditValue6 = -1;
        treeEditCells6 = new byte[][]{{9, 17}};
        treeEditValue7 = -1;
        treeEditCells7 = new byte[][]{{19, 20}};
        // This value is 27 rather than -1, and its table has the same single cell as the table
        // before it. Changing one pair does not update the other.
        treeEditValue8 = 27;
        treeEditCells8 = new byte[][]{{19, 20}};
        treeEditValue9 = -1;
        treeEditCells9 = new byte[][]{{19, 11}};
        treeEditValue10 = -1;
        treeEditCells10 = new byte[][]{{19, 2}};
        treeEditValue11 = -1;
        treeEditCells11 = new byte[][]{{8, 4}};
        treeEditValue12 = -1;
        treeEditCells12 = new byte[][]{{15, 10}};
        treeEditValue13 = -1;
        treeEditCells13 = new byte[][]{{8, 18}};
        treeEditValue14 = -1;
        // Three adjacent cells in row 4, columns 20 to 22, are edited together.
        treeEditCells14 = new byte[][]{{4, 20}, {4, 21}, {4, 22}};
        treeEditValue15 = -1;
        treeEditCells15 = new byte[][]{{12, 17}};
        treeEditValue16 = -1;
        treeEditCells16 = new byte[][]{{17, 12}};
        treeEditValue17 = -1;
        treeEditCells17 = new byte[][]{{23, 7}};
        treeEditValue18 = -1;
        // These two cells are far apart but belong to one table, so they always change together.
        treeEditCells18 = new byte[][]{{17, 2}, {22, 9}};
        treeEditValue19 = -1;
        treeEditCells19 = new byte[][]{{12, 3}};
        treeEditValue20 = -1;
        treeEditCells20 = new byte[][]{{13, 22}};
        treeEditValue21 = -1;
        treeEditCells21 = new byte[][]{{21, 12}};
        treeEditValue22 = -1;
        treeEditCells22 = new byte[][]{{6, 8}};
        // Position in this array is the index passed to show(). Several names appear more than
        // once, so different indices can show the same text, and inserting or removing an entry
        // shifts every later index.
        placeNames = new String[]{"\u4e34\u5b89\u57ce-\u90ca\u5916", "\u5ba3\u5fb7\u6bbf", "\u4e34\u5b89\u57ce-\u90ca\u5916", "\u5ba3\u5fb7\u6bbf",
                "\u4e34\u5b89\u57ce-\u5317\u95e8", "\u4e34\u5b89\u57ce-\u4e1c\u95e8", "\u4e34\u5b89\u57ce-\u5357\u95e8", "\u4e34\u5b89\u57ce-\u897f\u95e8", "\u4e34\u5b89\u57ce-\u5317\u95e8",
                "\u9f99\u6e5b\u53f0-\u7ec3\u529f\u623f", "\u4e34\u5b89\u57ce-\u96c6\u5e02", "\u4e34\u5b89\u57ce-\u4e1c\u95e8", "\u4e34\u5b89\u57ce-\u897f\u95e8",
                "\u4e34\u5b89\u57ce-\u5357\u95e8", "\u4e34\u5b89\u57ce-\u5317\u95e8", "\u4e34\u5b89\u57ce-\u7687\u57ce",
                "\u4e34\u5b89\u57ce-\u5c45\u6c11\u533a", "\u6ca7\u5c71\u6eb6\u6d1e-\u5929\u72fc", "\u6ca7\u5c71\u6eb6\u6d1e-\u767e\u51a0",
                "\u6ca7\u5c71\u6eb6\u6d1e-\u4e2d\u67a2", "\u6ca7\u5c71\u6eb6\u6d1e-\u5343\u9e64",
                "\u6e5b\u53f0-\u7ec3\u529f\u623f", "\u9f99\u6e5b\u53f0-\u8bae\u4e8b\u5802", "\u9f99\u6e5b\u53f0-\u5929\u67a2\u5c45",
                "\u5ba3\u5fb7\u6bbf", "\u4e34\u5b89\u57ce-\u805a\u5b9d\u9601", "\u5b8b\u519b\u8425\u5be8-\u73af\u5e86\u5e05\u5e10\u524d",
                "\u73af\u5e86\u5e05\u5e10\u5185", "\u65e0", "\u65e0", "\u4e94\u4e08\u539f-\u8bf8\u845b\u6b66\u4faf\u5893", "\u4e94\u4e08\u539f-\u53e4\u5893\u5c0f\u5f84", "\u4e94\u4e08\u539f\u5317\u9762-\u846b\u82a6\u6c9f",
                "\u4e94\u4e08\u539f\u5357\u9762-\u71d5\u5b50\u7a9d", "\u4e94\u4e08\u539f\u897f\u9762-\u68cb\u76d8\u5c71", "\u4e94\u4e08\u539f\u4e1c\u9762-\u659c\u8c37", "\u8bf8\u845b\u6b66\u4faf\u5893-\u751f\u95e8",
                "\u8bf8\u845b\u6b66\u4faf\u5893-\u4f11\u95e8", "\u8bf8\u845b\u6b66\u4faf\u5893-\u4f24\u95e8", "\u8bf8\u845b\u6b66\u4faf\u5893-\u675c\u95e8",
                "\u8bf8\u845b\u6b66\u4faf\u5893-\u5f00\u95e8", "\u8bf8\u845b\u6b66\u4faf\u5893-\u6b7b\u95e8", "\u8bf8\u845b\u6b66\u4faf\u5893-\u60ca\u95e8",
                "\u8bf8\u845b\u6b66\u4faf\u5893-\u666f\u95e8", "\u91d1\u519b\u8425\u5be8-\u4ed3\u5e93", "\u91d1\u519b\u8425\u5be8-\u6b63\u8425", "\u5b8b\u519b\u5927\u8425",
                "\u65e0", "\u65e0", "\u65e0", "\u5929\u56de\u9547", "\u4e94\u4e08\u539f\u897f\u9762-\u68cb\u76d8\u5c71", "\u5929\u56de\u9547",
                "\u5b8b\u519b\u5927\u8425-\u5165\u53e3", "\u5b8b\u519b\u5927\u8425-\u70b9\u5c06\u8425", "\u5b8b\u519b\u5927\u8425-\u8425\u4e2d",
                "\u91d1\u519b\u5927\u8425", "\u91d1\u519b\u5927\u8425-\u5b8c\u989c\u5e10", "\u5ba3\u5fb7\u6bbf", "\u4e34\u5b89\u57ce-\u5317\u95e8",
                "\u4e34\u5b89\u57ce-\u4e1c\u95e8", "\u4e34\u5b89\u57ce-\u897f\u95e8", "\u4e34\u5b89\u57ce-\u5357\u95e8", "\u4e34\u5b89\u57ce-\u5317\u95e8",
                "\u5357\u96c1\u5c71", "\u6e05\u98ce\u6d1e-\u767e\u9e1f", "\u6e05\u98ce\u6d1e-\u96c1\u5f62",
                "\u6e05\u98ce\u6d1e-\u7384\u8944", "\u6e05\u98ce\u6d1e-\u4f0f\u5730", "\u6e05\u98ce\u6d1e-\u8f66\u60ac",
                "\u7384\u5c71-\u79bb\u57df", "\u7384\u5c71-\u4e7e\u57df", "\u7384\u5c71-\u5764\u57df", "\u7384\u5c71-\u574e\u57df",
                "\u7384\u5c71-\u5151\u57df", "\u7384\u5c71-\u5dfd\u57df", "\u7384\u5c71-\u826e\u57df", "\u7384\u5c71-\u9707\u57df",
                "\u4e91\u5854\u5c0f\u5f84", "\u4e91\u5854-\u98ce", "\u4e91\u5854-\u96fe", "\u4e91\u5854-\u96e8",
                "\u4e91\u5854-\u51b0", "\u65e0", "\u65e0", "\u4e91\u5854-\u5929\u95e8", "\u70bc\u72f1\u5c0f\u5f84",
                "\u4e94\u884c\u70bc\u72f1-\u91d1\u70bc\u72f1", "\u4e94\u884c\u70bc\u72f1-\u6728\u70bc\u72f1",
                "\u4e94\u884c\u70bc\u72f1-\u6c34\u70bc\u72f1", "\u4e94\u884c\u70bc\u72f1-\u706b\u70bc\u72f1",
                "\u4e94\u884c\u70bc\u72f1-\u571f\u70bc\u72f1", "\u65e0", "\u65e0", "\u65e0", "\u65e0",
                "\u65e0", "\u65e0", "\u65e0", "\u65e0", "\u65e0", "\u65e0"};
    }
}

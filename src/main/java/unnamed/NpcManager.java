/*
 * Keeps the NPCs of one battle map and routes input, per-frame updates, drawing and the map's pass
 * and fail rules through them. initScene resets the shared caches and battleScene, writes
 * RoleData.chosen for the map and reads the spawn table and positions. setCollision and loadNpcs
 * then fill the collision grid and the npcs array, and loadNpcs appends the spawned player units
 * after the map's own NPCs. A static focus actor receives key, action and position events. Each
 * frame, update advances every living NPC and battleScene, pushes a type-0 focus out of blocked
 * tiles and tests the win and loss rules until StageScene.state becomes 6, then counts down delay
 * before it picks the result screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance fields hold per-map state. battleScene, images, npcSprites and focus are static, so
 * they outlive any one instance and are reachable from the static notify, key and paint helpers
 * without an NpcManager reference.
 */
public final class NpcManager {

    /**
     * Stays null until loadNpcs runs with non-empty data. After loading it has no null slots, but
     * several loops still test for null. Methods that read npcs.length with no null test, such as
     * selectTarget, killNpc, actNpc, actByType, setNpcVisible, getNpcGrid, indexOfNpc and
     * findNpcByKind, need loadNpcs to have produced an array first.
     */
    public NpcActor[] npcs = null;
    /**
     * Created once by initScene and then kept for every later map. Being static lets
     * paintBattleScene and the minimap and name-tag code read the cursor position from it.
     */
    public static BattleScene battleScene;
    public SkillManager skillManager;           // 技能效果
    /**
     * Stored by reference in setCollision. In update's wall correction a cell equal to 1 blocks
     * movement, and cells equal to 0 are the free neighbours an actor may slide toward.
     */
    public short[][] collision = null;          // 碰撞层
    /**
     * Target of onKey, onKeyReleased, notifyAction and notifyPosition. getFocusX and getFocusY
     * return -1000 while it is null, and release clears it.
     */
    private static Actor focus = null;           // 当前指令目标
    public static Image[] images;               // 图片缓存
    public static Sprite[] npcSprites;
    /**
     * initScene resets this to 0. Once update sets it to 1 or -1, the pass and fail checks stop,
     * because they run only while it is still 0.
     */
    private int outcome = 0;                // 地图过关标识，1-过关、-1-过关失败、0-状态未定义
    private Image background;               // 背景图
    /**
     * Number of frames a failure message stays up before the transition. Each failure branch in
     * update sets it to 60. In state 6 it drops by one per frame, and the frame it reaches 0
     * starts transition 2.
     */
    private int delay = 0;
    // 碰撞检测时的焦点坐标
    private int focusX = 0;
    /**
     * Copies taken when the correction starts, so every tile test in one frame uses the position
     * from before that frame's adjustments, even after positionX or positionY has been changed.
     */
    private int focusY = 0;
    // 焦点碰撞区的半宽高
    private int halfW = 0;
    /**
     * Integer halves of hitWidth and hitHeight. For example hitWidth 21 gives halfW 10, so the
     * tested edges are positionX-10 and positionX+10.
     */
    private int halfH = 0;
    private int tileRow = 0;             // 当前焦点对应所在地图块的纵向编号（行）
    private int tileCol = 0;             // 当前焦点对应所在地图块的横向编号（列）
    /**
     * 当前地图登场我军列表，每行依次为：NPCID，level，exp，3个技能槽
     */
    private int[][] spawnTable;
    /**
     * 登场我军的位置，每行依次为：x，y，direction
     */
    private int[][] spawnPos;
    /**
     * 初始化作战场景
     */
    public final void initScene(){
        // Clearing the flag lets update's pass and fail checks run again on the new map.
        outcome = 0;
        // background doubles as a load-once flag, so the four images are requested only on the
        // first call. Only the result for bq_0 is kept in a field.
        if (background == null) {
            background = ImageLoader.createImage("/ui/bq_0.png");
            ImageLoader.createImage("/ui/bq_1.png");
            ImageLoader.createImage("/restmenu/r_sys_4.png");
            ImageLoader.createImage("/restmenu/r_sys_1.png");
        }
        // Both caches are allocated once at fixed sizes of 50 images and 60 sprites and then
        // emptied on every call, so nothing from the previous map survives. After release sets
        // them to null, they are allocated again here.
        if (images == null) {
            images = new Image[50];
        }
        if (npcSprites == null) {
            npcSprites = new Sprite[60];
        }
        for (int i = 0; i < npcSprites.length; i++) {
            npcSprites[i] = null;
        }
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        if (battleScene == null) {
            battleScene = new BattleScene();
        }
        // battleScene is static and reused across scenes, so enterMap must reset its state for each new map.
        battleScene.enterMap();

        // Focus must be set before update runs, because update reads focus.heldKeys without a null
        // check.
        focus = battleScene;         // 作战一开始，系统焦点定位到玩家

        // Created, and its slots refreshed, only once per NpcManager instance. Later scenes reuse
        // the same SkillManager without another refreshSlots call.
        if (skillManager == null) {
            skillManager = new SkillManager();
            skillManager.refreshSlots();
        }
        // 按地图设定标记数组
        switch (RoleData.mapId) {
            // Each listed map gets a fresh 18-entry array with 1 at the given indices and 0
            // elsewhere. Map 0 marks indices 0, 3, 11 and 14. A map with no case here, for example
            // mapId 5, keeps whatever array RoleData.chosen already held.
            case 0: {
                int[] flags = new int[18];
                flags[0] = 1;
                flags[3] = 1;
                flags[11] = 1;
                flags[14] = 1;
                RoleData.chosen = flags;
                break;
            }
            case 1: {
                int[] flags = new int[18];
                flags[0] = 1;
                flags[3] = 1;
                flags[4] = 1;
                flags[6] = 1;
                flags[11] = 1;
                flags[12] = 1;
                flags[14] = 1;
                RoleData.chosen = flags;
                break;
            }
            // Maps 27 through 39 share one case and clear every flag.
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                RoleData.chosen = new int[18];
                break;
            // Map 40 marks only index 0.
            case 40: {
                int[] flags = new int[18];
                flags[0] = 1;
                RoleData.chosen = flags;
                break;
            }
            default:
                break;
        }
        // spawnTable is read only after buildActiveRoles, so it reflects the current map. loadNpcs
        // needs both spawnTable and spawnPos set first.
        RoleData.buildActiveRoles();
        spawnTable = RoleData.activeRoles;
        // loadNpcs reads the same row k from spawnTable and spawnPos, so row k of this map's
        // position table places the unit described by spawnTable row k.
        spawnPos = ArmyConfig.spawnPositions[RoleData.mapId];
        System.out.println("当前场景人物 设定: MyData.MAP_ID=="+RoleData.mapId);
    }
    /**
     * 释放焦点及图片、精灵缓存
     */
    public static void release(){
        // Only the static references are dropped, while npcs, collision and background stay on the
        // instance. Afterwards notifyAction, notifyPosition and onKeyReleased do nothing, and the
        // next initScene allocates the caches again because they are null.
        focus = null;
        images = null;
        npcSprites = null;
    }
    /**
     * 设定当前地图碰撞层数据
     * @param cd
     */
    public final void setCollision( short[][] cd ){
        // The array is kept by reference, so later writes to cd are seen by update's wall
        // correction.
        collision = cd;
        // The collision grid is indexed as [row][column] with 30 px tiles, and battleScene gets the
        // same grid.
        battleScene.setMapData(cd);    
    }

    /**
     * Replaces the target of all later key, action and position events. Unlike selectTarget, it
     * accepts any Actor, not only battleScene or a listed NPC.
     */
    public static void setFocus(Actor o){
        focus = o;
    }

    /**
     * target 0 focuses battleScene and target 1 the NPC with the given numId. Any other
     * target, or an id with no match, leaves focus unchanged.
     */
    public final void selectTarget( int target, int numId ){

        switch(target){
            case 0:
                // Key code 109 in onKey also returns focus to battleScene.
                focus = battleScene;
                break;
            case 1:
                // Because the search runs from the end, the later NPC in npcs wins if two share a
                // numId. killNpc, actNpc, findNpcById and indexOfNpc search the same way.
                for( int i=npcs.length-1; i>=0; i--  ){
                    if( npcs[i] == null ){
                        continue;
                    }
                    if( npcs[i].numId == numId ){
                        focus = npcs[i];
                        break;
                    }
                }
                break;
        }
    }

    /**
     * 杀死指定NPC
     *
     * @param numId
     */
    public final void killNpc(int numId) {
        // Only the first match from the end is killed, and an unknown numId does nothing. die()
        // handles the change of state, and this loop only finds the NPC and logs the id.
        for (int i = npcs.length - 1; i >= 0; i--) {
            if (npcs[i] == null) {
                continue;
            }
            if (npcs[i].numId == numId) {
                npcs[i].die();
                System.out.println("死亡焦点NPCnumID=" + numId);
                break;
            }
        }
    }

    /**
     * 指定指定NPC进行特定的模拟用户操作
     * 
     * @param numId
     * @param action
     */
    public final void actNpc(int numId, byte action) {
        // Sends the action straight to the matched NPC's onEvent without touching focus, unlike
        // notifyAction, which always goes to the focus.
        for (int i = npcs.length - 1; i >= 0; i--) {
            if (npcs[i] == null) {
                continue;
            }
            if (npcs[i].numId == numId) {
                npcs[i].onEvent(action);
                System.out.println("objNumID==" + numId + " action== " + action);
                break;
            }
        }
    }

    /**
     * 系统模拟键盘事件，对当前焦点相关角色进行角色操作
     *
     * @param action
     */
    public static void notifyAction(byte action) {
        // Static so it can be called without an NpcManager instance. With no focus the action is
        // dropped.
        if (focus != null) {
            focus.onEvent(action);
        }
    }

    /**
     * 指定特定的指标操作所有的type类NPC
     *
     * @param type
     * @param action
     */
    public final void actByType(byte type, byte action) {
        // type is compared with roleId, not with side, so every NPC of that role gets the action
        // in array order, including dead and hidden ones. -1 returns without doing anything.
        switch (type) {
            case -1:
                return;
            default:
                for (int i = 0; i < npcs.length; i++) {
                    if (npcs[i] == null) {
                        continue;
                    }
                    if (npcs[i].roleId == type) {
                        npcs[i].onEvent(action);
                    }
                }
        }
    }

    /**
     * 根据剧本设置指定NPC的可见标识
     *
     * @param target
     * @param numId
     * @param visible
     */
    public final void setNpcVisible(byte target, byte numId, boolean visible) {
        // Any target other than 1 does nothing. With target 1 the forward search updates only the
        // first NPC whose numId matches. numId is a byte here, so ids above 127 cannot be passed.
        switch (target) {
            case 0:
                return;
            case 1:
                for (int i = 0; i < npcs.length; i++) {
                    if (npcs[i] == null) {
                        continue;
                    }
                    if (npcs[i].numId == numId) {
                        npcs[i].visible = visible;
                        break;
                    }
                }
                break;
        }
    }

    /**
     * 检测指定坐标点是否与我们有交互
     * @param row
     * @param col
     */
    public final boolean interactAt( int row, int col ){
        // A hit also hands the NPC to battleScene.setActor, which findNpcAt does not do. Only dead
        // is tested, so a hidden NPC on the tile still counts, and the first match in array order
        // wins.
        if( npcs == null )return false;
        for (int i = 0; i < npcs.length; i++) {
            if ( !npcs[i].dead && npcs[i].getRow() == row && npcs[i].getCol() == col) {
                battleScene.setActor(npcs[i]);
                return true;
            }
        }
        return false;
    }

    /**
     * 检测指定坐标点是否有npc存在（检测用户交互使用）
     * @param gridY
     * @param gridX
     * @return
     */
    public final NpcActor findNpcAt(int gridY, int gridX) {
        // Uses the same tile test as interactAt but has no side effect. The row comes first and
        // the column second.
        if (npcs == null) {
            return null;
        }
        for (int i = 0; i < npcs.length; i++) {
            if (!npcs[i].dead && npcs[i].getRow() == gridY && npcs[i].getCol() == gridX) {
                return npcs[i];
            }
        }
        return null;
    }

    /**
     * 查找指定numId的对象
     * @param npcId
     * @return
     */
    public final NpcActor findNpcById(int npcId) {
        // Returns null both when nothing is loaded and when no id matches, so a caller cannot tell
        // the two apart.
        if (npcs == null) {
            return null;
        }
        for (int i = npcs.length - 1; i >= 0; i--) {
            if (null == npcs[i]) {
                continue;
            }
            if (npcs[i].numId == npcId) {
                return npcs[i];
            }
        }
        return null;
    }

    /**
     * 返回当前地图所有可见NPC的当前格子行列值
     *
     * @return
     */
    public final int[][] getNpcGrid() {
        // Row i of the result matches npcs[i]. Hidden or dead NPCs get -1,-1, so indices stay
        // aligned. For example, three NPCs with the middle one dead give
        // {{r0,c0},{-1,-1},{r2,c2}}.
        int[][] ary = new int[npcs.length][2];
        for (int i = 0; i < ary.length; i++) {
            if (npcs[i].visible && !npcs[i].dead) {
                ary[i][0] = npcs[i].getRow();
                ary[i][1] = npcs[i].getCol();
            } else {
                ary[i][0] = -1;
                ary[i][1] = -1;
            }
        }
        return ary;
    }

    /**
     * 查找指定numId的所在npcs列表中下标
     *
     * @param numId
     * @return
     */
    public final int indexOfNpc(int numId) {
        // The index holds only until loadNpcs replaces npcs with a new packed array. A missing id
        // is logged and gives -1.
        for (int i = npcs.length - 1; i >= 0; i--) {
            if (null == npcs[i]) {
                continue;
            }
            if (npcs[i].numId == numId) {
                return i;
            }
        }
        System.out.println("没有找到对应numId=" + numId + "的npc");
        return -1;
    }

    /**
     * 查找指定阵营中第一个可见、存活且isAllIdle()为false的NPC
     */
    public final NpcActor findNpcByKind(int kind) {
        NpcActor o = null;
        for (int i = 0; i < npcs.length; i++) {
            if (npcs[i] == null) {
                continue;
            }
            if (npcs[i].getSide() != kind) {
                continue;
            }
            if( !npcs[i].visible || npcs[i].dead ){
                continue;
            }
            // An NPC for which isAllIdle() returns true is skipped. The result is the first NPC in
            // array order of that side that is visible, alive and not all idle, or null if none is
            // left.
            if (npcs[i].isAllIdle()) {
                continue;
            }
            o = npcs[i];
            break;
        }
        return o;
    }

    /**
     * 更新当前地图所有可见且存活的NPC的计时器
     */
    public final void updateNpcs() {
        if (npcs == null) {
            return;
        }

        // Unlike update, this skips hidden NPCs as well as dead ones and calls only tickTimers. It
        // does not call each NPC's update.
        for( int i = 0; i<npcs.length; i++ ){
            if( !npcs[i].visible || npcs[i].dead )continue;
            npcs[i].tickTimers();
        }
    }
    /**
     * 通知当前焦点，设定位置对象
     *
     * @param x
     * @param y
     */
    public static void notifyPosition(int x, int y) {
        // With no focus the position is dropped. What setPosition does depends on the focused
        // actor.
        if (focus != null) {
            focus.setPosition(x, y);
        }
    }

    /**
     * 判断所有可见的我方NPC是否都已结束本回合
     * @return
     */
    public final boolean isFriendPhaseOver() {
        if (null == npcs) {
            return false;
        }
        // Hidden side -1 NPCs are skipped, and every visible one must report isWaiting, whether
        // dead or not. An empty array gives true, and a null npcs gives false.
        for (int i = npcs.length - 1; i >= 0; i--) {
            if (npcs[i].getSide()==-1) {
                // NPC未出现
                if (!npcs[i].visible) {
                    continue;
                } else if (!npcs[i].isWaiting()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 判断当前回合所有敌方均已行动完毕
     * @return
     */
    public final boolean isEnemyPhaseOver(){
        if( null == npcs ){
            return false;
        }
        for( int i=npcs.length-1;i>=0;i-- ){
            // This test skips dead side 1 NPCs and ignores visibility, the reverse of the friendly
            // test. A hidden living enemy that is not waiting keeps the phase open.
            if( npcs[i].getSide() ==1 && !npcs[i].dead ){
                if( !npcs[i].isWaiting() ){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 统计当前所有存活的我军数量
     * @return
     */
    public final int countLivingFriends(){
        if( null == npcs ){
            return 0;
        }
        int ret = 0;
        // Recomputed from npcs on every call. Neutral side 0 units are never counted, and a null
        // npcs gives 0.
        for( int i=npcs.length-1;i>=0;i-- ){
            if( !npcs[i].dead && npcs[i].getSide() ==-1 ){
                ++ret;
            }
        }
        return ret;
    }

    /**
     * 统计当前所有存活的敌军数量
     * @return
     */
    public final int countLivingEnemies(){
        if( null == npcs ){
            return 0;
        }
        int ret = 0;
        for( int i=npcs.length-1;i>=0;i-- ){
            // Same count as countLivingFriends but for side 1.
            if( !npcs[i].dead && npcs[i].getSide() ==1 ){
                ++ret;
            }
        }
        return ret;
    }

    /**
     * 统计当前所有的我军数量
     * @return
     */
    public final int countAllFriends(){
        if( null == npcs ){
            return 0;
        }
        int ret = 0;
        // Includes dead and hidden units. Subtracting countLivingFriends from this gives the
        // number of fallen player units.
        for( int i=npcs.length-1;i>=0;i-- ){
            if( npcs[i].getSide() ==-1 ){
                ++ret;
            }
        }
        return ret;
    }

    /**
     * 统计当前所有的敌军数量
     * @return
     */
    public final int countAllEnemies(){
        if( null == npcs ){
            return 0;
        }
        int ret = 0;
        for( int i=npcs.length-1;i>=0;i-- ){
            // Counts dead enemies too, so with countLivingEnemies it gives the number defeated.
            if( npcs[i].getSide() ==1 ){
                ++ret;
            }
        }
        return ret;
    }

    /**
     * Adds stats.getHp() over living side-1 NPCs. sumFriendHp does the same for side -1.
     */
    public final int sumEnemyHp(){
        if( null == npcs ){
            return 0;
        }
        int ret = 0;
        // 敌方npc
        for( int i=npcs.length-1;i>=0;i-- ){
            if( !npcs[i].dead && npcs[i].getSide() ==1 ){
                // Only living enemies add hp, so a dead unit's remaining value is never summed.
                ret+=npcs[i].stats.getHp();
            }
        }
        return ret;
    }

    /**
     * Same as sumEnemyHp but for side -1. Neutral units add to neither sum.
     */
    public final int sumFriendHp(){
        if( null == npcs ){
            return 0;
        }
        int ret = 0;
        // 我方npc
        for( int i=npcs.length-1;i>=0;i-- ){
            if( !npcs[i].dead && npcs[i].getSide() ==-1 ){
                ret+=npcs[i].stats.getHp();
            }
        }
        return ret;
    }

    /**
     * 接收用户按键信息，传递焦点角色
     * @param keyCode
     */
    public final void onKey(int keyCode) {
        // The key goes to the current focus first. Key code 109 then moves focus back to
        // battleScene, so an NPC that held focus still receives that press.
        if (focus != null) {
            focus.keyPressed(keyCode);
        }
        switch (keyCode) {
            case 109:
                focus = battleScene;
                break;
        }
    }

    /**
     * Static, and unlike onKey it never changes focus.
     */
    public static void onKeyReleased(int keyCode) {
        if (focus != null) {
            focus.keyReleased(keyCode);
        }
    }

    /**
     * Setting heldKeys[0] to -1 also turns off wall correction for this focus in update.
     */
    public static void clearHeldKeys() {
        if (focus != null) {
            // Both slots are reset, but update tests only slot 0.
            focus.heldKeys[0] = -1;
            focus.heldKeys[1] = -1;
        }
    }

    public final void paintSkillEffects(Graphics g, int cx, int cy) {
        // Nothing is drawn before initScene has created skillManager.
        if (skillManager == null) {
            return;
        }
        // Both the skill effects and the sprites draw at screen origin minus MapScene's scroll
        // offset, so they stay aligned.
        skillManager.render(g, cx-MapScene.mapOffsetX, cy-MapScene.mapOffsetY);
    }
    /**
     * 绘制当前地图可见区指定行的所有NPC
     *
     * @param g
     */
    public final void paintNpcs(Graphics g, int row, int cx, int cy) {
        if (npcs == null) {
            return;
        }
        // Each call draws one tile row. An NPC appears only in the pass whose row equals
        // positionY/30, so a caller stepping rows from top to bottom paints lower NPCs over higher
        // ones.
        for( int i = 0; i<npcs.length; i++ ){
            if( npcs[i] == null || !npcs[i].visible ){
                continue;
            }
            // Culls NPCs by position against a box beginning 120 px left of and above the scroll
            // offset. With the 320 x 240 screen used elsewhere, 120+320+120 = 560 and 120+240+120
            // = 480, so the box is the screen plus 120 px on each side.
            if( !GameUtil.intersects(npcs[i].positionX, npcs[i].positionY,
                    MapScene.mapOffsetX-120, MapScene.mapOffsetY-120,
                    560, 480) )continue;
            // positionY/30 gives the tile row. For example, positionY 95 is row 3.
            if( npcs[i].positionY/30 == row ){
                npcs[i].render(g, cx-MapScene.mapOffsetX, cy-MapScene.mapOffsetY);
            }
        }
    }
    public static void paintBattleScene( Graphics g, int cx, int cy ){
        // Static, and returns early so it can be called before initScene has created battleScene.
        if( battleScene == null )return;
        battleScene.render(g, cx-MapScene.mapOffsetX, cy-MapScene.mapOffsetY );
    }
    /**
     * 在屏幕指定位置绘制小地图
     * @param g
     * @param dx
     * @param dy
     */
    public final void paintMinimap(Graphics g, int dx, int dy) {
        if (npcs == null) {
            return;
        }
        
        // MIDP drawRect covers width+1 pixels, so this black outline spans 36 x 36 around the 35 x
        // 35 clip.
        g.setColor(0);
        g.drawRect(dx, dy, 35, 35);
        // Drawing is clipped to the box so NPCs far from the cursor are cut off. The clip is reset
        // to the full 320 x 240 screen at the end.
        g.setClip(dx, dy, 35, 35);
        
        // The offsets 17 and 18 put the cursor near the middle of the 35 x 35 minimap box.
        dx += 17;
        dy += 18;
        
        // The minimap draws 4 px per 30 px tile. Example: cursor pixelX 100 gives (3<<2) +
        // (400/30)%4 = 12 + 1 = 13, so the cursor's position in the current tile adds a sub-tile
        // pixel and the view scrolls smoothly.
        final int sx = dx - ((battleScene.getPixelX()/30<<2)+battleScene.getPixelX()*4/30%4);
        final int sy = dy - ((battleScene.getPixelY()/30<<2)+battleScene.getPixelY()*4/30%4);
        
        // Each living, visible NPC becomes a 3 x 3 dot at 4 px per tile, which leaves a 1 px gap
        // between neighbours. The colour comes from the side, is darker when isAllIdle() is true,
        // and is green for any side other than -1 or 1.
        for (int i = 0; i < npcs.length; i++) {
            if (npcs[i].dead || !npcs[i].visible) {
                continue;
            }
            int type = npcs[i].getSide();
            if ( type==-1) {    // 我方
                if (npcs[i].isAllIdle()) {
                    g.setColor(0x335980);
                }else{
                    g.setColor(0x00DFFF);	// 淡蓝色
                }
            }else if ( type==1) {                  // 敌方
                if (npcs[i].isAllIdle()) {
                    g.setColor(0xA8341B);
                }else{
                    g.setColor(0xFF6F28);
                }
            }else{                              // 第三方NPC
                g.setColor(0x00FF00);      // 绿色
            }
            
            // For example, an NPC at column 5, row 2 lands at sx+20, sy+8.
            g.fillRect(sx+(npcs[i].getCol()*4), sy+(npcs[i].getRow()*4), 3, 3);  // npc
        }
        g.setClip(0, 0, 320, 240);
    }

    /**
     * 绘制格子上目标角色名称
     * @param g
     * @param cx
     * @param cy
     */
    public final void paintNameTags( Graphics g, int cx, int cy ){
        // Name tags are shown only when BattleScene.turnStep is 0 and battleScene can act and is not
        // moving.
        if( npcs == null || BattleScene.turnStep != 0 || !battleScene.canAct() || battleScene.moving ){
            return;
        }
        
        // When battleScene.panelY is below 70, the tag moves 250 px right.
        if( battleScene.panelY < 70 ){
            // Keeps the tag clear of the panel on that side of the screen. paintStatNumbers
            // applies the same shift, so tag and numbers stay in one column.
            cx += 250;
        }
        
        // Every living NPC on the cursor tile gets a tag, so two NPCs on one tile draw over each
        // other.
        for( int i=0; i<npcs.length; i++ ){
            // An NPC counts as under the cursor when its tile matches the cursor's pixel position
            // divided by the 30 px tile size.
            if( npcs[i] == null || npcs[i].dead || 
                    npcs[i].getRow() != battleScene.getPixelY()/30 ||
                    npcs[i].getCol() != battleScene.getPixelX()/30 ){
                continue;
            }
            
            // The panel is 70 px wide and centred on cx, from cx-35 to cx+35, with a border inset
            // by 1 px. An unknown side gets no panel, and only the white name is drawn.
            switch( npcs[i].getSide() ){
                case -1:
                    g.setColor(0x056CBB);
                    g.fillRect( cx-35, cy, 70, GameHelp.fontHeight+4 );
                    g.setColor(0x18344A);
                    g.drawRect( cx-35+1, cy+1, 67, GameHelp.fontHeight+4-3 );
                    break;
                case 0:
                    g.setColor(0x38A042);
                    g.fillRect( cx-35, cy, 70, GameHelp.fontHeight+4 );
                    g.setColor(0x4E1418);
                    g.drawRect( cx-35+1, cy+1, 67, GameHelp.fontHeight+4-3 );
                    break;
                case 1:
                    g.setColor(0xAA1400);
                    g.fillRect( cx-35, cy, 70, GameHelp.fontHeight+4 );
                    g.setColor(0x4E1418);
                    g.drawRect( cx-35+1, cy+1, 67, GameHelp.fontHeight+4-3 );
                    break;
                default:
                    g.setColor(0xff);
            }
            
            // The white text colour is set after the panel so the name always contrasts with it.
            // The text sits 3 px below the panel top.
            g.setColor(0xffffff);
            g.setFont(GameHelp.font);
            // roleId indexes nameList directly, so every NPC type used must have an entry there.
            g.drawString( NpcActor.nameList[npcs[i].roleId], cx, cy+3, Graphics.TOP|Graphics.HCENTER );
        }
    }
    
    /**
     * 绘制主角所在格子上角色的数值信息
     * @param g
     * @param cx
     * @param cy
     */
    public final void paintStatNumbers( Graphics g, int cx, int cy ){
        if( npcs == null ){
            return;
        }
        // Unlike paintNameTags, this does not test BattleScene.turnStep, so the numbers show
        // whenever battleScene can act and is not moving.
        if(  !battleScene.canAct() || battleScene.moving ){
            return;
        }
        
        if( battleScene.panelY < 70 ){
            cx += 250;
        }
        
        // Uses the same cursor-tile test as paintNameTags: pixel position divided by the 30 px
        // tile size.
        for( int i=0; i<npcs.length; i++ ){
            if( npcs[i] == null || npcs[i].dead || 
                    npcs[i].getRow() != battleScene.getPixelY()/30 ||
                    npcs[i].getCol() != battleScene.getPixelX()/30 ){
                continue;
            }
            
            switch( npcs[i].getSide() ){
                // Side -1 also shows its mp next to its hp, while sides 0 and 1 show only
                // the value. The digits are drawn at a fixed y of 222.
                case -1:
                    GameUtil.drawNumber(g, DialogUi.blueDigits, npcs[i].stats.getHp(), cx-46, 222, true);
                    // The mp value sits 63 px to the right of hp, at cx+17 against cx-46.
                    GameUtil.drawNumber(g, DialogUi.blueDigits, npcs[i].stats.getMp(), cx+17, 222, true);
                    break;
                case 0:
                    GameUtil.drawNumber(g, DialogUi.blueDigits, npcs[i].stats.getHp(), cx-46, 222, true);
                    break;
                case 1:
                    GameUtil.drawNumber(g, DialogUi.blueDigits, npcs[i].stats.getHp(), cx-46, 222, true);
                    break;
            }
        }        
    }

    
    public static int getFocusX() {
        if (focus != null) {
            return focus.positionX;
        } else {
            // -1000 means no focus, and callers must not treat it as a position.
            return -1000;
        }
    }

    public static int getFocusY() {
        if (focus != null) {
            return focus.positionY;
        } else {
            return -1000;
        }
    }

    /**
     * 每桢更新数据
     */
    public final void update(){
        // 更新每个NPC
        if (npcs != null) {
            // NPCs are updated before battleScene, and both before the wall correction, so the
            // correction sees this frame's movement.
            for (int i = 0; i < npcs.length; i++) {
                if (null != npcs[i] && !npcs[i].dead) {
                    npcs[i].update();
                }
            }
        }
        // battleScene更新
        if (battleScene != null) {
            // battleScene is updated even when focus is on an NPC.
            battleScene.update();
        }

        // 检测焦点是否与地图障碍物重叠并修正位置
        if (focus.heldKeys[0]!=-1&&focus.actorType==0) {
            focusX = focus.positionX;
            focusY = focus.positionY;
            halfW = focus.hitWidth / 2;
            halfH = focus.hitHeight / 2;

            // direction selects which edge of the hit box is tested: 0 top edge, 1 bottom edge, 2
            // left edge, 3 right edge.
            switch(focus.direction){
                case 0:
                    // Moving up, the tile under the midpoint of the top edge is tested. For
                    // example, positionY 65 with halfH 10 gives tileRow (65-10)/30 = 1, and a
                    // block places the actor at (1+1)*30+10 = 70, just below that tile.
                    tileRow = (focusY - halfH) / 30;
                    tileCol = (focusX / 30);         // 当前焦点对应所在地图块的横向编号

                    // 正前方有锁
                    if ( collision[tileRow][tileCol] == 1) {
                        // 当前坐标锁定到对应的像素行的最后一像素位置
                        focus.positionY = (tileRow + 1) * 30 + halfH;

                        // 向左偏移
                        if ((focusX % 30) < 15) {
                            // The tileCol-1 >= 0 test must run before the array reads. Otherwise the
                            // leftmost column would index -1.
                            if (tileCol - 1 >= 0 && collision[focusY/30][tileCol - 1] == 0 && collision[focusY/30 - 1][tileCol - 1] == 0) {
                                focus.positionX -= 2;                  // 左侧格子为空时向左滑动
                            }
                        // 向右偏移
                        } else {
                            // Checks the right neighbour against collision[0].length before
                            // reading it, which keeps the last column from indexing past the row.
                            if (tileCol + 1 < collision[0].length && collision[focusY/30][tileCol + 1] == 0 && collision[focusY/30 - 1][tileCol + 1] == 0) {
                                focus.positionX += 2;
                            }
                        }
                    }else if ( collision[(focusY - halfH) / 30][(focusX - halfW) / 30] == 1) {
                        // 当前焦点与岩石地图重叠，实施紧急逃逸
                        focus.positionY = (tileRow + 1) * 30 + halfH;
                        focus.positionX += 2;
                    }else if ( collision[(focusY - halfH) / 30][(focusX + halfW) / 30] == 1) {
                        // 当前焦点与岩石地图重叠，实施紧急逃逸
                        focus.positionY = (tileRow + 1) * 30 + halfH;
                        focus.positionX -= 2;
                    }
                    break;
                case 1:
                    // Moving down tests the bottom edge. For example, positionY 80 with halfH 10
                    // gives tileRow 3, and a block sets positionY to 3*30-10-1 = 79, one pixel
                    // clear of that tile's top.
                    tileRow = (focusY + halfH) / 30;
                    tileCol = (focusX / 30);

					// When the bottom edge reaches past the last row, the same formula holds the
					// actor inside the map instead of reading outside collision.
					if (tileRow >= collision.length) {
                        focus.positionY = (tileRow) * 30 - (halfH) - 1;
                    } else if ( collision[tileRow][tileCol] == 1) {
                        // 当前坐标锁定到对应的像素行的最后一像素位置
                        focus.positionY = (tileRow) * 30 - (halfH) - 1;

                        // 向左偏移
                        if ((focusX % 30) < 15) {
                            // The slide checks the neighbour in the actor's own row and the row
                            // below, matching the downward direction.
                            if (tileCol - 1 >= 0 && collision[focusY / 30][tileCol - 1] == 0 && collision[focusY / 30 + 1][tileCol - 1] == 0) {
                                focus.positionX -= 2;
                            }
                        // 向右偏移
                        } else {
                            if (tileCol + 1 < collision[0].length && collision[focusY/30][tileCol + 1] == 0 && collision[focusY/30 + 1][tileCol + 1] == 0) {
                                focus.positionX += 2;
                            }
                        }
                    }else if ( collision[(focusY + halfH) / 30][(focusX - halfW) / 30] == 1) {
                        // 当前焦点与岩石地图重叠，实施紧急逃逸
                        focus.positionY = (tileRow) * 30 - (halfH) - 1;
                        focus.positionX += 2;
                    }else if ( collision[(focusY + halfH) / 30][(focusX + halfW) / 30] == 1) {
                        // 当前焦点与岩石地图重叠，实施紧急逃逸
                        focus.positionY = (tileRow) * 30 - (halfH) - 1;
                        focus.positionX -= 2;
                    }
                    break;
                case 2:
                    // Moving left tests the left edge, and a block snaps positionX to
                    // (tileCol+1)*30+halfW. For example, positionX 40 with halfW 12 gives tileCol
                    // 0 and a snap to 42.
                    tileRow = (focusY / 30);
                    tileCol = (focusX - halfW) / 30;         // 当前焦点对应所在地图块的横向编号

                    // 左侧方有锁
                    if ( collision[tileRow][tileCol] == 1) {
                        // 当前坐标锁定到对应的像素行的最后一像素位置
                        focus.positionX = (tileCol + 1) * 30 + halfW;

                        // 向上偏移
                        if ((focusY % 30) < 15) {
                            // Slides 2 px up or down by the same half-tile rule, checking the row
                            // above or below at the actor's column and at the column to its left.
                            if (tileRow - 1 >= 0 && collision[tileRow - 1][focusX / 30] == 0 && collision[tileRow - 1][focusX / 30 - 1] == 0) {
                                focus.positionY -= 2;                  // 上方格子为空时向上滑动
                            }
                        // 向下偏移
                        } else {
                            if (tileRow + 1 < collision.length && collision[tileRow + 1][focusX / 30] == 0 && collision[tileRow + 1][focusX / 30 - 1] == 0) {
                                focus.positionY += 2;
                            }
                        }
                    } else if ( collision[(focusY - halfH) / 30][(focusX - halfW) / 30] == 1) {
                        // 当前焦点与岩石地图重叠，实施紧急逃逸
                        focus.positionX = (tileCol + 1) * 30 + halfW;
                        focus.positionY += 2;
                    } else if ( collision[(focusY + halfH) / 30][(focusX - halfW) / 30] == 1) {
                        // 当前焦点与岩石地图重叠，实施紧急逃逸
                        focus.positionX = (tileCol + 1) * 30 + halfW;
                        focus.positionY -= 2;
                    }
                    break;
                
                case 3:
                    // Moving right, for example positionX 50 with halfW 12 gives tileCol 2, and a
                    // block sets positionX to 2*30-12-1 = 47.
                    tileRow = (focusY / 30);
                    tileCol = (focusX + halfW) / 30;         // 当前焦点对应所在地图块的横向编号

					// When the right edge reaches past the last column, the actor is held inside
					// the map instead of indexing outside the row.
					if (tileCol >= collision[0].length) {
                        focus.positionX = (tileCol) * 30 - (halfW) - 1;
                    } else if ( collision[tileRow][tileCol] == 1) {
                        // 当前坐标锁定到对应的像素行的最后一像素位置
                        focus.positionX = (tileCol) * 30 - (halfW) - 1;

                        // 向上偏移
                        if ((focusY % 30) < 15) {
                            // The slide checks the actor's column and the one to its right in the
                            // row above or below.
                            if (tileRow - 1 >= 0 && collision[tileRow - 1][focusX / 30] == 0 && collision[tileRow - 1][focusX / 30 + 1] == 0) {
                                focus.positionY -= 2;
                            }
                        // 向下偏移
                        } else {
                            if (tileRow + 1 < collision.length && collision[tileRow + 1][focusX / 30] == 0 && collision[tileRow + 1][focusX / 30 + 1] == 0) {
                                focus.positionY += 2;
                            }
                        }
                    } else if ( collision[(focusY - halfH) / 30][(focusX + halfW) / 30] == 1) {
                        // 当前焦点与岩石地图重叠，实施紧急逃逸
                        focus.positionX = (tileCol) * 30 - (halfW) - 1;
                        focus.positionY += 2;
                    } else if ( collision[(focusY + halfH) / 30][(focusX + halfW) / 30] == 1) {
                        // 当前焦点与岩石地图重叠，实施紧急逃逸
                        focus.positionX = (tileCol) * 30 - (halfW) - 1;
                        focus.positionY -= 2;
                    }
                    break;
            }
        }
        
        // The checks run only while no outcome is set and StageScene.state is 0. Setting state 6
        // below stops them on later frames.
        if (outcome == 0 && StageScene.state == 0 ) {

            boolean success = false;
            if( StageScene.state == 0 ){
                // 判断当前地图是否过关
                switch( RoleData.mapId ){
                    // Maps 0 to 6, 11, 12, 15, 19, 20 and 26 pass as soon as any dead NPC has that
                    // map's target roleId, and transition 2 starts at once. For example, map 0
                    // needs a dead roleId 43.
                    case 0:
                        // 检测是否有npc被杀死
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            // Only dead NPCs reach this test, so a living roleId 43 does not
                            // count.
                            if( npcs[i].roleId == 43 ){  
                                success = true;
                                break;
                            }
                        }

                        if (success) {
                            ScreenFx.setTransition(2);
                        }
                        break;

                    case 1:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 45  ){  
                                success = true;
                                break;
                            }
                        }

                        if (success) {
                            ScreenFx.setTransition(2);
                        }
                        break;

                    case 2:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 46  ){  
                                success = true;
                                break;
                            }
                        }

                        if (success) {
                            ScreenFx.setTransition(2);
                        }
                        break;

                    case 3:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 47  ){  
                                success = true;
                                break;
                            }
                        }

                        if (success) {
                            ScreenFx.setTransition(2);
                        }
                        break;

                    case 4:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 40  ){  
                                success = true;
                                break;
                            }
                        }

                        if (success) {
                            ScreenFx.setTransition(2);
                        }
                        break;

                    case 5:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 48  ){  
                                success = true;
                                break;
                            }
                        }

                        if (success) {
                            ScreenFx.setTransition(2);
                        }
                        break;

                    case 6:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 22  ){  
                                success = true;
                                break;
                            }
                        }

                        if (success) {
                            ScreenFx.setTransition(2);
                        }
                        break;
                    case 11:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 41  ){  
                                success = true;
                                break;
                            }
                        }

                        if (success) {
                            ScreenFx.setTransition(2);
                        }
                        break;

                    case 12:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 42  ){  
                                success = true;
                                break;
                            }
                        }

                        if (success) {
                            ScreenFx.setTransition(2);
                        }
                        break;

                    case 13:
                        // Maps 13, 14, 17 and 18 pass when getActionsLeft() reaches exactly 0 or
                        // when no living side 1 NPC remains. The break after the first test leaves
                        // the switch.
                        if( null != npcs ){
                            // 判断回合数是否已经为0了、
                            if( battleScene.getActionsLeft() ==0 ){
                                ScreenFx.setTransition(2);
                                success = true;
                                break;
                            }else{
                                // Any living side 1 NPC, hidden or not, blocks the pass.
                                boolean enemyAlive = false;
                                for( int i=0; i<npcs.length; i++ ){
                                    if( npcs[i] == null || npcs[i].getSide()!=1 || npcs[i].dead ){
                                        continue;
                                    }
                                    enemyAlive = true;
                                    break;
                                }
                                if( !enemyAlive ){
                                    // 所有敌方都被击败了
                                    ScreenFx.setTransition(2);
                                    success = true;
                                }
                            }
                        }
                        break;                        
                    case 14:
                        if( null != npcs ){
                            // 判断回合数是否已经为0了、
                            if( battleScene.getActionsLeft() == 0 ){
                                ScreenFx.setTransition(2);
                                success = true;
                                break;
                            }else{
                                boolean enemyAlive = false;
                                for( int i=0; i<npcs.length; i++ ){
                                    if( npcs[i] == null || npcs[i].getSide()!=1 || npcs[i].dead ){
                                        continue;
                                    }
                                    enemyAlive = true;
                                    break;
                                }
                                if( !enemyAlive ){
                                    // 所有敌方都被击败了
                                    ScreenFx.setTransition(2);
                                    success = true;
                                }
                            }
                        }
                        break;
                    case 15:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 51  ){  
                                success = true;
                                break;
                            }
                        }

                        if (success) {
                            ScreenFx.setTransition(2);
                        }
                        break;
                    case 16:
                        // Map 16 passes only when every side 1 NPC is dead. It has no count test.
                        if( null != npcs ){
                            boolean enemyAlive = false;
                            for( int i=0; i<npcs.length; i++ ){
                                if( npcs[i] == null || npcs[i].getSide()!=1 || npcs[i].dead ){
                                    continue;
                                }
                                enemyAlive = true;
                                break;
                            }
                            if( !enemyAlive ){
                                // 所有敌方都被击败了
                                ScreenFx.setTransition(2);
                                success = true;
                            }
                        }
                        break;
                    case 17:
                        if( null != npcs ){
                            // 判断回合数是否已经为0了、
                            if( battleScene.getActionsLeft() == 0 ){
                                ScreenFx.setTransition(2);
                                success = true;
                                break;
                            }else{
                                boolean enemyAlive = false;
                                for( int i=0; i<npcs.length; i++ ){
                                    if( npcs[i] == null || npcs[i].getSide()!=1 || npcs[i].dead ){
                                        continue;
                                    }
                                    enemyAlive = true;
                                    break;
                                }
                                if( !enemyAlive ){
                                    // 所有敌方都被击败了
                                    ScreenFx.setTransition(2);
                                    success = true;
                                }
                            }
                        }
                        break;
                    case 18:
                        if( null != npcs ){
                            // 判断回合数是否已经为0了、
                            if( battleScene.getActionsLeft() == 0 ){
                                ScreenFx.setTransition(2);
                                success = true;
                                break;
                            }else{
                                boolean enemyAlive = false;
                                for( int i=0; i<npcs.length; i++ ){
                                    if( npcs[i] == null || npcs[i].getSide()!=1 || npcs[i].dead ){
                                        continue;
                                    }
                                    enemyAlive = true;
                                    break;
                                }
                                if( !enemyAlive ){
                                    // 所有敌方都被击败了
                                    ScreenFx.setTransition(2);
                                    success = true;
                                }
                            }
                        }
                        break;
                    case 19:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 56  ){  
                                success = true;
                                break;
                            }
                        }

                        if (success) {
                            ScreenFx.setTransition(2);
                        }
                        break;
                    case 20:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 56  ){  
                                success = true;
                                break;
                            }
                        }

                        if (success) {
                            ScreenFx.setTransition(2);
                        }
                        break;
                    case 26:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 41  ){  
                                success = true;
                                break;
                            }
                        }

                        if (success) {
                            ScreenFx.setTransition(2);
                        }
                        break;
                    // Maps with no case, such as 7 to 10, never pass through this check.
                    default:
                        break;
                }
            }

            // 过关成功
            if ( success ) {
                // State 6 hands control to the result block at the end of update, where outcome 1
                // chooses the victory screen.
                outcome = 1;
                StageScene.state = 6;       // 当前状态被覆盖，转换成内部状态识别标识
            } else {
                // 再检测过关失败的条件
                success = false;
                // Most maps fail when a dead NPC has roleId 0 or when getActionsLeft() drops below
                // 0. Map 2 also fails on roleId 15, map 5 uses roleId 1 instead, and maps 13 and
                // 17 also fail on 57. Each failure shows a message and sets a 60-frame delay.
                switch( RoleData.mapId ){
                    case 0:
                        // 检测是否有npc被杀死
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            if( npcs[i].roleId == 0  ){  
                                success = true;
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                break;
                            }
                        }

                        // The count test runs only if no death was found, so only one message is
                        // shown. A count of exactly 0 is not a failure here; only a negative count
                        // is.
                        if( !success && null != npcs && battleScene.getActionsLeft() <0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                        }
                        break;

                    case 1:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }

                        if( !success && null != npcs && battleScene.getActionsLeft() <0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                        }
                        
                        break;

                    case 2:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            // On map 2 the death of either roleId 0 or roleId 15 fails the map.
                            if( npcs[i].roleId == 0 || npcs[i].roleId == 15  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }

                        if( !success && null != npcs && battleScene.getActionsLeft() <0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                        }
                        
                        break;

                    case 3:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }

                        if( !success && null != npcs && battleScene.getActionsLeft() <0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                        }
                        
                        break;

                    case 4:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }

                        if( !success && null != npcs && battleScene.getActionsLeft() <0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                        }
                        
                        break;

                    case 5:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            // Map 5 fails on roleId 1, not roleId 0.
                            if( npcs[i].roleId == 1  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }

                        if( !success && null != npcs && battleScene.getActionsLeft() <0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                        }
                        
                        break;

                    case 6:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }

                        if( !success && null != npcs && battleScene.getActionsLeft() <0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                        }
                        break;
                        
                    case 9:
                        // Maps 9 and 10 appear only in this failure switch, so they can fail here
                        // but never pass.
                        for( int i=0; i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }

                        if( !success && battleScene.getActionsLeft() <0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                        }
                        
                        break;
                    case 10:
                        for( int i=0; i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }

                        if( !success && battleScene.getActionsLeft() <0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                        }
                        
                        break;
                    case 11:
                        // Here the count test comes first and breaks out of the switch, so the
                        // death test runs only while actions remain. Maps 12, 15, 16, 19, 20 and
                        // 26 use the same order.
                        if( null != npcs && battleScene.getActionsLeft() <0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                            break;
                        }
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            if( npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }
                        break;

                    case 12:
                        if( null != npcs && battleScene.getActionsLeft() < 0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                            break;
                        }
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }
                        
                        break;

                    // Maps 13, 14, 17 and 18 have no count failure, because reaching 0 passes them
                    // instead. Maps 13 and 17 also fail when a roleId 57 NPC dies, which loadNpcs
                    // places on the neutral side.
                    case 13:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId ==57 || npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }

                        break;                        
                    case 14:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }

                        break;
                    case 15:
                        if( null != npcs && battleScene.getActionsLeft() <0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                            break;
                        }
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }
                        break;
                        
                    case 16:
                        if( null != npcs && battleScene.getActionsLeft() <0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                            break;
                        }
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }
                        break;
                    case 17:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId ==57 || npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }
                        break;
                    case 18:
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }
                        break;
                    case 19:
                        if( null != npcs && battleScene.getActionsLeft() <0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                            break;
                        }
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }
                        
                        break;
                    case 20:
                        if( null != npcs && battleScene.getActionsLeft() <0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                            break;
                        }
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 0  ){  
                                DialogUi.showMessage("英雄阵亡", false);
                                delay = 60;
                                success = true;
                                break;
                            }
                        }
                        
                        break;
                    // On map 26 a dead roleId 0 starts transition 2 at once, with no message and
                    // without setting delay.
                    case 26:
                        if( null != npcs && battleScene.getActionsLeft() <0  ){
                            DialogUi.showMessage("剩余天数为0", false);
                            delay = 60;
                            success = true;
                            break;
                        }
                        for( int i=0; null != npcs && i<npcs.length; i++ ){
                            if( npcs[i] == null || !npcs[i].dead ){
                                continue;
                            }
                            
                            if( npcs[i].roleId == 0  ){  
                                ScreenFx.setTransition(2);
                                success = true;
                                break;
                            }
                        }
                        break;

                    default:
                        break;
                }

                // 判断当前地图进入失败模式
                if ( success ) {
                    // outcome -1 chooses the defeat screen once the delay and the transition have
                    // finished.
                    outcome = -1;
                    StageScene.state = 6;       // 当前状态被覆盖，转换成内部状态识别标识
                }
            }
        }

        // In state 6 each frame first spends the delay. The frame on which delay reaches 0 starts
        // transition 2 and returns, and later frames wait until ScreenFx.isTransitioning() is
        // false. For example, delay 60 shows the message for 60 frames, then the transition runs.
        if (StageScene.state == 6) {
            // 延迟过关与退出检测
            if (delay > 0) {
                delay--;
                // 延迟结束，进入转场
                if (0 == delay) {
                    ScreenFx.setTransition(2);
                }
                return;
            } else if (!ScreenFx.isTransitioning()) {
                // 过关失败模式，设定当前玩家为战败状态
                if (outcome == -1) {
                    // cgScreen gets state 5 for a failure or 4 for a pass, the latter after the
                    // hit effects are cleared. setTransition(0) follows in every case.
                    battleScene.cgScreen.setState((byte) 5);
                // 过关成功模式，设定当前玩家显示胜利动画
                } else if (outcome == 1) {
                    DialogUi.clearHitEffects();
                    battleScene.cgScreen.setState((byte) 4);
                }
                ScreenFx.setTransition(0);
            }
        }
    }
    /**
     * 加载一张地图上的NPC，以及该地图的登场我军
     *
     * @param data
     */
    public final void loadNpcs( String data ) {
        // A null argument, the literal text null and an empty string all leave npcs null, which
        // the null checks elsewhere treat as no NPCs.
        if( data ==null ){
            npcs = null;
            return;
        }
        if (!data.equals("null") && !data.equals("")) {
            // The whole text is trimmed and split on CRLF, and each line is trimmed again. Fields
            // are separated by | in this order: numId, roleId, level, x, y, direction, waitMode,
            // waitTarget. A line with fewer than eight fields, or with non-numeric text, throws.
            String[] lines = GameUtil.splitString(data.trim(), "\r\n");               // lines: 每行是一个NPC的数据
            // 登场我军的数量
            int spawnCount = 0;
            if( spawnTable != null ){
                // Each spawnTable row adds one slot after the data lines.
                spawnCount = spawnTable.length;
            }
            
            // Slots 0 to lines.length-1 mirror the lines of data, and the spawned player units follow. A
            // line whose id is -1, or a spawn type with no spawnTable row, leaves its slot null;
            // those slots are dropped at the end, so npcs has no null entries.
            npcs = new NpcActor[lines.length + spawnCount];

            String fields[];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = lines[i].trim();
 
                fields = GameUtil.splitString(lines[i], "|");                 // fields: 每行信息
                // 编号为-1的行不创建NPC
                if( Integer.parseInt(fields[0].trim()) == -1 )continue;
            
                npcs[i] = new NpcActor();
                npcs[i].numId = Integer.parseInt(fields[0].trim());
                npcs[i].roleId = Integer.parseInt(fields[1].trim());
                // NPCs get actorType 1, which keeps them out of the wall correction in update.
                npcs[i].actorType = 1;
                // Only level is set for map NPCs. exp and the three slots are filled only for
                // spawned player units.
                npcs[i].stats.level = Integer.parseInt(fields[2].trim());
                npcs[i].positionX = Integer.parseInt(fields[3].trim());
                npcs[i].positionY = Integer.parseInt(fields[4].trim());
                npcs[i].direction = Integer.parseInt(fields[5].trim());
                // 51、57号NPC为中立阵营，其余为敌方
                if( npcs[i].roleId == 51 || npcs[i].roleId == 57 ){
                    npcs[i].setSide(0);
                }else{
                    npcs[i].setSide(1);
                }
                npcs[i].stats.waitMode = Integer.parseInt(fields[6].trim());
                npcs[i].stats.waitTarget = Integer.parseInt(fields[7].trim());
                // initState runs after every field and the side are set. Unlike the spawned units
                // below, an exception here is not caught and leaves loadNpcs.
                npcs[i].initState();
            }
            // 导入登场我军
            if( spawnCount != 0 ){
                int len = spawnTable.length;
                // spawnRoles holds the role id for each spawn slot, and unusedRoles is the pool of types from
                // spawnTable not yet used.
                int spawnRoles[] = new int[len];
                int unusedRoles[] = new int[len];
                // 依次取出每个武将
                for( int i=0; i<len; i++ ){
                    // Column 0 of each spawnTable row is the unit type that the pool and matching
                    // use.
                    unusedRoles[i] = spawnTable[i][0];
                }
                // 初始化登场单位为-1
                for( int i=0; i<len; i++ ){
                    spawnRoles[i] = -1;
                }

                // 自定义单位配置
                byte fixedTeam[] = ArmyConfig.teamAry[RoleData.mapId];
                // A fixed team fills the first slots in its own order. For example, spawnTable
                // types {3, 7, 9} with fixedTeam {9} give spawnRoles {9, -1, -1} and unusedRoles
                // {3, 7, -1}, and the fill loop then makes spawnRoles {9, 3, 7}.
                if( fixedTeam!=null ){
                    // 拷贝自定义单位到将领列表，确保这些单位必定登场
                    for( int i=0; i<fixedTeam.length; i++ ){
                        spawnRoles[i] = fixedTeam[i];
                    }
                }
                // 从列表中移除要登场剧本单位，以免出现重复登场
                for( int i=0; fixedTeam != null && i<fixedTeam.length; i++ ){
                    for( int j=0; j<unusedRoles.length; j++ ){
                        // Only the first matching pool entry is cleared, so a type listed twice in
                        // spawnTable can still fill one more slot.
                        if( fixedTeam[i] == unusedRoles[j] ){
                            unusedRoles[j] = -1;
                            break;
                        }
                    }
                }
                
                // 未指定的登场位置依次补全
                for( int i=0; i<spawnRoles.length; i++ ){
                    // Each empty slot takes the next unused type in table order. When the pool
                    // runs out, the slot keeps -1.
                    if( spawnRoles[i] == -1 ){
                        // 轮询集合，取一个有效编号
                        for( int j=0; j<unusedRoles.length; j++ ){
                            if( unusedRoles[j] != -1 ){
                                spawnRoles[i] = unusedRoles[j];
                                // 标记该将已经不可用了
                                unusedRoles[j] = -1;
                                break;
                            }
                        }
                    }
                }
                
                // npcCount is the number of data lines, including skipped -1 lines, so spawned
                // units always start right after the map's own slots.
                int npcCount = lines.length;
                // 取我军信息
                for( int j=0; j<len; j++ ){
                    // Stats and position come from the first spawnTable row whose type equals the
                    // slot's type, so a unit's position follows its table row, not its slot. With
                    // duplicate types, every such slot uses that same first row.
                    for( int k = 0; k<spawnTable.length; k++  ){
                        if( spawnTable[k][0] != spawnRoles[j] ){
                            continue;
                        }
                        npcs[j+npcCount] = new NpcActor();
                        // Spawned units get ids 70 upward in slot order, for example 70, 71, 72.
                        // Lines in the map data should avoid ids in that range, or id lookups may
                        // find the wrong NPC.
                        npcs[j+npcCount].numId = j + 70;
                        npcs[j+npcCount].roleId = spawnTable[k][0];
                        npcs[j+npcCount].actorType = 1;
                        npcs[j+npcCount].stats.level = spawnTable[k][1];
                        npcs[j+npcCount].stats.exp = spawnTable[k][2];
                        // Columns 3 to 5 of the row, the three slots in spawnTable's description,
                        // are narrowed to byte.
                        npcs[j+npcCount].stats.baseEquip[0] = (byte)spawnTable[k][3];
                        npcs[j+npcCount].stats.baseEquip[1] = (byte)spawnTable[k][4];
                        npcs[j+npcCount].stats.baseEquip[2] = (byte)spawnTable[k][5];
                        npcs[j+npcCount].positionX = spawnPos[k][0];
                        npcs[j+npcCount].positionY = spawnPos[k][1];
                        npcs[j+npcCount].direction = spawnPos[k][2];
                        // Side -1 marks player units, and the counts, hp sums and phase checks all
                        // read it.
                        npcs[j+npcCount].setSide(-1);
                        // A failing initState is only logged. The unit stays in the array in
                        // whatever state it reached.
                        try{
                            npcs[j+npcCount].initState();
                        }catch(Exception e ){
                            System.out.println("初始化NPC ID="+npcs[j+npcCount].roleId+"出错");
                        }
                        break;
                    }
                }
            }
            // 去掉空位，其余顺序不变
            int count = 0;
            // Compaction keeps map NPCs ahead of spawned units. For example, four slots {A, null,
            // B, C} become {A, B, C}.
            for( int i=0; i<npcs.length; i++ ){
                if( npcs[i] != null ){
                    npcs[count++] = npcs[i];
                }
            }
            // A new array of exact size ensures that loops over npcs.length, several of which skip
            // the null test, never meet an empty slot.
            NpcActor[] packed = new NpcActor[count];
            System.arraycopy(npcs, 0, packed, 0, count);
            npcs = packed;

            System.out.println("当前NPC载入完毕,数量="+npcs.length);
        } else {
            npcs = null;
        }
    }
}

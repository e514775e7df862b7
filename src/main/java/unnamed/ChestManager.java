/*
 * Keeps the chests of one map, draws each unopened chest on a 30-pixel grid, and opens the chest
 * under a unit to hand out a reward. loadChests fills the table from text and sets every chest's
 * state to 0. tryOpen finds an unopened chest on the unit's cell and sets its state to -1. It then
 * picks an item from a drop pool or from the chest type, applies it to the inventory, gold,
 * experience or the unit's stats, and leaves a text for the caller in lastItemMessage. Until
 * loadChests has parsed at least one line, render and tryOpen do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MyMid;

public final class ChestManager {
  // each chest: type, state (-1 once opened), row, column
  private int[][] chests;
  private Image closedChestImage;
  private Image openChestImage;
  /**
   * Reset to an empty string at each opening, then set by the reward case; it keeps its value
   * until the next opening.
   */
  public String lastItemMessage;
  /**
   * Drop pools for chest types 0, 1 and 2. tryOpen picks an index with
   * GameUtil.randomBelow(length), so every entry of a pool is reached only through that roll, and
   * each entry is an item type handled by tryOpen's reward switch.
   */
  private final byte[] commonDrops;
  private final byte[] uncommonDrops;
  private final byte[] rareDrops;

  public ChestManager() {
    commonDrops = new byte[]{0, 2, 4, 5, 6, 7, 8, 11, 14, 15};
    uncommonDrops = new byte[]{1, 3, 4, 5, 6, 8, 9, 10, 12, 14, 15};
    rareDrops = new byte[]{1, 3, 4, 5, 6, 10, 13, 14, 15};
    (new byte[1])[0] = 16;
    (new byte[1])[0] = 17;
    (new byte[1])[0] = 18;
    (new byte[1])[0] = 19;
    (new byte[1])[0] = 20;
    (new byte[1])[0] = 21;
    (new byte[1])[0] = 22;
    (new byte[1])[0] = 23;
    (new byte[1])[0] = 24;
  }

  public final void loadImages() {
    // Loads both images on the first call only, guarded by the first image, so later calls do
    // nothing.
    if (closedChestImage == null) {
      closedChestImage = ImageLoader.createImage("/box_0.png");
      openChestImage = ImageLoader.createImage("/box_1.png");
    }
  }

  /**
   * Each chest is drawn at x plus column times 30 and y plus row times 30, with anchor 20, which
   * is Graphics.TOP | Graphics.LEFT. A chest at row 2, column 3 lands at (x + 90, y + 60). Chests
   * with state -1 are skipped, so they disappear from the map once opened.
   */
  public final void render(Graphics g, int x, int y) {
    if (chests == null) {
      return;
    }
    for (int i = 0; i < chests.length; i++) {
      if (chests[i][1] >= 0) {
        // Types 0 to 2 draw the box_0 image; type 3 and above draws box_1.
        if (chests[i][0] < 3)
          g.drawImage(closedChestImage, x + chests[i][3] * 30, y + chests[i][2] * 30, 20);
        else {
          g.drawImage(openChestImage, x +chests[i][3] * 30, y +chests[i][2] * 30, 20);
        }
      }
    }
  }

  /**
   * Returns true only when an unopened chest sits on the unit's row and column. At most one chest
   * opens per call, the first match in table order. Returns false with no effect when no chests
   * are loaded or none matches.
   */
  public final boolean tryOpen(NpcActor unit) {
    if (chests == null) {
      return false;
    }
    for (int i = 0; i < chests.length; i++) {
      if (chests[i][1] < 0) {
        continue;
      }
      if ((unit.getRow() == chests[i][2]) && (unit.getCol() == chests[i][3])) {
        // Marked as opened before the reward is given, so a second call on the same cell finds
        // nothing and render stops drawing the chest.
        chests[i][1] = -1;
        int itemType;
        switch (chests[i][0]) {
          case 0:
            itemType = commonDrops[GameUtil.randomBelow(commonDrops.length)];
            break;
          case 1:
            itemType = uncommonDrops[GameUtil.randomBelow(uncommonDrops.length)];
            break;
          case 2:
            itemType = rareDrops[GameUtil.randomBelow(rareDrops.length)];
            break;
          // Types 3 and above give a fixed item, type + 13: type 3 gives item 16 and type 12 gives
          // item 25. A type above 12 gives an item with no reward case below, so only the empty
          // message and holdPose follow.
          default:
            itemType = chests[i][0] + 13;
        }
        int quantity = 1;
        // For item types 0 to 6 the roll sets the stack size: below 5 gives 5, 5 to 14 gives 4, 15
        // to 29 gives 3, 30 to 54 gives 2, and anything higher gives 1. A roll of 20 gives 3.
        // Every other item keeps quantity 1, and the gold and experience cases use fixed amounts.
        int chance = GameUtil.randomBelow(100);
        switch (itemType) {
          case 0:
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
            if (chance < 5)
              quantity = 5;
            else if (chance < 15)
              quantity = 4;
            else if (chance < 30)
              quantity = 3;
            else if (chance < 55)
              quantity = 2;
            else {
              quantity = 1;
            }
            break;
          }
        // Cleared first, so an item type with no case leaves an empty message rather than the
        // previous opening's text.
        lastItemMessage = "";
        // Items 0 to 6 go to the quick-item slot of the same index. Items 7 to 10 add fixed gold,
        // 11 to 13 add experience, 14 and 15 restore part of the unit's stats, and 16 to 25 add
        // one gem. Most cases show an icon popup at the unit's position.
        switch (itemType) {
          case 0:
            MyMid.instance.canvas.inventory.addQuickItem(0, quantity);
            lastItemMessage = new StringBuffer("草药x").append(quantity).toString();
            DialogUi.showPopup(SceneRenderer.goodIcons[0], unit.positionX, unit.positionY);
            break;
          case 1:
            MyMid.instance.canvas.inventory.addQuickItem(1, quantity);
            lastItemMessage = new StringBuffer("行军药x").append(quantity).toString();
            DialogUi.showPopup(SceneRenderer.goodIcons[1], unit.positionX, unit.positionY);
            break;
          case 2:
            MyMid.instance.canvas.inventory.addQuickItem(2, quantity);
            lastItemMessage = new StringBuffer("米酒x").append(quantity).toString();
            DialogUi.showPopup(SceneRenderer.goodIcons[2], unit.positionX, unit.positionY);
            break;
          case 3:
            MyMid.instance.canvas.inventory.addQuickItem(3, quantity);
            lastItemMessage = new StringBuffer("青梅酒x").append(quantity).toString();
            DialogUi.showPopup(SceneRenderer.goodIcons[3], unit.positionX, unit.positionY);
            break;
          case 4:
            MyMid.instance.canvas.inventory.addQuickItem(4, quantity);
            lastItemMessage = new StringBuffer("薄荷草x").append(quantity).toString();
            DialogUi.showPopup(SceneRenderer.goodIcons[4], unit.positionX, unit.positionY);
            break;
          case 5:
            MyMid.instance.canvas.inventory.addQuickItem(5, quantity);
            lastItemMessage = new StringBuffer("黄蛇丹x").append(quantity).toString();
            DialogUi.showPopup(SceneRenderer.goodIcons[5], unit.positionX, unit.positionY);
            break;
          case 6:
            MyMid.instance.canvas.inventory.addQuickItem(6, quantity);
            lastItemMessage = new StringBuffer("定心丸x").append(quantity).toString();
            DialogUi.showPopup(SceneRenderer.goodIcons[6], unit.positionX, unit.positionY);
            break;
          case 7:
            Inventory.addGold(50);
            lastItemMessage = new StringBuffer("金钱50").toString();
            DialogUi.showPopup(SceneRenderer.goldIcon, unit.positionX, unit.positionY);
            break;
          case 8:
            Inventory.addGold(100);
            lastItemMessage = new StringBuffer("金钱100").toString();
            DialogUi.showPopup(SceneRenderer.goldIcon, unit.positionX, unit.positionY);
            break;
          case 9:
            Inventory.addGold(200);
            lastItemMessage = new StringBuffer("金钱200").toString();
            DialogUi.showPopup(SceneRenderer.goldIcon, unit.positionX, unit.positionY);
            break;
          case 10:
            Inventory.addGold(400);
            lastItemMessage = new StringBuffer("金钱400").toString();
            DialogUi.showPopup(SceneRenderer.goldIcon, unit.positionX, unit.positionY);
            break;
          case 11:
            // The level is read before the experience is added, so a level-up caused by this
            // reward can be detected. The hit effect and the level-up display play only then.
            // Cases 12 and 13 repeat the same check.
            int oldLevel = unit.stats.level;
            unit.stats.addExp(20);
            if (unit.stats.level > oldLevel) {
              DialogUi.addHitEffect(3, unit.positionX + 15, unit.positionY - 20);
              unit.showLevelUp();
            }
            lastItemMessage = new StringBuffer("功勋20").toString();
            DialogUi.showPopup(SceneRenderer.goodIcons[7], unit.positionX, unit.positionY);
            break;
          case 12:
            oldLevel = unit.stats.level;
            unit.stats.addExp(80);
            if (unit.stats.level > oldLevel) {
              DialogUi.addHitEffect(3, unit.positionX + 15, unit.positionY - 20);
              unit.showLevelUp();
            }
            lastItemMessage = new StringBuffer("功勋80").toString();
            DialogUi.showPopup(SceneRenderer.goodIcons[7], unit.positionX, unit.positionY);
            break;
          case 13:
            oldLevel = unit.stats.level;
            unit.stats.addExp(150);
            if (unit.stats.level > oldLevel) {
              DialogUi.addHitEffect(3, unit.positionX + 15, unit.positionY - 20);
              unit.showLevelUp();
            }
            lastItemMessage = new StringBuffer("功勋150").toString();
            DialogUi.showPopup(SceneRenderer.goodIcons[7], unit.positionX, unit.positionY);
            break;
          case 14:
            // Restores 40 percent of the maximum, rounded down by integer division: a maximum of
            // 257 gives 10280 / 100 = 102. Cases 14 and 15 show no popup icon.
            unit.stats.addHp(unit.stats.getHpMax() * 40 / 100);
            lastItemMessage = new StringBuffer("回血40%").toString();
            break;
          case 15:
            unit.stats.addMp(unit.stats.getMpMax() * 40 / 100);
            lastItemMessage = new StringBuffer("回气40%").toString();
            break;
          case 16:
            // Books 16 to 25 map to inventory slots and gem icons 5 to 14, which is itemType
            // minus 11.
            MyMid.instance.canvas.inventory.addGem(5, 1);
            lastItemMessage = new StringBuffer("孙子兵法").toString();
            DialogUi.showPopup(SceneRenderer.gemIcons[5], unit.positionX, unit.positionY);
            break;
          case 17:
            MyMid.instance.canvas.inventory.addGem(6, 1);
            lastItemMessage = new StringBuffer("吴子").toString();
            DialogUi.showPopup(SceneRenderer.gemIcons[6], unit.positionX, unit.positionY);
            break;
          case 18:
            MyMid.instance.canvas.inventory.addGem(7, 1);
            lastItemMessage = new StringBuffer("太公兵法").toString();
            DialogUi.showPopup(SceneRenderer.gemIcons[7], unit.positionX, unit.positionY);
            break;
          case 19:
            MyMid.instance.canvas.inventory.addGem(8, 1);
            lastItemMessage = new StringBuffer("司马法").toString();
            DialogUi.showPopup(SceneRenderer.gemIcons[8], unit.positionX, unit.positionY);
            break;
          case 20:
            MyMid.instance.canvas.inventory.addGem(9, 1);
            lastItemMessage = new StringBuffer("尉缭子").toString();
            DialogUi.showPopup(SceneRenderer.gemIcons[9], unit.positionX, unit.positionY);
            break;
          case 21:
            MyMid.instance.canvas.inventory.addGem(10, 1);
            lastItemMessage = new StringBuffer("阴符经").toString();
            DialogUi.showPopup(SceneRenderer.gemIcons[10], unit.positionX, unit.positionY);
            break;
          case 22:
            MyMid.instance.canvas.inventory.addGem(11, 1);
            lastItemMessage = new StringBuffer("老子").toString();
            DialogUi.showPopup(SceneRenderer.gemIcons[11], unit.positionX, unit.positionY);
            break;
          case 23:
            MyMid.instance.canvas.inventory.addGem(12, 1);
            lastItemMessage = new StringBuffer("管子").toString();
            DialogUi.showPopup(SceneRenderer.gemIcons[12], unit.positionX, unit.positionY);
            break;
          case 24:
            MyMid.instance.canvas.inventory.addGem(13, 1);
            lastItemMessage = new StringBuffer("商君书").toString();
            DialogUi.showPopup(SceneRenderer.gemIcons[13], unit.positionX, unit.positionY);
            break;
          case 25:
            MyMid.instance.canvas.inventory.addGem(14, 1);
            lastItemMessage = new StringBuffer("鬼谷子").toString();
            DialogUi.showPopup(SceneRenderer.gemIcons[14], unit.positionX, unit.positionY);
          }

        // Runs after every opening, even when the item type matched no reward case.
        unit.holdPose();
        return true;
      }
    }
    return false;
  }

  public final void loadChests(String dataStr) {
    // Cleared first, so a null, "null" or empty input leaves the map with no chests.
    chests = null;
    if (dataStr == null) {
      return;
    }
    if ((dataStr.equals("null")) || (dataStr.equals("")))
      return;
    // Lines are split on carriage-return line-feed and fields on "|", in the order type, row,
    // column. The line "1|4|7" becomes {1, 0, 4, 7}: a type-1 chest at row 4, column 7, drawn at
    // (x + 210, y + 120). A non-numeric field makes Integer.parseInt throw NumberFormatException
    // and leaves chests partly filled.
    String[] lines = GameUtil.splitString(dataStr.trim(), "\r\n");
    chests = new int[lines.length][4];
    for (int i = 0; i < chests.length; i++) {
      String[] fields = GameUtil.splitString(lines[i].trim(), "|");
      chests[i][0] = Integer.parseInt(fields[0].trim());
      chests[i][1] = 0;
      chests[i][2] = Integer.parseInt(fields[1].trim());
      chests[i][3] = Integer.parseInt(fields[2].trim());
    }
  }


}

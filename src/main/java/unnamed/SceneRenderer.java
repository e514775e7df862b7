/*
 * Draws the battle-map HUD over a 320 by 240 area offset by x and y. NPC name tags come first. The
 * minimap, the top bar and the action counter follow unless BattleScene.turnStep is 1. The bottom
 * bar with both army names and stat numbers comes next, and the battle overlay is drawn last. The
 * images are static fields shared by every instance and are filled in elsewhere.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneRenderer {
   public static Image[] skillNameImages;
   public static Sprite selectionBox;
   public static Image[] goodNames;
   public static Image[] goodIcons;
   public static Image[] partNames;
   public static Image[] partIcons;
   public static Image[] toolNames;
   public static Image[] toolIcons;
   public static Image[] gemNames;
   public static Image[] gemIcons;
   public static Image iconFrame;
   public static Image emptySlotImage;
   public static Image[] barImages;
   public static Image[] barFrameImages;
   public static Image minimapImage;
   public static Image topBar;
   public static Image bottomBar;
   public static Image ownArmyNameImage;
   public static Image enemyArmyNameImage;
   public static Image stageNameImage;
   public static Image goldIcon;
   public static Image goldName;

   public final void paint(Graphics g, int x, int y) {
      if (StageScene.instance.mapScene.npcManager != null) {
         StageScene.instance.mapScene.npcManager.paintNameTags(g, x + 35, y + 55);
      }

      // The bar and header are hidden while BattleScene.turnStep is 1.
      if (BattleScene.turnStep != 1) {
         // Anchor 20 is Graphics.TOP|LEFT, so the minimap sits at the screen origin regardless of
         // x and y.
         g.drawImage(this.minimapImage, 0, 0, 20);
         if (StageScene.instance.mapScene.npcManager != null) {
            StageScene.instance.mapScene.npcManager.paintMinimap(g, x + 9, y + 9);
         }
      }

      // In stage state 7 the bottom bar and army names only draw while the place-name strip is shown.
      // npcManager is not null-checked here, unlike the calls above.
      if (StageScene.state != 7 || StageScene.instance.mapScene.panel.isVisible()) {
         // Anchor 33 is BOTTOM|HCENTER, which centres the bar on x+160 with its bottom edge on
         // y+240. Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) pin the two army names to the
         // left and right corners, one pixel higher.
         g.drawImage(this.bottomBar, x + 160, y + 240, 33);
         g.drawImage(this.ownArmyNameImage, x + 0, y + 240 - 1, 36);
         g.drawImage(this.enemyArmyNameImage, x + 320, y + 240 - 1, 40);
         StageScene.instance.mapScene.npcManager.paintStatNumbers(g, 160, 240);
         NpcManager.battleScene.renderConfirm(g, 0, 160);
      }

      if (BattleScene.turnStep != 1) {
         // Anchor 24 is TOP|RIGHT, so the bar hangs from the top-right corner at x+320.
         g.drawImage(this.topBar, x + 320, y + 0, 24);
         // Shows actions left against the maximum, taken from the battle scene, starting at x+284,
         // y+5.
         GameUtil.drawScore(g, DialogUi.blueDigits, DialogUi.blueDigits[13], NpcManager.battleScene.getActionsLeft(), NpcManager.battleScene.getMaxActions(), x + 284, y + 5);
         if (this.stageNameImage != null) {
            // Anchor 17 is TOP|HCENTER. The offsets sum to a point centred at x+271 with its top
            // at y+20.
            g.drawImage(this.stageNameImage, x + 220 - 1 + 50 + 2, y + 15 + 14 - 9, 17);
         }
      }

      // Called last so the overlay lies above every HUD element drawn before it.
      this.paintBattleOverlay(g, x, y);
   }

   private void paintBattleOverlay(Graphics g, int x, int y) {
      if (StageScene.instance.mapScene.npcManager != null) {
         NpcManager.battleScene.renderOverlay(g, x, y);
      }

   }
}

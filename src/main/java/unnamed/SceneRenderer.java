package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the stage HUD from shared static images, drawn back to front in the order below.
 */
public final class SceneRenderer {
   public static Image[] cursorImages;
   public static Sprite sprites;
   public static Image[] frameImages;
   public static Image[] tileImages;
   public static Image[] iconImages;
   public static Image[] buttonImages;
   public static Image[] panelImages;
   public static Image[] markerImages;
   public static Image[] effectImages;
   public static Image[] ribbonImages;
   public static Image portrait;
   public static Image menuImage;
   public static Image[] shadowImages;
   public static Image[] borderImages;
   public static Image bottomBar;
   public static Image topBar;
   public static Image leftFrame;
   public static Image rightFrame;
   public static Image sideLeft;
   public static Image sideRight;
   public static Image overlay;
   public static Image logo;

   public final void paint(Graphics g, int x, int y) {
      if (StageScene.instance.hud.sceneManager != null) {
         StageScene.instance.hud.sceneManager.paintNameTags(g, x + 35, y + 55);
      }

      // The bar and header are hidden while BattleScene.state2 is 1.
      if (BattleScene.state2 != 1) {
         g.drawImage(this.bottomBar, 0, 0, 20);
         if (StageScene.instance.hud.sceneManager != null) {
            StageScene.instance.hud.sceneManager.paintMinimap(g, x + 9, y + 9);
         }
      }

      // In stage state 7 the frame and footer only draw while the HUD panel is visible.
      // sceneManager is not null-checked here, unlike the calls above.
      if (StageScene.state != 7 || StageScene.instance.hud.panel.isVisible()) {
         g.drawImage(this.leftFrame, x + 160, y + 240, 33);
         g.drawImage(this.rightFrame, x + 0, y + 240 - 1, 36);
         g.drawImage(this.sideLeft, x + 320, y + 240 - 1, 40);
         StageScene.instance.hud.sceneManager.paintStatNumbers(g, 160, 240);
         NpcManager.hero.renderConfirm(g, 0, 160);
      }

      if (BattleScene.state2 != 1) {
         g.drawImage(this.topBar, x + 320, y + 0, 24);
         // Uses entry 13 of the digit set as the separator glyph between the current and maximum
         // values.
         GameUtil.drawScore(g, DialogUi.blueDigits, DialogUi.blueDigits[13], NpcManager.hero.getActionsLeft(), NpcManager.hero.getMaxActions(), x + 284, y + 5);
         if (this.sideRight != null) {
            g.drawImage(this.sideRight, x + 220 - 1 + 50 + 2, y + 15 + 14 - 9, 17);
         }
      }

      this.paintHeroOverlay(g, x, y);
   }

   private void paintHeroOverlay(Graphics g, int x, int y) {
      if (StageScene.instance.hud.sceneManager != null) {
         NpcManager.hero.renderOverlay(g, x, y);
      }

   }
}

/*
 * Runs an in-game guide overlay with four tabs: a chapter briefing with scrolling objective and
 * outcome lines, a music volume slider, a scrolling list of eleven help topics, and a two-choice
 * panel. handleKey only changes state (focus, tab, selected topic, option and held-key flags).
 * paint draws the panel each frame and also advances the animations, so scrolling and volume steps
 * move once per painted frame of the tab concerned. loadImages must run before paint,
 * setChapterData before the chapter tab is drawn, and resetScroll when keys are released so
 * held-key motion stops.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GuideScreen {
   /**
    * Focus value shared by handleKey and paint: -1 means the tab strip has focus, and 1, 2 and 3
    * mean input goes into the tab with that number. handleKey also handles -2 (help text view with
    * fast scrolling) and 0 (all keys ignored).
    */
   private int cursor;
   /**
    * Current tab, kept in 0..3 by wrap-around in handleKey; it chooses the painter while focus is
    * on the tab strip.
    */
   private int tabIndex;
   private Image[] tabNormal;
   private Image[] tabSelected;
   private Image[] button;
   /**
    * Within this class only entry 0 is read, and only for its height, which is the row unit of the
    * chapter tab layout.
    */
   private Image[] stageNameImages;
   private Image[] titleBar;
   private Image[] chapterIcon;
   /**
    * Wrapped story lines for the current chapter; null until setChapterData runs.
    */
   private String[] descLines;
   private String hintTop;
   private String hintBottom;
   private String[] helpTitles;
   /**
    * Wrapped text of the current topic; set on every tab or topic change in handleKey and read by
    * length in the help painters, so one of those changes must happen before the help tab is
    * painted.
    */
   private String[] helpLines;
   private int selectedItem;
   private String helpText;
   /**
    * Vertical pixel offset of the help text, 0 or negative; it falls by one per frame and wraps to
    * 0 past the end.
    */
   private int scrollOffset;
   /**
    * Horizontal marquee offset shared by both hint lines, 0 or negative.
    */
   private int hintScrollX;
   private int descScrollY;
   /**
    * Highlighted choice on the last tab, always 1 or 2.
    */
   private int optionIndex;
   private Image settingIcon;
   private Image sliderBar;
   /**
    * Held-direction flags for the volume; set by handleKey, cleared only by resetScroll.
    */
   private boolean volumeDown;
   private boolean volumeUp;
   private Image menuBackOn;
   private Image menuBackOff;
   private Image backButton;
   /**
    * Held fast-scroll flags for the help text view; like the volume flags they stay set until
    * resetScroll.
    */
   private boolean fastScrollUp;
   private boolean fastScrollDown;
   private int leftGaugeValue;
   private int rightGaugeValue;
   private int enemyHp;
   private int friendHp;
   private int leftGaugeExtra;
   private int rightGaugeExtra;
   private String[] chapterStories;
   private String[] chapterObjectives;
   private String[] chapterOutcomes;
   /**
    * Recomputed at the start of every paint; the tab painters read centerX and shift originY for
    * their own layout.
    */
   private int centerX;
   private int originY;
   private int panelWidth;
   private int panelHeight;

   public GuideScreen() {
      // Focus starts on the tab strip, where left and right keys switch tabs.
      this.cursor = -1;
      this.descLines = null;
      this.hintTop = null;
      this.hintBottom = null;
      // Eleven topics; index i here pairs with case i in setHelpText, and every caller keeps the
      // index in 0..10 by wrap-around or modulo 11.
      this.helpTitles = new String[]{"基本操作", "血值显示", "敌我阵营", "出征", "装备", "技能", "功勋", "剩余天数", "异常状态", "闪避", "反击"};
      this.helpLines = null;
      this.selectedItem = 0;
      this.helpText = null;
      this.scrollOffset = 0;
      // Option 1 is highlighted first; confirming option 1 calls LoadingScreen.enter, while option
      // 2 just returns focus to the tab strip.
      this.optionIndex = 1;
      // Twenty-two briefing entries, one per chapter index chosen in setChapterData (0..20 by map
      // id, 21 for map 26); the chosen entry is wrapped to 150 px there.
      this.chapterStories = new String[]{"\u5218\u90a6\u7b49\u4eba\u56de\u5230\u6c9b\u53bf\uff0c\u6c9b\u53bf\u53bf\u4ee4\u6b32\u6740\u4e4b\u514d\u9664\u540e\u60a3\uff0c\u65e2\u7136\u5982\u6b64\uff0c\u90a3\u5c31\u6765\u7ed9\u53bf\u4ee4\u597d\u597d\u4e0a\u4e00\u8bfe\u5427\uff01",
            "\u7b2c\u4e09\u6b21\u653b\u6253\u4e30\u9091\u4e86\uff0c\u6b64\u65f6\u771f\u662f\u5175\u56f0\u9a6c\u4e4f\uff0c\u597d\u5728\u6709\u5f20\u826f\u7684\u8ba1\u7b56\uff0c\u8d76\u7d27\u653b\u4e0b\u5927\u6cfd\u4e61\uff0c\u7136\u540e\u4e00\u4e3e\u62ff\u4e0b\u4e30\u9091\u57ce\u5427\uff01",
            "\u4e45\u529f\u660c\u9091\u4e0d\u4e0b\uff0c\u90e6\u98df\u5176\u732e\u8ba1\u653b\u6253\u9648\u7559\uff0c\u65e2\u7136\u90e6\u98df\u5176\u90fd\u6253\u5f00\u4e86\u57ce\u95e8\uff0c\u90a3\u4e48\u5c31\u522b\u770b\u4e86\u5feb\u884c\u52a8\u5427\uff01",
            "\u5982\u4eca\u6211\u519b\u5df2\u538b\u5236\u6b66\u5173\u524d\uff0c\u706d\u79e6\u6307\u65e5\u53ef\u5f85\u5450\uff0c\u65e2\u7136\u90e6\u98df\u5176\u5df2\u7ecf\u6253\u5f00\u57ce\u95e8\uff0c\u90a3\u4e48\u5c31\u6309\u8ba1\u5212\u884c\u4e8b\uff01",
            "\u9e3f\u95e8\u5bb4\u540e\uff0c\u5218\u90a6\u5047\u88c5\u9189\u9152\u9041\u8d70\uff0c\u5343\u4e07\u4e0d\u8981\u4ee5\u4e3a\u5f88\u8f7b\u677e\uff0c\u8303\u589e\u5c31\u8981\u8ffd\u6765\u4e86\uff01\u5c0f\u5218\u5feb\u8d70\u554a\uff01",
            "\u660e\u4fee\u6808\u9053\uff0c\u6697\u5ea6\u9648\u4ed3\uff01\u8bdd\u4e0d\u591a\u5c11\uff01\u51fb\u6740\u7ae0\u90af\uff0c\u5c0f\u5fc3\u884c\u4e8b\u554a\uff01",
            "\u8054\u5408\u5927\u519b\u5175\u5206\u4e24\u8def\uff0c\u5148\u62ff\u4e0b\u5b9a\u9676\uff0c\u80e1\u9675\uff0c\u7136\u540e\u518d\u653b\u5f6d\u57ce\u3002\u80dc\u5229\u662f\u5728\u773c\u524d\u4e86\uff0c\u4f46\u662f\u4f1a\u6709\u60ca\u559c\u7b49\u7740\u4f60\u54e6\uff01",
            "\u53cd\u95f4\u8ba1\u8bd5\u7528\u6210\u529f\uff0c\u8303\u589e\u5df2\u7ecf\u79bb\u5f00\uff0c\u770b\u6765\u9879\u7fbd\u5df2\u7ecf\u662f\u79cb\u540e\u7684\u8682\u86b1\uff0c\u8e66\u8df6\u4e0d\u4e86\u591a\u4e45\u4e86\uff01\u4f46\u662f\u8fd8\u662f\u7684\u5c0f\u5fc3\u884c\u4e8b\u554a\uff01",
            "\u7ec8\u4e8e\u51fb\u8d25\u4e86\u9879\u7fbd\uff01\u4e58\u80dc\u8ffd\u51fb\u5427\uff01\u80dc\u5229\u5c31\u5728\u773c\u524d\u4e86\uff01",
            "\u56db\u9762\u695a\u6b4c\u4e4b\u540e\uff01\u9879\u7fbd\u7684\u5927\u519b\u65e9\u5df2\u7ecf\u6df7\u4e71\u4e0d\u582a\u4e86\uff01\u90a3\u4e48\u4e00\u4e3e\u62ff\u4e0b\u4ed6\u4eec\u5427\uff01\u8bb0\u5f97\u4e0d\u8981\u8ba9\u9879\u7fbd\u8dd1\u4e86\uff01",
            "\u5305\u56f4\u4e86\u9879\u7fbd\uff01\u6b64\u65f6\u65e0\u58f0\u80dc\u6709\u58f0\uff01\u4e00\u4e2a\u5b57\uff01\u201c\u6740\u201d",
            "\u5c71\u8d3c\u56db\u5904\u4f5c\u4e71\uff0c\u7cae\u8349\u8f8e\u91cd\u8fd0\u8f93\u5f97\u4e0d\u5230\u4fdd\u8bc1\u3002\u6211\u4e49\u519b\u5e94\u8fc5\u901f\u527f\u706d\u3002",
            "\u6076\u8d3c\u9996\u9886\u5360\u636e\u7740\u5468\u904d\u636e\u70b9\uff0c\u65e5\u540e\u5fc5\u4e3a\u5fc3\u8179\u5927\u60a3\u3002\u6211\u4e49\u519b\u5e94\u8fc5\u901f\u8ba8\u4f10\u3002",
            "\u7cae\u8349\u8f8e\u91cd\u5fc5\u987b\u7acb\u5373\u8fd0\u5f80\u5176\u4ed6\u636e\u70b9\u4ee5\u505a\u8865\u5145\uff0c\u4f46\u6050\u534a\u8def\u6709\u5931\uff0c\u8fd8\u8bf7\u62a4\u9001\u4e00\u4e0b\u3002",
            "\u636e\u63a2\u5b50\u6765\u62a5\uff0c\u6709\u4e00\u80a1\u52bf\u529b\u6b63\u5728\u5411\u6211\u636e\u70b9\u79fb\u52a8\uff0c\u8bf7\u52a1\u5fc5\u8981\u9632\u5b88\u597d\u636e\u70b9\u3002",
            "\u6b63\u5728\u884c\u519b\u9014\u4e2d\u9047\u89c1\u695a\u519b\u62bc\u8fd0\u7cae\u8349\u7684\u90e8\u961f\uff0c\u6211\u519b\u8981\u62a2\u593a\u4ed6\u4eec\u7684\u7cae\u8349\uff01\u5e76\u6d88\u706d\u654c\u4eba\uff01",
            "\u6076\u8d3c\u9996\u9886\u5360\u636e\u7740\u5468\u904d\u636e\u70b9\uff0c\u5df2\u7ecf\u628a\u6211\u519b\u5305\u56f4\u3002\u6211\u4e49\u519b\u5e94\u8fc5\u901f\u8ba8\u4f10\uff0c\u6740\u51fa\u91cd\u56f4\u3002",
            "\u7cae\u8349\u8f8e\u91cd\u5fc5\u987b\u7acb\u5373\u8fd0\u5f80\u5176\u4ed6\u636e\u70b9\u4ee5\u505a\u8865\u5145\uff0c\u4f46\u6050\u534a\u8def\u6709\u5931\uff0c\u8fd8\u8bf7\u62a4\u9001\u4e00\u4e0b\u3002",
            "\u636e\u63a2\u5b50\u6765\u62a5\uff0c\u6709\u4e00\u80a1\u52bf\u529b\u6b63\u5728\u5411\u6211\u636e\u70b9\u79fb\u52a8\uff0c\u8bf7\u52a1\u5fc5\u8981\u9632\u5b88\u597d\u636e\u70b9\u3002",
            "\u6211\u519b\u5df2\u7ecf\u88ab\u5305\u56f4\uff0c\u6211\u4eec\u8981\u51b2\u51fa\u91cd\u56f4\uff0c\u594b\u52c7\u6740\u654c\uff01",
            "\u4e00\u4e3e\u62ff\u4e0b\u6b64\u57ce\u6c60\uff01\u80dc\u5229\u5c31\u5728\u773c\u524d\u4e86\uff01",
            "\u5728\u8fd9\u91cc\u628a\u51e0\u4e2a\u8001\u5e08\u4ea4\u7ed9\u4f60\u7684\u77e5\u8bc6\u878d\u6c47\u8d2f\u901a\uff0c\u5c3d\u60c5\u7684\u4eab\u53d7\u6218\u6597\u5427\uff01"};
      // Same 22-entry indexing as chapterStories; the chosen entry becomes hintTop, the upper
      // marquee line of the chapter tab.
      this.chapterObjectives = new String[]{"1\uff0e\u51fb\u6740\u6c9b\u53bf\u53bf\u4ee4\u3002",
            "1\uff0e\u51fb\u6740\u7cae\u5b98\u30022\uff0e\u51fb\u8d25\u96cd\u9f7f\u3002",
            "1\uff0e\u51fb\u6740\u9648\u7559\u53bf\u4ee4\u3002", "1\uff0e\u51fb\u6740\u6885\u5a1f\u3002",
            "1\uff0e\u51fb\u6740\u5730\u56fe\u5de6\u4e0a\u89d2\u7684\u667a\u56ca\u3002",
            "1\uff0e\u51fb\u6740\u7ae0\u90af\u3002",
            "1\uff0e\u51fb\u6740\u5b63\u5e03\u30022.\u51fb\u6740\u5468\u6bb7\u30023.\u51fb\u6740\u9879\u5e84\u3002",
            "1\uff0e\u6d88\u706d\u6240\u6709\u58eb\u5175\u30022\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u3002",
            "1\uff0e\u9879\u7fbd\u6218\u8d25\u3002", "1\uff0e\u9879\u7fbd\u6218\u8d25\u3002",
            "1\uff0e\u9879\u7fbd\u6218\u6b7b\u3002", "1\uff0e\u51fb\u6740\u5c71\u8d3c\u9996\u9886\u3002",
            "1\uff0e\u51fb\u6740\u6076\u8d3c\u9996\u9886\u3002",
            "1\uff0e\u6d88\u706d\u6240\u6709\u58eb\u5175\u30022\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022.\u6d88\u706d\u6240\u6709\u654c\u4eba\u3002",
            "1. \u6253\u7206\u7cae\u8f66\uff0c\u83b7\u5f97\u7cae\u8349\u3002",
            "1\uff0e\u6d88\u706d\u6240\u6709\u654c\u4eba",
            "1\uff0e\u6d88\u706d\u6240\u6709\u58eb\u5175\u30022\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u3002",
            "1\uff0e\u6d88\u706d\u6240\u6709\u58eb\u5175\u30022\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u3002",
            "1\uff0e\u51fb\u6740\u654c\u519b\u9996\u9886\u3002", "1\uff0e\u51fb\u6740\u654c\u519b\u9996\u9886",
            "1\uff0e\u51fb\u6740\u6076\u8d3c\u9996\u9886\u3002"};
      // Same indexing again; the chosen entry becomes hintBottom, the lower marquee line.
      this.chapterOutcomes = new String[]{"1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6216\u90e6\u98df\u5176\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u97e9\u4fe1\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1. \u7cae\u8f66\u88ab\u6253\u7206\u30022.\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1. \u7cae\u8f66\u88ab\u6253\u7206\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002",
            "1\uff0e\u5269\u4f59\u5929\u6570\u4e3a0\u30022\uff0e\u5218\u90a6\u6218\u6b7b\u3002"};
      // Size of the filled background box drawn by paint, centred on its x argument and starting
      // 16 px below its y argument.
      this.panelWidth = 160;
      this.panelHeight = 154;
   }

   /**
    * Must run before paint, which reads tabSelected[0], the soft-key images and the other arrays
    * without null checks.
    */
   public final void loadImages() {
      this.backButton = ImageLoader.createImage("/restmenu/back.png");
      this.menuBackOn = ImageLoader.createImage("/img/mback_0.png");
      this.menuBackOff = ImageLoader.createImage("/img/mback_1.png");
      // Array sizes match the loops below: 4 tabs, 3 soft-key images, 22 stage names, 2 title bars
      // and 2 chapter icons.
      this.tabNormal = new Image[4];
      this.tabSelected = new Image[4];
      this.button = new Image[3];
      this.stageNameImages = new Image[22];
      this.titleBar = new Image[2];
      this.chapterIcon = new Image[2];
      this.settingIcon = ImageLoader.createImage("/img/setting.png");
      this.sliderBar = ImageLoader.createImage("/img/tiao_2.png");

      for(int i = 0; i < 4; ++i) {
         // Tab i loads numbered file i + 1 for its normal look and i + 5 for its selected look, so
         // tabs 0..3 take files 1..4 and 5..8.
         this.tabNormal[i] = ImageLoader.createImage((new StringBuffer("/img/kuaijielingjian_")).append(i + 1).append(".png").toString());
         this.tabSelected[i] = ImageLoader.createImage((new StringBuffer("/img/kuaijielingjian_")).append(i + 5).append(".png").toString());
      }

      for(int i = 0; i < 3; ++i) {
         this.button[i] = ImageLoader.createImage((new StringBuffer("/img/key_")).append(i).append(".png").toString());
      }

      for(int i = 0; i < 22; ++i) {
         // Index 21 takes a separately named file; indexes 0..20 follow the numbered pattern.
         if(i == 21) {
            this.stageNameImages[i] = ImageLoader.createImage("/img/xlz.png");
         } else {
            this.stageNameImages[i] = ImageLoader.createImage((new StringBuffer("/img/m2_")).append(i).append(".png").toString());
         }
      }

      for(int i = 0; i < 2; ++i) {
         // Title bars take files 12 and 13 and chapter icons files 10 and 11, from the same
         // numbered set as the tabs.
         this.titleBar[i] = ImageLoader.createImage((new StringBuffer("/img/kuaijielingjian_")).append(i + 12).append(".png").toString());
         this.chapterIcon[i] = ImageLoader.createImage((new StringBuffer("/img/kuaijielingjian_")).append(i + 10).append(".png").toString());
      }

   }

   /**
    * Drops the image references so they can be collected; paint must not run again until
    * loadImages has filled them in again.
    */
   public final void releaseImages() {
      this.menuBackOn = null;
      this.menuBackOff = null;
      this.tabNormal = null;
      this.tabSelected = null;
      this.button = null;
      this.stageNameImages = null;
      this.titleBar = null;
      this.chapterIcon = null;
      this.settingIcon = null;
      this.sliderBar = null;
   }

   /**
    * Only updates state; drawing and per-frame motion happen in paint. The outer switch picks the
    * behaviour by focus value, the inner one by key code.
    */
   public final void handleKey(int keyCode) {
      switch(this.cursor) {
      // Help text view: key -7 returns to the topic list (focus 2), while -2 and -1 only set
      // fast-scroll flags that paint applies on every frame until resetScroll clears them.
      case -2:
         switch(keyCode) {
         case -7:
            this.cursor = 2;
            return;
         case -2:
            this.fastScrollDown = true;
            return;
         case -1:
            this.fastScrollUp = true;
            return;
         default:
            return;
         }
      case -1:
         // On the help tab the chosen topic survives keys pressed on the tab strip, so confirming
         // there re-enters the list at the same topic; on the other tabs any key resets it to 0.
         if(this.tabIndex != 2) {
            this.selectedItem = 0;
         }

         switch(keyCode) {
         case -7:
            // Key -7 on the tab strip hands control to StageScene.reset.
            StageScene.reset();
            return;
         case -6:
         case -5:
         case 103:
            // Confirm moves focus into tab 1, 2 or 3; there is no case for tab 0, so confirm does
            // nothing on the chapter tab.
            switch(this.tabIndex) {
            case 1:
               this.cursor = 1;
               return;
            case 2:
               this.cursor = 2;
               return;
            case 3:
               this.cursor = 3;
               return;
            default:
               return;
            }
         case -4:
         case 104:
            // Next tab, wrapping 3 to 0.
            ++this.tabIndex;
            if(this.tabIndex > 3) {
               this.tabIndex = 0;
            }

            // Each tab change restarts the help text at topic 0 (Math.abs(0 + 11) % 11 is 0) and
            // rewraps it to 150 px at the '@' separators, so helpLines is ready before the help
            // tab is first drawn.
            this.scrollOffset = 0;
            this.selectedItem = 0;
            this.setHelpText(Math.abs(this.selectedItem + 11) % 11);
            this.helpLines = GameUtil.wrapText(GameHelp.font, this.helpText, '@', 150);
            return;
         case -3:
         case 102:
            // Previous tab, wrapping 0 to 3; the same reset as for the next tab follows.
            --this.tabIndex;
            if(this.tabIndex < 0) {
               this.tabIndex = 3;
            }

            this.scrollOffset = 0;
            this.selectedItem = 0;
            this.setHelpText(Math.abs(this.selectedItem + 11) % 11);
            this.helpLines = GameUtil.wrapText(GameHelp.font, this.helpText, '@', 150);
            return;
         default:
            return;
         }
      // Focus 0 ignores every key.
      case 0:
         return;
      // Volume tab: -7 returns to the tab strip; each of the other key groups sets one direction
      // flag and clears the other, and paintVolumeTab then steps the volume by one per frame while
      // that flag stays set.
      case 1:
         switch(keyCode) {
         case -7:
            this.cursor = -1;
            return;
         case -4:
         case -2:
         case 98:
         case 104:
            this.volumeDown = false;
            this.volumeUp = true;
            return;
         case -3:
         case -1:
         case 102:
         case 116:
            this.volumeDown = true;
            this.volumeUp = false;
            return;
         default:
            return;
         }
      // Topic list: steps selectedItem through 0..10 with wrap-around, so 10 steps forward to 0
      // and 0 steps back to 10.
      case 2:
         switch(keyCode) {
         case -7:
            this.cursor = -1;
            return;
         case -4:
         case -2:
         case 98:
         case 104:
            ++this.selectedItem;
            if(this.selectedItem > 10) {
               this.selectedItem = 0;
            }

            // Scrolling restarts for the new topic. Since selectedItem is already in 0..10,
            // Math.abs(selectedItem + 11) % 11 equals it, for example 10 gives 21 % 11 = 10.
            this.scrollOffset = 0;
            this.setHelpText(Math.abs(this.selectedItem + 11) % 11);
            this.helpLines = GameUtil.wrapText(GameHelp.font, this.helpText, '@', 150);
            return;
         case -3:
         case -1:
         case 102:
         case 116:
            --this.selectedItem;
            if(this.selectedItem < 0) {
               this.selectedItem = 10;
            }

            this.scrollOffset = 0;
            this.setHelpText(Math.abs(this.selectedItem + 11) % 11);
            this.helpLines = GameUtil.wrapText(GameHelp.font, this.helpText, '@', 150);
            return;
         default:
            return;
         }
      // Two-choice panel: the left and right key groups toggle optionIndex between 1 and 2.
      case 3:
         switch(keyCode) {
         case -6:
         case -5:
         case 103:
            // Confirm on option 1 hands off to LoadingScreen.enter(1, -1) and keeps the current
            // focus; on option 2 it falls into the -7 branch and focus returns to the tab strip.
            if(this.optionIndex == 1) {
               LoadingScreen.enter(1, -1);
               return;
            }

            this.cursor = -1;
            // fall through
         case -7:
            this.cursor = -1;
            return;
         case -4:
         case 104:
            // Both directions just flip between the two options, so each press toggles whatever
            // the direction.
            if(this.optionIndex == 2) {
               this.optionIndex = 1;
               return;
            }

            this.optionIndex = 2;
            return;
         case -3:
         case 102:
            if(this.optionIndex == 1) {
               this.optionIndex = 2;
               return;
            }

            this.optionIndex = 1;
            return;
         default:
            return;
         }
      default:
      }
   }

   /**
    * Draws the volume slider; only while the volume tab has focus does it also apply the held up
    * and down flags.
    */
   private void paintVolumeTab(Graphics g) {
      g.setFont(GameHelp.font);
      // Shifts the shared originY up by 50 px for this tab's layout; paint resets originY every
      // frame, so the shift never builds up.
      this.originY -= 50;
      // With focus on the tab strip the slider is shown read-only with both soft-key hints, and
      // the held flags have no effect.
      if(this.cursor == -1) {
         g.drawImage(this.settingIcon, this.centerX - 70, this.originY + 120 - 3, 20);
         DialogUi.paintHorizontalArrows(g, this.centerX + 12, this.originY + 120 + 3, 95);
         // The clip reveals the left part of the bar in proportion to the volume, with width
         // volume * 77 / 100: 50 gives 38 px, 100 gives 77 px and 0 hides the bar.
         g.setClip(this.centerX - 26, this.originY + 120 - 5, MusicPlayer.volume * 77 / 100, 25);
         g.drawImage(this.sliderBar, this.centerX + 12, this.originY + 120, 17);
         // Restores a full-screen 320 x 240 clip before anything else is drawn.
         g.setClip(0, 0, 320, 240);
         GameUtil.drawSignedNumber(g, DialogUi.blueDigits, DialogUi.blueDigits[14], MusicPlayer.volume, 158, this.originY + 120 - 3, -1, false);
         // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which place the soft-key hints in the
         // lower screen corners.
         g.drawImage(this.button[2], 0, 240, 36);
         g.drawImage(this.button[0], 15, 235, 36);
         g.drawImage(this.button[2], 320, 240, 40);
         g.drawImage(this.button[1], 305, 235, 40);
         return;
      }

      // While a direction flag is set, the volume steps down or up once per frame
      if(this.volumeDown) {
         // The guards keep the volume in 0..100; reaching 0 releases the player, and the upward
         // branch below relies on that.
         if(MusicPlayer.volume > 0) {
            --MusicPlayer.volume;
            MusicPlayer.instance.applyVolume();
            if(MusicPlayer.volume == 0) {
               MusicPlayer.instance.release();
            }
         }
      } else if(this.volumeUp && MusicPlayer.volume < 100) {
         // Going up from 0 has to restart playback because the player was released at 0: the
         // volume is raised to 1 first, then the current track is requested again, the volume
         // applied and playback started.
         if(MusicPlayer.volume == 0) {
            ++MusicPlayer.volume;
            MusicPlayer.instance.playTrack(MusicPlayer.instance.currentTrack);
            MusicPlayer.instance.applyVolume();
            MusicPlayer.instance.start();
         } else {
            ++MusicPlayer.volume;
            MusicPlayer.instance.applyVolume();
         }
      }

      // Same drawing as the read-only branch, but with only the right soft-key hint.
      g.drawImage(this.settingIcon, this.centerX - 70, this.originY + 120 - 3, 20);
      DialogUi.paintHorizontalArrows(g, this.centerX + 12, this.originY + 120 + 3, 95);
      g.setClip(this.centerX - 26, this.originY + 120 - 5, MusicPlayer.volume * 77 / 100, 25);
      g.drawImage(this.sliderBar, this.centerX + 12, this.originY + 120, 17);
      g.setClip(0, 0, 320, 240);
      GameUtil.drawSignedNumber(g, DialogUi.blueDigits, DialogUi.blueDigits[14], MusicPlayer.volume, 158, this.originY + 120 - 3, -1, false);
      g.drawImage(this.button[2], 320, 240, 40);
      g.drawImage(this.button[1], 305, 235, 40);
   }

   /**
    * Layout unit r is one stage-name image height plus 4 px, and rows sit at originY + 16 + k * r.
    * With a 20 px image and a 12 px font, r = 24 and the divider lines fall at offsets 65, 89, 103
    * and 127, the upper marquee at 88 and the lower at 126.
    */
   private void paintChapterTab(Graphics g) {
      g.setFont(GameHelp.font);
      g.drawImage(this.button[2], 320, 240, 40);
      g.drawImage(this.button[1], 305, 235, 40);
      // Anchor 17 is TOP|HCENTER, so both icons are centred on the panel, each just below a
      // divider line.
      g.drawImage(this.chapterIcon[0], this.centerX, this.originY + 16 + (this.stageNameImages[0].getHeight() + 4 << 1) + 3, 17);
      g.drawImage(this.chapterIcon[1], this.centerX, this.originY + 16 + 3 * (this.stageNameImages[0].getHeight() + 4) + GameHelp.fontHeight + 5, 17);
      // setColor(int) takes 0xRRGGBB; this accent colour draws the dividers here, and 16777215
      // further down is white for the text.
      g.setColor(12865826);
      g.drawLine(this.centerX - 72, this.originY + 1 + 16 + (this.stageNameImages[0].getHeight() + 4 << 1), this.centerX + 72, this.originY + 16 + 1 + (this.stageNameImages[0].getHeight() + 4 << 1));
      g.drawLine(this.centerX - 72, this.originY + 1 + 16 + 3 * (this.stageNameImages[0].getHeight() + 4), this.centerX + 72, this.originY + 16 + 1 + 3 * (this.stageNameImages[0].getHeight() + 4));
      g.drawLine(this.centerX - 72, this.originY + 1 + 16 + 3 * (this.stageNameImages[0].getHeight() + 4) + GameHelp.fontHeight + 2, this.centerX + 72, this.originY + 16 + 1 + 3 * (this.stageNameImages[0].getHeight() + 4) + GameHelp.fontHeight + 2);
      g.drawLine(this.centerX - 72, this.originY + 1 + 16 + (this.stageNameImages[0].getHeight() + 4 << 2) + GameHelp.fontHeight + 2, this.centerX + 72, this.originY + 16 + 1 + (this.stageNameImages[0].getHeight() + 4 << 2) + GameHelp.fontHeight + 2);
      g.setColor(16777215);
      g.setFont(GameHelp.font);
      // Title bars frame rows 0 and 1 at both sides, at centerX - 70 and centerX + 58.
      g.drawImage(this.titleBar[0], this.centerX - 70, this.originY + 16 + 2, 20);
      g.drawImage(this.titleBar[0], this.centerX + 58, this.originY + 16 + 2, 20);
      g.drawImage(this.titleBar[1], this.centerX - 70, this.originY + 16 + (this.stageNameImages[0].getHeight() + 2) + 5, 20);
      g.drawImage(this.titleBar[1], this.centerX + 58, this.originY + 16 + (this.stageNameImages[0].getHeight() + 2) + 5, 20);
      g.setFont(GameHelp.font);

      g.setColor(16777215);
      g.setFont(GameHelp.font);
      // The marquee clip is 145 px wide from centerX - 75, ending at centerX + 70, and the text
      // starts at centerX + 75 + hintScrollX, so at offset 0 it begins just past the right edge
      // and slides left one pixel per frame.
      g.setClip(this.centerX - 75, this.originY + 16 + 3 * (this.stageNameImages[0].getHeight() + 4), 145, GameHelp.fontHeight + 2);
      g.drawString(this.hintTop, this.centerX + 75 + this.hintScrollX, this.originY + 16 + 3 * (this.stageNameImages[0].getHeight() + 4), 20);
      g.setClip(this.centerX - 75, this.originY + 16 + (this.stageNameImages[0].getHeight() + 4 << 2) + GameHelp.fontHeight + 2, 145, GameHelp.fontHeight + 2);
      g.drawString(this.hintBottom, this.centerX + 75 + this.hintScrollX, this.originY + 16 + (this.stageNameImages[0].getHeight() + 4 << 2) + GameHelp.fontHeight + 2, 20);
      // The chapter story rises from below through the row under the outcome row.
      g.setClip(this.centerX - 75, this.originY + 16 + (this.stageNameImages[0].getHeight() + 4 << 2) + (GameHelp.fontHeight + 2 << 1), 150, GameHelp.fontHeight + 2);
      // Each story line is one font row plus 2 px below the previous one, and all of them move
      // together by descScrollY.
      for(int line = 0; line < this.descLines.length; ++line) {
         g.drawString(this.descLines[line], this.centerX - 72, this.originY + 16 + (this.stageNameImages[0].getHeight() + 4 << 2) + (line + 3) * (GameHelp.fontHeight + 2) + this.descScrollY, 20);
      }
      // Restarts once the last line has passed the clip by 55 px: 3 lines with a 14 px row give a
      // limit of -3 * 14 - 55 = -97, so the reset comes at -98.
      --this.descScrollY;
      if(this.descScrollY < -this.descLines.length * (GameHelp.fontHeight + 2) - 55) {
         this.descScrollY = 0;
      }

      --this.hintScrollX;
      // Both hint rows share this single offset, so it restarts once the wider of the two has
      // scrolled its whole pixel width plus 300.
      if(this.hintScrollX < -Math.max(GameHelp.font.stringWidth(this.hintTop), GameHelp.font.stringWidth(this.hintBottom)) - 300) {
         this.hintScrollX = 0;
      }

      // Full-screen clip again so the numbers are not cut by the story clip.
      g.setClip(0, 0, 320, 240);
      // The hp pair and the gauge pair sit in two rows 15 px apart, mirrored at centerX - 32 and
      // centerX + 32.
      GameUtil.drawPaddedNumber(g, DialogUi.blueDigits, this.enemyHp, 6, this.centerX - 32, this.originY + 16 + 5);
      GameUtil.drawPaddedNumber(g, DialogUi.blueDigits, this.friendHp, 6, this.centerX + 32, this.originY + 16 + 5);
      GameUtil.drawScore(g, DialogUi.blueDigits, DialogUi.blueDigits[13], this.leftGaugeValue, this.leftGaugeExtra, this.centerX - 32, this.originY + 16 + 20);
      GameUtil.drawScore(g, DialogUi.blueDigits, DialogUi.blueDigits[13], this.rightGaugeValue, this.rightGaugeExtra, this.centerX + 32, this.originY + 16 + 20);
   }

   /**
    * Help tab body: the selected topic title in a framed row, then its wrapped text scrolling
    * upward inside a 150 x 75 clip.
    */
   private void paintMenuList(Graphics g) {
      g.setFont(GameHelp.font);
      g.setColor(12865826);
      g.drawImage(this.button[2], 320, 240, 40);
      g.drawImage(this.button[1], 305, 235, 40);
      g.drawImage(this.button[2], 0, 240, 36);
      g.drawImage(this.button[0], 15, 235, 36);
      g.setColor(12865826);
      int rows;
      // Visible rows are capped at the 11 topics and by how many font rows fit in the 154 px
      // panel: a 12 px font gives 154 / 14 = 11 rows, a 16 px font 154 / 18 = 8.
      if(154 / (GameHelp.fontHeight + 2) >= 11) {
         rows = 11;
      } else {
         rows = 154 / (GameHelp.fontHeight + 2);
      }

      // Vertical margin that centres the visible rows in the panel
      int top = (154 - (GameHelp.fontHeight + 2) * rows) / 2;
      // Moves the shared originY up by one row for this tab; paint resets it every frame.
      this.originY -= GameHelp.fontHeight + 2;
      // Here focus is either -1 or 2, so the arrows around the title appear only while the topic
      // list has focus.
      if(this.cursor != -1) {
         DialogUi.paintHorizontalArrows(g, this.centerX, this.originY + top + 15 + 7 + (GameHelp.fontHeight + 2), 70);
      }

      g.setColor(12865826);
      g.drawRect(this.centerX - 73, this.originY + top + 15 + (GameHelp.fontHeight + 2), 146, GameHelp.fontHeight + 2);
      g.setColor(16777215);
      g.drawString(this.helpTitles[this.selectedItem % 11], this.centerX, top + this.originY + 15 + (GameHelp.fontHeight + 2), 17);
      // The clip is 75 px tall while the text starts 82 px below the clip top, so at offset 0 the
      // first line sits 7 px below the visible window and scrolls into view.
      g.setClip(this.centerX - 75, this.originY + top + 18 + (GameHelp.fontHeight + 2 << 1), 150, 75);

      for(int line = 0; line < this.helpLines.length; ++line) {
         g.drawString(this.helpLines[line], this.centerX - 72, this.originY + top + (GameHelp.fontHeight + 2 << 1) + 100 + line * (GameHelp.fontHeight + 2) + this.scrollOffset, 20);
      }

      // The normal scroll is 1 px up per frame; while fast-down is held it is 5 px.
      if(this.fastScrollDown) {
         this.scrollOffset -= 5;
      } else {
         --this.scrollOffset;
      }

      // Fast-up adds 5 px in the same frame as the step above, a net 4 px backward per frame;
      // reaching the start wraps to the end position instead of going past 0.
      if(this.fastScrollUp) {
         this.scrollOffset += 5;
         if(this.scrollOffset >= 0) {
            this.scrollOffset = -this.helpLines.length * (GameHelp.fontHeight + 2) - 90;
         }
      }

      // Once the text has gone past its end by 90 px it restarts from below: 4 lines of 14 px give
      // a limit of -146.
      if(this.scrollOffset < -this.helpLines.length * (GameHelp.fontHeight + 2) - 90) {
         this.scrollOffset = 0;
      }

   }

   /**
    * Last tab: a back image with two option images below it, plus a highlight box over the chosen
    * option once the tab has focus.
    */
   private void paintMainPanel(Graphics g) {
      g.setFont(GameHelp.font);
      if(this.cursor == -1) {
         g.drawImage(this.button[2], 0, 240, 36);
         g.drawImage(this.button[0], 15, 235, 36);
         g.drawImage(this.button[2], 320, 240, 40);
         g.drawImage(this.button[1], 305, 235, 40);
         g.setColor(16777215);
         g.setFont(GameHelp.font);
         g.drawImage(this.backButton, 160, 60, 17);
         g.drawImage(this.menuBackOn, 140, 90, 17);
         g.drawImage(this.menuBackOff, 180, 90, 17);
      } else {
         g.drawImage(this.button[2], 0, 240, 36);
         g.drawImage(this.button[0], 15, 235, 36);
         g.drawImage(this.button[2], 320, 240, 40);
         g.drawImage(this.button[1], 305, 235, 40);
         g.setColor(16777215);
         // Box x is centerX - 68 + optionIndex * 40: option 1 gives centerX - 28 and option 2
         // centerX + 12, which with x = 160 frames the images centred at 140 and 180.
         g.drawRect(this.centerX - 68 + this.optionIndex * 40, this.originY + 123 - 60, 15, 16);
         g.setFont(GameHelp.font);
         g.drawImage(this.backButton, 160, 60, 17);
         g.drawImage(this.menuBackOn, 140, 90, 17);
         g.drawImage(this.menuBackOff, 180, 90, 17);
      }

   }

   /**
    * Draws the frame and tab strip, then hands off by focus value; x is the panel's centre, and
    * the box starts 16 px below y.
    */
   public final void paint(Graphics g, int x, int y) {
      g.setFont(GameHelp.font);
      // setColor(r, g, b) fills the dark background, then a lighter border is drawn inset 2 px on
      // each side.
      g.setColor(37, 13, 10);
      g.fillRect(x - this.panelWidth / 2, y + 16, this.panelWidth, this.panelHeight);
      g.setColor(173, 80, 53);
      g.drawRect(x - this.panelWidth / 2 + 2, y + 2 + 16, this.panelWidth - 4 - 1, this.panelHeight - 4 - 1);
      // centerX and originY are recomputed on every call because the tab painters shift originY
      // (by 50 px or by one row) during the frame.
      this.centerX = x;
      this.originY = y + 25;
      g.setColor(12865826);
      g.drawLine(this.centerX - 72, this.originY + this.tabSelected[0].getHeight() + 2, this.centerX + 72, this.originY + this.tabSelected[0].getHeight() + 2);

      // Tab icons sit at fixed x 115, 145, 175 and 205 rather than relative to x, so they line up
      // with the panel only when x is 160, the middle of that span.
      for(int tab = 0; tab < 4; ++tab) {
         if(tab == this.tabIndex) {
            g.drawImage(this.tabSelected[tab], 115 + tab * 30, this.originY, 17);
         } else {
            g.drawImage(this.tabNormal[tab], 115 + tab * 30, this.originY, 17);
         }
      }

      // Arrows mark the current tab at its icon's x.
      DialogUi.paintHorizontalArrows(g, 115 + this.tabIndex * 30, this.originY + 6, 30);
      switch(this.cursor) {
      // Full help text view: title in a filled bar, the following titles listed underneath, and
      // the same scrolling text as paintMenuList, but with a 170 px layout height.
      case -2:
         g.setFont(GameHelp.font);
         int rows;
         if(170 / (GameHelp.fontHeight + 2) >= 11) {
            rows = 11;
         } else {
            rows = 170 / (GameHelp.fontHeight + 2);
         }

         // With a 12 px font, rows = 11 and top = (170 - 14 * 11) / 2 = 8.
         int top = (170 - (GameHelp.fontHeight + 2) * rows) / 2;
         g.setColor(12865826);
         g.fillRect(this.centerX - 73, this.originY + 15 + top + (GameHelp.fontHeight + 2), 146, GameHelp.fontHeight + 2);
         g.setColor(16777215);
         g.drawString(this.helpTitles[Math.abs(this.selectedItem + 11) % 11], this.centerX, this.originY + top + 15 + (GameHelp.fontHeight + 2), 17);
         g.drawImage(this.button[2], 320, 240, 40);
         g.drawImage(this.button[1], 305, 235, 40);
         g.setColor(12865826);

         // Line count is the rows that fit between the list start and the 240 px screen bottom,
         // plus one: with originY 45 and a 14 px row, (240 - (45 + 15 + 28 + 80)) / 14 + 1 = 72 /
         // 14 + 1 = 6.
         for(int row = 0; row < (240 - (this.originY + 15 + (GameHelp.fontHeight + 2 << 1) + 80)) / (GameHelp.fontHeight + 2) + 1; ++row) {
            g.drawLine(this.centerX - 72, this.originY + 15 + top + (GameHelp.fontHeight + 2 << 1) + 80 + row * (GameHelp.fontHeight + 2), this.centerX + 72, this.originY + 15 + top + (GameHelp.fontHeight + 2 << 1) + 80 + row * (GameHelp.fontHeight + 2));
         }

         g.setColor(16777215);

         // Titles following the selected one, listed below the help text
         for(int row = 1; row <= (240 - (this.originY + 15 + (GameHelp.fontHeight + 2 << 1) + 80)) / (GameHelp.fontHeight + 2); ++row) {
            // Row r shows topic (selectedItem + r) % 11, wrapping past the end, so with topic 9
            // selected the rows read 10, 0, 1 and so on.
            g.drawString(this.helpTitles[(Math.abs(this.selectedItem + 11) + row) % 11], this.centerX, this.originY + 15 + top + (GameHelp.fontHeight + 2 << 1) + 80 + (row - 1) * (GameHelp.fontHeight + 2) + 2, 17);
         }

         g.setClip(this.centerX - 75, this.originY + top + 18 + (GameHelp.fontHeight + 2 << 1), 150, 75);

         for(int line = 0; line < this.helpLines.length; ++line) {
            g.drawString(this.helpLines[line], this.centerX - 72, this.originY + top + (GameHelp.fontHeight + 2 << 1) + 100 + line * (GameHelp.fontHeight + 2) + this.scrollOffset, 20);
         }

         // Scroll steps and wrap limits match paintMenuList exactly; change both together.
         if(this.fastScrollDown) {
            this.scrollOffset -= 5;
         } else {
            --this.scrollOffset;
         }

         if(this.fastScrollUp) {
            this.scrollOffset += 5;
            if(this.scrollOffset >= 0) {
               this.scrollOffset = -this.helpLines.length * (GameHelp.fontHeight + 2) - 90;
            }
         }

         if(this.scrollOffset < -this.helpLines.length * (GameHelp.fontHeight + 2) - 90) {
            this.scrollOffset = 0;
         }
         return;
      // With focus on the tab strip, each tab is drawn read-only by the painter with the tab's
      // number.
      case -1:
         switch(this.tabIndex) {
         case 0:
            this.paintChapterTab(g);
            return;
         case 1:
            this.paintVolumeTab(g);
            return;
         case 2:
            this.paintMenuList(g);
            return;
         case 3:
            this.paintMainPanel(g);
            return;
         default:
            return;
         }
      // With focus inside a tab, the painter is chosen by the focus value, which confirm on the
      // tab strip sets to the tab number 1..3.
      case 0:
         this.paintChapterTab(g);
         return;
      case 1:
         this.paintVolumeTab(g);
         return;
      case 2:
         this.paintMenuList(g);
         return;
      case 3:
         this.paintMainPanel(g);
      default:
      }
   }

   /**
    * Indexes 0..10 match helpTitles. Any other value leaves the previous helpText unchanged.
    */
   private void setHelpText(int item) {
      switch(item) {
      case 0:
         // '@' in these texts is the separator character that every caller passes to wrapText
         // together with the 150 px width.
         this.helpText = "数字键2/方向键上：向上移动@数字键4/方向键左：向左移动@数字键5：确认@数字键6/方向键右：向右移动@数字键8/方向键下：向下移动@数字键0：特殊键@左软键：确认@右软键：返回/快捷菜单.";
         return;
      case 1:
         this.helpText = "在战斗中持续按0键可开启或关闭当前屏幕内所有角色的兵力与气力值的显示。";
         return;
      case 2:
         this.helpText = "每个角色的右下角会有各自的图标代表着各自的阵营。“敌”为敌方角色。“我”为我方角色。“待”为已经完成命令并待机的角色。";
         return;
      case 3:
         this.helpText = "在出征前需要选择好要出征的所有角色。当出征角色满足数量要求时将在屏幕下方显示“按0键进入战斗！”此时可按键出征战斗。";
         return;
      case 4:
         this.helpText = "在整备军队界面当中可进行武器/装备/配件以及兵法的装备。装备可提高角色的自身属性以及附带一些特殊能力。想要获得装备需要在集市中使用金币进行购买！";
         return;
      case 5:
         this.helpText = "每个角色都有自己相应的技能，而释放技能需要消耗掉一定的气力。想要学习更高级的技能就必须要对角色进行升级。当角色到达指定的等级后技能将会被开启供角色使用。";
         return;
      case 6:
         this.helpText = "角色在战斗中击败敌人可获得功勋，当功勋累计到一定数量后便可提升角色等级。角色的等级越高则自身属性能力越强。可在营帐内选择任务进行支线任务的领取，帮助您更快的获得功勋噢！";
         return;
      case 7:
         this.helpText = "即回合数，当剩余天数为0前仍无法达到胜利目标，则任务将会宣告失败。";
         return;
      case 8:
         this.helpText = "在游戏中异常状态分为中毒，静止以及混乱。当角色处于异常状态情形下，会有相应的状态反映。想要消除异常状态就必须使用相应的道具。";
         return;
      case 9:
         this.helpText = "有机率躲过敌人的攻击而不受到任何伤害。配备装备或提升等级可使闪避几率增加。";
         return;
      // The last case falls into the empty default, so it ends like the others.
      case 10:
         this.helpText = "有机率在敌人攻击后对敌人进行一次反击。配备装备或提升等级可使反击几率增加。";
      default:
      }
   }

   /**
    * Clears every held-key flag; the key handler only ever sets them, so this must be called
    * when the keys are released.
    */
   public final void resetScroll() {
      this.volumeDown = false;
      this.volumeUp = false;
      this.fastScrollUp = false;
      this.fastScrollDown = false;
   }

   /**
    * Must be called before paintChapterTab runs, because that method reads descLines, hintTop and
    * hintBottom without null checks.
    */
   public final void setChapterData(int leftGaugeValue, int rightGaugeValue, int enemyHp, int friendHp, int leftGaugeExtra, int rightGaugeExtra) {
      // The six numbers are only stored here; paintChapterTab draws them on every frame.
      this.leftGaugeValue = leftGaugeValue;
      this.rightGaugeValue = rightGaugeValue;
      this.enemyHp = enemyHp;
      this.friendHp = friendHp;
      this.leftGaugeExtra = leftGaugeExtra;
      this.rightGaugeExtra = rightGaugeExtra;
      int chapter;
      // Any map id outside 0..20 falls back to entry 0, so the three chapter arrays are
      // never indexed out of range by it.
      if((chapter = RoleData.mapId) < 0 || chapter > 20) {
         chapter = 0;
      }

      // Stage 26 uses the last briefing entry
      if(RoleData.mapId == 26) {
         chapter = 21;
      }

      // The arrays are indexed only after both checks, so map 26 reaches entry 21 even though the
      // range test first set it to 0; the story is wrapped to 150 px at '/' separators.
      this.descLines = GameUtil.wrapText(GameHelp.font, this.chapterStories[chapter], '/', 150);
      this.hintTop = this.chapterObjectives[chapter];
      this.hintBottom = this.chapterOutcomes[chapter];
   }
}

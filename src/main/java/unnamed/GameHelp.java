/*
 * Holds help-related flags and counters as public statics that any code can read or set without an
 * instance. At class load it fetches a small plain system font and caches its line height. The
 * nine help-page texts are constants; the first page separates its key-binding entries with '&'.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class GameHelp {
	/**
	 * Each flag starts false and each counter starts at 0; nothing in this class changes them
	 * afterwards.
	 */
	public static boolean keyHintShown = false;
	public static boolean statNumbersShown = false;
	public static boolean mapTipShown = false;
	public static boolean statKeyHeld = false;
	public static int statKeyHeldFrames = 0;
	public static int frameCounter = 0;

	private static final String helpPage0 = "数字键2/方向键上：向上移动& 数字键4/方向键左：向左移动& 数字键6/方向键右：向右移动& 数字键8/方向键下：向下移动& 数字键5：确认& 左软键：确认& 右软键：返回/快捷菜单 ";
		private static final String helpPage1 = "每名角色会有自己单独的“心法”图供玩家提升角色能力。剧情的发展会影响到“心法”图的升级。“心法”图升级后玩家可继续提升角色能力至到“心法”升至第九重。 ";
		private static final String helpPage2 = "角色进入战斗后，每回合可按“真气值”进行“攻击”，“内功”，“道具”，“待机”，“逃跑”五项操作。每项操作都会耗费一定的“真气值”，当“真气值”消耗完毕后将不能进行操作。 ";
		private static final String helpPage3 = "在战斗中“真气值”的运用起到了关键的作用。没有“真气值”将不能发动任何功能操作（除了待机）。每回合将会自动补充三颗“真气值”，可进行累计。但不可超过上限数。在结束回合后如果角色仍然留有“真气值”，那么敌人发动攻击时，角色将会自动进行防御。每防御一次消耗一点“真气值”。相反则不会进行防御。 ";
		private static final String helpPage4 = "在角色的回合之内，选择“内功”菜单后，可再选择某一种“内功”进行释放。而每一种“内功”都会有相应的“真气值”与“内力值”的耗费。当“真气值”或“内力值”任意条件不足时将无法发动“内功”。 ";
		private static final String helpPage5 = "玩家可在游戏中打开玄机宝箱。但在打开玄机宝箱之前会进行八卦拼图的小游戏，若不能将完整的八卦拼好则玄机宝箱不会被打开。打开后可获得好东西噢！ ";
		private static final String helpPage6 = "游戏中将会有四大状态在围绕着整个战斗。它们分别是“中毒”，“眩晕”，“封技”以及“混乱”。每种状态都会有它独特的效果。在战斗中如果中状态一定要及时解除。否则后果将会很严重噢! ";
		private static final String helpPage7 = "当角色在野外场景触碰到了“鬼火”之后将会立即与敌人进入战斗。 ";
		private static final String helpPage8 = "在游戏界面左上角中会一直浮动着地图。在地图中会清晰的指导你该如何走。当然，你也可以选择先去探索其他地域。 ";
		public static final Font font;
		public static final int fontHeight;
	  static {
		// Font.getFont returns the device font closest to a small, plain system face. fontHeight
		// caches its getHeight once so it need not be queried per line.
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
		font.charWidth('田');
		// help pages, built here but not kept
		String[] s = new String[] {
			helpPage0, helpPage1,
			helpPage2, helpPage3,
			helpPage4, helpPage5,
			helpPage6, helpPage7,
			helpPage8, };
	  }
	}

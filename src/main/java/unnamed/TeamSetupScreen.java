/*
 * Runs a rest-camp menu: a seven-entry top menu leads to main-battle team selection, equipment
 * swapping, a bag browser, side-battle briefing and team selection, a buy/sell shop, save/load
 * slots and a leave prompt. The static state picks who owns input and drawing: 0 is this menu, 1
 * hands everything to a DialogRunner, and 2 to a ScriptPlayer plus the canvas interlude. The
 * caller first calls enter or enterMode, then on each frame calls update and paintScreen and
 * forwards key events to onKeyPressed and onKeyReleased; the ScriptPlayer reports script events
 * back through visit. The cursor fields cursorRow, cursorCol and scrollOffset are reused by every
 * sub-mode, so each mode change resets them. Equipment and trades write straight into the shared
 * RoleData tables and the canvas ItemBag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MyMid;

/**
 * Implements GridCallback so that the ScriptPlayer set up in enter or enterMode can report script
 * events back through visit.
 */
public final class TeamSetupScreen implements GridCallback {
	/**
	 * Static, so setStateDialog and setStateIdle can switch modes without an instance. It stays -1
	 * until enter or enterMode sets it.
	 */
	public static int state = -1;

	/**
	 * Which top-menu entry is open: -1 is the top menu itself, and 0 to 6 match the menuIndex that
	 * was confirmed. updateBackground and most paint and key branches switch on it.
	 */
	private int subMode = -1;
	/**
	 * Highlighted top-menu row, 0 to 6, wrapping at both ends.
	 */
	private int menuIndex = 0;
	/**
	 * In sub-mode 0 only the value 0 is handled. In sub-mode 3 it steps 0 (list), 1 (briefing), 2
	 * (team picking).
	 */
	private int panelState = 0;
	/**
	 * Highlighted row of a vertical list. Its range depends on the mode: 0..3 for item categories,
	 * 0..6 for side battles, 0..1 for save/load. In the equipment mode it is the roleTable index
	 * of the role shown. drawItemSlot also reads it to choose the item category.
	 */
	private int cursorRow = 0;
	/**
	 * Equipment mode step: 1 chooses one of the three slots, 2 chooses an item from the bag for
	 * that slot.
	 */
	private int itemPanelState = 0;
	/**
	 * Equipment slot under the cursor: 0 part, 1 tool, 2 gem. These match columns 3, 4 and 5 of a
	 * role table row.
	 */
	private int slotColumn = 0;
	/**
	 * Position inside the visible window of a list or card row. cursorCol + scrollOffset gives the
	 * absolute entry index. In the equipment item list, entry 0 is the unequip choice, so the bag
	 * index is that sum minus 1.
	 */
	private int cursorCol = 0;
	/**
	 * Index of the first entry shown in the window; see cursorCol for how the two combine.
	 */
	private int scrollOffset = 0;
	/**
	 * Bag browser step: 0 category list, 1 item list.
	 */
	private int shopState = 0;
	/**
	 * Trade step: 0 category, 1 buy-or-sell choice, 2 item list, 3 quantity dialog, 4 confirm text
	 * box.
	 */
	private int tradeState = 0;
	/**
	 * Save menu step: 0 picks save or load, 1 picks a slot.
	 */
	private int saveState = 0;

	private static Image[] frameImages;
	/**
	 * Index 0 is drawn for a locked side-battle row under the cursor, index 1 for the other locked
	 * rows.
	 */
	private Image[] lockImages;
	private Image checkImage;
	private Image backgroundImage;

	private Image[] borderImages;
	private Image rowBgImage;
	private Image rowSelectImage;
	/**
	 * Horizontal slide offset of each top-menu row. resetSlotOffsets sets every entry to -25 so
	 * the rows slide in from the left. paintScreen then eases the highlighted row to 8 and the
	 * rest to 0.
	 */
	private int[] rowOffsets;
	private Image[] rowIconsSelected;
	private Image[] rowIcons;

	private Image playButtonImage;
	private Image autoButtonImage;
	/**
	 * Set by the first confirm on the top menu's first entry; the second confirm acts on it. While
	 * it is set, menu navigation is frozen and a prompt covers the bottom of the screen.
	 */
	private boolean confirmEnterBattle;

	private Image[] sideBattleNameImages;
	private Image[] sideBattleNameImagesSelected;
	private Image[] sideBattleTitleImages;
	private Image[] sideBattleTitleImagesSelected;

	/**
	 * Six label images for the rows of the side-battle briefing. They are drawn right-aligned
	 * against the value boxes.
	 */
	private Image[] sideBattleInfoLabels;
	private Image[] difficultyImages;

	/**
	 * One entry per side-battle row, used as an index into difficultyImages. Values must stay in
	 * 0..3 because four difficulty images are loaded.
	 */
	private byte[] difficultyLevels;
	/**
	 * Read by the briefing panel at the side-battle index cursorRow. The value is passed twice to
	 * drawScore.
	 */
	public static byte[] sideBattleTurnLimits = {18, 20, 25, 20, 28, 30, 30, 20, 40, 50};
	public static byte[] stageTurnLimits = {18, 22, 35, 20, 30, 30, 35, 20, 30, 40, 40};
	public static byte defaultTurnLimit = 20;

	/**
	 * A side battle at index i is open when unlockLevels[i] <= RoleData.stage. For example, index
	 * 4 holds 3, so it opens from stage 3.
	 */
	private byte[] unlockLevels;
	/**
	 * One {kind, amount} pair per side battle. Kind 0 draws the gold icon with the amount; any
	 * other kind draws good icon 7 with the amount.
	 */
	private int[][] sideBattleRewards;

	/**
	 * Indexed by the side-battle index, like loseConditions and missionBriefings. Each string is
	 * drawn as one line that scrolls sideways inside a 122-pixel box.
	 */
	private final String[] winConditions;
	private final String[] loseConditions;
	private final String[] missionBriefings;

	/**
	 * Counts paints of the briefing before its text starts scrolling. It stops counting once it
	 * passes 30.
	 */
	private int textScrollTick;
	private int winConditionScrollX;
	private int loseConditionScrollX;
	private int wrappedScrollY;
	/**
	 * Briefing text cut into lines when a side battle is confirmed. The briefing paint reads it
	 * without a null check, so that panel must be reached through the confirm step that fills it.
	 */
	private String[] wrappedLines;

	private Image freeCellsLabel;
	private Image chosenCountLabel;

	/**
	 * Slide offsets for the side-battle list rows, animated like rowOffsets. Only the first seven
	 * entries are drawn.
	 */
	private int[] slotOffsets;
	/**
	 * Size of the team-selection frame, drawn at (40, 0).
	 */
	private int panelWidth;
	private int panelHeight;

	private Image noneIcon;
	private Image selectedCardImage;
	private Image unselectedCardImage;
	private Image readyCardImage;
	private Image emptyCardImage;
	/**
	 * Per-role animation counter, indexed by role id. It advances on each paint while that role is
	 * not chosen.
	 */
	private int[] npcAnimFrames;

	/**
	 * Sizes of the smaller centred panel and of the dialog. On the 320x240 screen the panel's
	 * corner is (62, 16) and the dialog's is (80, 50).
	 */
	private int panelWidthSmall;
	private int panelHeightSmall;
	private int dialogWidth;
	private int dialogHeight;

	/**
	 * Per-role head images, filled on first use by drawTeamCard and drawDetailPanel.
	 */
	private Image[] headImages;
	private Image[] frameLabelImages;
	private Image[] roleNameImages;
	/**
	 * A reference to a row of RoleData.roleTable, not a copy, so equipment changes written into it
	 * go straight into the table. Column 0 is passed to getStats, 1 is the level, 2 the exp, and
	 * 3, 4 and 5 hold the part, tool and gem ids, with -1 for an empty slot.
	 */
	private int[] roleRow;
	/**
	 * Stats of the role being previewed. baseEquip mirrors the role's real slots; equip holds a
	 * trial set that the detail panel compares against.
	 */
	private UnitStats roleStats;

	private Image unequipIconImage;
	private Image[] arrowImages;

	private int descScrollY;
	private int descScrollTick;
	/**
	 * Wrapped description of a gem, scrolled upward in the detail panel. It is null when there is
	 * nothing to show.
	 */
	private String[] descLines;
	/**
	 * Name of the item highlighted in the equipment list, drawn along the bottom of the screen and
	 * scrolled when wider than 200 pixels.
	 */
	private String selectedItemName;

	private int[] rowOffsetsShort;
	private Image[] rowIconsAlt;
	private Image[] rowIconsAltSelected;

	/**
	 * Absolute index of the highlighted trade entry, used by the confirm step to pick a shop id or
	 * a bag entry.
	 */
	private int selectedIndex;
	private Image[] buySellImages;
	private Image[] buySellSelectedImages;
	private int[] buySellOffsets;
	/**
	 * Trade direction: 0 buys from the shop tables, 1 sells from the bag.
	 */
	private int buySellMode;

	/**
	 * Amount in the quantity dialog. update keeps it at 1 or more, at most 99 when buying and at
	 * most maxQuantity when selling.
	 */
	private int quantity;
	private Image[] buyButtonImages;
	/**
	 * Set by key presses and cleared by releases. While one is set in the quantity dialog, update
	 * changes the quantity with a repeat delay.
	 */
	private boolean holdDecrease;
	private boolean holdIncrease;
	private int holdTicks;
	/**
	 * Number of the chosen item held in the bag; caps a sale. It stays 0 when buying.
	 */
	private int maxQuantity;
	private int tradeItemId;

	private int[] dialogOffsets;
	private Image[] saveButtonSelected;
	private Image[] saveButtonImages;
	/**
	 * Set by the first confirm on an occupied save slot; a second confirm overwrites the slot.
	 */
	private boolean overwriteConfirm;

	private Image backImage;

	/**
	 * Left and right soft-key slide offsets and their states; see setSoftKeyState and update.
	 */
	private int[] softKeyOffsets;
	private int[] softKeyStates;

	private DialogRunner dialogRunner;
	private ScriptPlayer scriptPlayer;

	/**
	 * When set, paintScreen counts warningTimer down once per paint and, at zero, leaves for the
	 * main menu screen.
	 */
	private boolean goldWarning;
	private int warningTimer;

	/**
	 * Path of the last background loaded by updateBackground. It starts empty, so the first call
	 * always loads an image.
	 */
	private String currentBgPath;
	private Image smsImage;
	/**
	 * Written by drawItemSlot for each visible slot it draws, then read straight away for that
	 * slot's text label.
	 */
	private String hoverItemName;

	private int nameScrollX;
	private int nameScrollTick;
	/**
	 * Owned count of the highlighted trade entry. drawBuySell rebuilds it on every paint and
	 * drawItemInfo shows it.
	 */
	private int ownedCount;
	/**
	 * Price per item for the current trade. drawItemInfo sets it on every paint; the confirm step
	 * multiplies it by quantity.
	 */
	private int unitCost;

	/**
	 * Only plain fields are set here. Images, offsets and the role stats wait for enter or
	 * enterMode, so painting before either call has nothing to draw.
	 */
	public TeamSetupScreen() {
		this.confirmEnterBattle = false;
		// Indices 0 and 1 keep the default 0, so the first two rows show difficulty image 0.
		final byte[] levels = new byte[10];
		levels[2] = 1;
		levels[3] = 1;
		levels[4] = 2;
		levels[5] = 2;
		levels[6] = 3;
		levels[7] = 3;
		levels[8] = 3;
		levels[9] = 3;
		this.difficultyLevels = levels;
		// Read by the side-battle list and the confirm step; see the field comment for the unlock
		// rule.
		this.unlockLevels = new byte[]{ 1, 1, 2, 2, 3, 4, 5, 6, 7, 8 };
		// Even entries give gold amounts (1000, 2000, 3000, 4000, 2500) and odd entries give
		// counts of one good (1 to 5).
		final int[][] pairs = new int[10][];
		pairs[0] = new int[]{ 0, 1000 };
		pairs[1] = new int[]{ 1, 1 };
		pairs[2] = new int[]{ 0, 2000 };
		pairs[3] = new int[]{ 1, 2 };
		pairs[4] = new int[]{ 0, 3000 };
		pairs[5] = new int[]{ 1, 3 };
		pairs[6] = new int[]{ 0, 4000 };
		pairs[7] = new int[]{ 1, 4 };
		pairs[8] = new int[]{ 0, 2500 };
		pairs[9] = new int[]{ 1, 5 };
		this.sideBattleRewards = pairs;
		// All ten entries in each table exist, but the side-battle list wraps at row 6, so only
		// indices 0 to 6 can be shown.
		this.winConditions = new String[]{ "1．击杀山贼首领。", "1．击杀恶贼首领。", "1．消灭所有士兵。2．剩余天数为0。", "1．剩余天数为0。2.消灭所有敌人。", "1. 打爆粮车，获得粮草。", "1．消灭所有敌人", "1．消灭所有士兵。2．剩余天数为0。", "1．消灭所有士兵。2．剩余天数为0。", "1．击杀敌军首领。", "1．击杀敌军首领" };
		this.loseConditions = new String[]{ "1．剩余天数为0。2．刘邦战死。", "1．剩余天数为0。2．刘邦战死。", "1. 粮车被打爆。2．刘邦战死。", "1．刘邦战死。", "1．剩余天数为0。2．刘邦战死。", "1．剩余天数为0。2．刘邦战死。", "1. 粮车被打爆。2．刘邦战死。", "1．刘邦战死。", "1．剩余天数为0。2．刘邦战死。", "1．剩余天数为0。2．刘邦战死。" };
		this.missionBriefings = new String[]{ "山贼四处作乱，粮草辎重运输得不到保证。我义军应迅速剿灭。", "恶贼首领占据着周遍据点，日后必为心腹大患。我义军应迅速讨伐。", "粮草辎重必须立即运往其他据点以做补充，但恐半路有失，还请护送一下。", "据探子来报，有一股势力正在向我据点移动，请务必要防守好据点。", "正在行军途中遇见楚军押运粮草的部队，我军要抢夺他们的粮草！并消灭敌人！", "恶贼首领占据着周遍据点，已经把我军包围。我义军应迅速讨伐，杀出重围。", "粮草辎重必须立即运往其他据点以做补充，但恐半路有失，还请护送一下。", "据探子来报，有一股势力正在向我据点移动，请务必要防守好据点。", "我军已经被包围，我们要冲出重围，奋勇杀敌！", "一举拿下此城池！胜利就在眼前了！" };
		this.textScrollTick = 0;
		this.winConditionScrollX = 0;
		this.loseConditionScrollX = 0;
		this.wrappedScrollY = 0;
		// Panel sizes are set once here and only read afterwards.
		this.panelWidth = 240;
		this.panelHeight = 228;
		this.npcAnimFrames = new int[18];
		this.panelWidthSmall = 196;
		this.panelHeightSmall = 208;
		this.dialogWidth = 160;
		this.dialogHeight = 140;
		this.roleRow = null;
		this.roleStats = null;
		this.descScrollY = 0;
		this.descScrollTick = 0;
		this.descLines = null;
		this.selectedItemName = "";
		this.selectedIndex = 0;
		this.buySellMode = 0;
		this.quantity = 0;
		this.holdDecrease = false;
		this.holdIncrease = false;
		this.holdTicks = 0;
		this.maxQuantity = 0;
		this.tradeItemId = 0;
		this.overwriteConfirm = false;
		this.softKeyOffsets = new int[2];
		this.softKeyStates = new int[2];
		this.goldWarning = false;
		this.warningTimer = 0;
		this.currentBgPath = "";
		this.hoverItemName = "";
		this.nameScrollX = 0;
		this.nameScrollTick = 0;
		this.ownedCount = 0;
		this.unitCost = 0;
	}

	/**
	 * Resets the menu to its top level at state 0 for a normal visit. Images are loaded first
	 * because painting needs them, and role stats are recreated so the previews start empty. For
	 * stages 4 and 6 it also prepares script and dialog players and loads a script without
	 * starting it; for other stages scriptPlayer keeps whatever it held before, and update checks
	 * it for null.
	 */
	public final void enter() {
		this.loadRestImages();
		loadWareImages();
		this.resetSlotOffsets();
		this.resetState();
		state = 0;
		this.roleStats = new UnitStats();
		// Stage 4's battle confirm calls scriptPlayer.start(1), so this branch must have run first
		// for that path to work.
		if (RoleData.stage == 4) {
			if (this.scriptPlayer == null) {
				this.scriptPlayer = new ScriptPlayer();
			}
			this.scriptPlayer.init();
			this.scriptPlayer.setListener(this);
			if (this.dialogRunner == null) {
				this.dialogRunner = new DialogRunner();
			}
			this.dialogRunner.init();
			this.loadScript(103);
		} else if (RoleData.stage == 6) {
			if (this.scriptPlayer == null) {
				this.scriptPlayer = new ScriptPlayer();
			}
			this.scriptPlayer.init();
			this.scriptPlayer.setListener(this);
			if (this.dialogRunner == null) {
				this.dialogRunner = new DialogRunner();
			}
			this.dialogRunner.init();
			this.loadScript(106);
		}
	}

	/**
	 * Opens the screen straight into a script: both players are created and reset, the given
	 * script is loaded and started at step 0, and state 2 hands drawing and keys to the script and
	 * the interlude.
	 */
	public final void enterMode(final int scriptId) {
		if (this.scriptPlayer == null) {
			this.scriptPlayer = new ScriptPlayer();
		}
		// Both players must exist and be reset before loadScript, because loadScript writes into
		// both of them.
		this.scriptPlayer.init();
		this.scriptPlayer.setListener(this);
		if (this.dialogRunner == null) {
			this.dialogRunner = new DialogRunner();
		}
		this.dialogRunner.init();
		this.loadRestImages();
		loadWareImages();
		this.resetSlotOffsets();
		this.resetState();
		this.loadScript(scriptId);
		// New role stats each time, so stats previewed earlier do not leak into the new session.
		this.roleStats = new UnitStats();
		state = 2;
		ScreenFx.setTransition(10);
		this.scriptPlayer.start(0);
		// loadRestImages above has just set bg_0, so these two scripts replace it. currentBgPath
		// is not updated here.
		if (scriptId == 104 || scriptId == 103) {
			this.backgroundImage = ImageLoader.createImage("/restmenu/bg_2.png");
		}
	}

	/**
	 * Puts every sub-mode cursor and step back to its start and returns to the top menu. It also
	 * resets the shared GameStorage.selectedSlot. confirmEnterBattle and overwriteConfirm are not
	 * touched here.
	 */
	private void resetState() {
		this.panelState = 0;
		this.cursorRow = 0;
		this.itemPanelState = 0;
		this.slotColumn = 0;
		this.cursorCol = 0;
		this.scrollOffset = 0;
		this.shopState = 0;
		this.tradeState = 0;
		this.saveState = 0;
		GameStorage.selectedSlot = 0;
		this.selectedIndex = 0;
		this.buySellMode = 0;
		this.quantity = 0;
		this.holdTicks = 0;
		this.maxQuantity = 0;
		this.tradeItemId = 0;
		this.subMode = -1;
		this.menuIndex = 0;
		// The left soft key starts off-screen and slides in; the right one stays hidden while the
		// top menu shows.
		this.setSoftKeyState(1, 0);
		ScreenFx.setTransition(0);
	}

	/**
	 * Loads the menu art. Each group is loaded only while its field is still null, so repeat
	 * visits reuse the images; the background alone is reloaded every time. headImages is only
	 * allocated here and fills lazily as roles are drawn.
	 */
	private void loadRestImages() {
		this.backgroundImage = ImageLoader.createImage("/restmenu/bg_0.png");
		if (this.borderImages == null) {
			this.borderImages = new Image[6];
			for (int i = 0; i < 6; ++i) {
				this.borderImages[i] = ImageLoader.createImage("/restmenu/bt_" + i + ".png");
			}
		}
		if (this.rowBgImage == null) {
			this.rowBgImage = ImageLoader.createImage("/restmenu/k_ck_0.png");
			this.rowSelectImage = ImageLoader.createImage("/restmenu/k_ck_1.png");
		}
		if (this.rowIconsSelected == null) {
			this.rowIconsSelected = new Image[7];
			this.rowIcons = new Image[7];
			for (int j = 0; j < 7; ++j) {
				this.rowIcons[j] = ImageLoader.createImage("/restmenu/rs_m_" + j + ".png");
				this.rowIconsSelected[j] = ImageLoader.createImage("/restmenu/rs_mk_" + j + ".png");
			}
		}
		if (this.playButtonImage == null) {
			this.playButtonImage = ImageLoader.createImage("/restmenu/play.png");
			this.autoButtonImage = ImageLoader.createImage("/restmenu/auto.png");
		}
		if (this.sideBattleNameImages == null) {
			// Both pairs of arrays load the same m2 and m2k files, so the title arrays hold the
			// same pictures as the name arrays.
			this.sideBattleNameImages = new Image[10];
			this.sideBattleNameImagesSelected = new Image[10];
			this.sideBattleTitleImages = new Image[10];
			this.sideBattleTitleImagesSelected = new Image[10];
			for (int k = 0; k < 10; ++k) {
				this.sideBattleNameImages[k] = ImageLoader.createImage("/restmenu/m2_" + k + ".png");
				this.sideBattleNameImagesSelected[k] = ImageLoader.createImage("/restmenu/m2k_" + k + ".png");
				this.sideBattleTitleImages[k] = ImageLoader.createImage("/restmenu/m2_" + k + ".png");
				this.sideBattleTitleImagesSelected[k] = ImageLoader.createImage("/restmenu/m2k_" + k + ".png");
			}
		}
		if (this.sideBattleInfoLabels == null) {
			this.sideBattleInfoLabels = new Image[6];
			for (int l = 0; l < this.sideBattleInfoLabels.length; ++l) {
				this.sideBattleInfoLabels[l] = ImageLoader.createImage("/restmenu/renwu_" + l + ".png");
			}
		}
		if (this.difficultyImages == null) {
			this.difficultyImages = new Image[4];
			for (int i = 0; i < this.difficultyImages.length; ++i) {
				this.difficultyImages[i] = ImageLoader.createImage("/restmenu/nandu_" + i + ".png");
			}
		}
		if (this.freeCellsLabel == null) {
			this.freeCellsLabel = ImageLoader.createImage("/restmenu/budui_0.png");
			this.chosenCountLabel = ImageLoader.createImage("/restmenu/budui_1.png");
		}
		if (this.headImages == null) {
			this.headImages = new Image[18];
		}
		if (this.frameLabelImages == null) {
			this.frameLabelImages = new Image[12];
			for (int i = 0; i < 12; ++i) {
				this.frameLabelImages[i] = ImageLoader.createImage("/restmenu/r_sys_" + i + ".png");
			}
		}
		if (this.roleNameImages == null) {
			this.roleNameImages = new Image[18];
			for (int i = 0; i < 18; ++i) {
				this.roleNameImages[i] = ImageLoader.createImage("/restmenu/rn_" + i + ".png");
			}
		}
		if (this.unequipIconImage == null) {
			this.unequipIconImage = ImageLoader.createImage("/restmenu/reware.png");
		}
		if (this.arrowImages == null) {
			this.arrowImages = new Image[2];
			this.arrowImages[0] = ImageLoader.createImage("/restmenu/updown_0.png");
			this.arrowImages[1] = ImageLoader.createImage("/restmenu/updown_1.png");
		}
		if (this.noneIcon == null) {
			this.noneIcon = ImageLoader.createImage("/restmenu/chuzhengbeizhan.png");
		}
		if (this.rowIconsAlt == null) {
			this.rowIconsAlt = new Image[4];
			this.rowIconsAltSelected = new Image[4];
			for (int i = 0; i < 4; ++i) {
				this.rowIconsAltSelected[i] = ImageLoader.createImage("/restmenu/ck_" + i + ".png");
				this.rowIconsAlt[i] = ImageLoader.createImage("/restmenu/ck_k_" + i + ".png");
			}
		}
		if (this.buySellImages == null) {
			this.buySellImages = new Image[2];
			this.buySellSelectedImages = new Image[2];
			this.buySellImages[0] = ImageLoader.createImage("/restmenu/buysell_0.png");
			this.buySellImages[1] = ImageLoader.createImage("/restmenu/buysell_1.png");
			this.buySellSelectedImages[0] = ImageLoader.createImage("/restmenu/buysell_k_0.png");
			this.buySellSelectedImages[1] = ImageLoader.createImage("/restmenu/buysell_k_1.png");
		}
		if (this.buyButtonImages == null) {
			this.buyButtonImages = new Image[5];
			for (int i = 0; i < 5; ++i) {
				this.buyButtonImages[i] = ImageLoader.createImage("/restmenu/buy_sys_" + i + ".png");
			}
		}
		if (this.saveButtonSelected == null) {
			this.saveButtonSelected = new Image[2];
			this.saveButtonImages = new Image[2];
			for (int i = 0; i < 2; ++i) {
				this.saveButtonImages[i] = ImageLoader.createImage("/restmenu/save_" + i + ".png");
				this.saveButtonSelected[i] = ImageLoader.createImage("/restmenu/save_k_" + i + ".png");
			}
		}
		if (this.selectedCardImage == null) {
			this.selectedCardImage = ImageLoader.createImage("/restmenu/role_xz.png");
			this.unselectedCardImage = ImageLoader.createImage("/restmenu/role_xzk.png");
			this.readyCardImage = ImageLoader.createImage("/restmenu/role_xzready.png");
			this.emptyCardImage = ImageLoader.createImage("/restmenu/null.png");
		}
		if (this.backImage == null) {
			this.backImage = ImageLoader.createImage("/restmenu/back.png");
		}
		if (TeamSetupScreen.frameImages == null) {
			TeamSetupScreen.frameImages = new Image[16];
		}
		if (this.lockImages == null) {
			this.lockImages = new Image[2];
			this.lockImages[0] = ImageLoader.createImage("/restmenu/wh_0.png");
			this.lockImages[1] = ImageLoader.createImage("/restmenu/wh_1.png");
		}
		if (this.checkImage == null) {
			this.checkImage = ImageLoader.createImage("/img/duihao.png");
		}
	}

	/**
	 * Fills the shared item art on SceneRenderer and the sprite caches on NpcManager, skipping any
	 * entry already present, so other screens and repeat visits reuse them.
	 */
	private static void loadWareImages() {
		if (NpcManager.images == null) {
			NpcManager.images = new Image[100];
			NpcManager.npcSprites = new Sprite[100];
		}
		if (SceneRenderer.goldIcon == null) {
			SceneRenderer.goldIcon = ImageLoader.createImage("/restmenu/jinqian.png");
			SceneRenderer.goldName = ImageLoader.createImage("/restmenu/jqname.png");
		}
		// All eight item arrays are allocated together under this one null check, so the loop
		// below may assume all of them exist.
		if (SceneRenderer.partIcons == null) {
			SceneRenderer.partIcons = new Image[11];
			SceneRenderer.partNames = new Image[11];
			SceneRenderer.toolNames = new Image[6];
			SceneRenderer.toolIcons = new Image[6];
			SceneRenderer.gemNames = new Image[16];
			SceneRenderer.gemIcons = new Image[16];
			SceneRenderer.goodIcons = new Image[8];
			SceneRenderer.goodNames = new Image[8];
		}
		// Loops up to the longest array (16 gems) and fills each shorter group only while i is in
		// its range. For example, at i = 9 only parts and gems load, since goods hold 8 and tools
		// 6.
		for (int i = 0; i < SceneRenderer.gemIcons.length; ++i) {
			if (i < SceneRenderer.goodIcons.length) {
				if (SceneRenderer.goodIcons[i] == null) {
					SceneRenderer.goodIcons[i] = ImageLoader.createImage("/ware/ware_icon_" + i + ".png");
				}
				if (SceneRenderer.goodNames[i] == null) {
					SceneRenderer.goodNames[i] = ImageLoader.createImage("/ware/ware_name_" + i + ".png");
				}
			}
			if (i < SceneRenderer.partIcons.length) {
				if (SceneRenderer.partIcons[i] == null) {
					SceneRenderer.partIcons[i] = ImageLoader.createImage("/ware/wuqi_" + i + ".png");
				}
				if (SceneRenderer.partNames[i] == null) {
					SceneRenderer.partNames[i] = ImageLoader.createImage("/ware/wq_name_" + i + ".png");
				}
			}
			if (i < SceneRenderer.toolNames.length) {
				if (SceneRenderer.toolIcons[i] == null) {
					SceneRenderer.toolIcons[i] = ImageLoader.createImage("/ware/fangju_" + i + ".png");
				}
				if (SceneRenderer.toolNames[i] == null) {
					SceneRenderer.toolNames[i] = ImageLoader.createImage("/ware/fj_name_" + i + ".png");
				}
			}
			if (i < SceneRenderer.gemIcons.length) {
				if (SceneRenderer.gemIcons[i] == null) {
					SceneRenderer.gemIcons[i] = ImageLoader.createImage("/ware/peijian_" + i + ".png");
				}
				if (SceneRenderer.gemNames[i] == null) {
					SceneRenderer.gemNames[i] = ImageLoader.createImage("/ware/pj_name_" + i + ".png");
				}
			}
		}
		if (SceneRenderer.selectionBox == null) {
			SceneRenderer.selectionBox = new Sprite("/ui/xuankuang.sprite", "/ui/xuankuang.png");
		}
		if (SceneRenderer.emptySlotImage == null) {
			SceneRenderer.emptySlotImage = ImageLoader.createImage("/ware/nothing.png");
		}
		if (SceneRenderer.barImages == null) {
			SceneRenderer.barImages = new Image[3];
			SceneRenderer.barFrameImages = new Image[3];
			for (int j = 0; j < SceneRenderer.barImages.length; ++j) {
				SceneRenderer.barImages[j] = ImageLoader.createImage("/ui/tiao_" + j + ".png");
				SceneRenderer.barFrameImages[j] = ImageLoader.createImage("/ui/tiao_K_" + j + ".png");
			}
		}
	}

	/**
	 * Sets every slide-offset array to -25 so the next list drawn slides in from the left, and
	 * puts cursorRow back to 0. The arrays are created on the first call.
	 */
	private void resetSlotOffsets() {
		this.cursorRow = 0;
		if (this.rowOffsets == null) {
			this.rowOffsets = new int[7];
		}
		for (int i = 0; i < this.rowOffsets.length; ++i) {
			this.rowOffsets[i] = -25;
		}
		if (this.slotOffsets == null) {
			this.slotOffsets = new int[10];
		}
		for (int j = 0; j < this.slotOffsets.length; ++j) {
			this.slotOffsets[j] = -25;
		}
		if (this.rowOffsetsShort == null) {
			this.rowOffsetsShort = new int[4];
		}
		for (int k = 0; k < this.rowOffsetsShort.length; ++k) {
			this.rowOffsetsShort[k] = -25;
		}
		if (this.buySellOffsets == null) {
			this.buySellOffsets = new int[2];
		}
		for (int l = 0; l < this.buySellOffsets.length; ++l) {
			this.buySellOffsets[l] = -25;
		}
		if (this.dialogOffsets == null) {
			this.dialogOffsets = new int[2];
		}
		for (int i = 0; i < this.dialogOffsets.length; ++i) {
			this.dialogOffsets[i] = -25;
		}
	}

	/**
	 * Maps a sub-mode to one of two backgrounds and reloads only when the path changes. For
	 * example, going from the top menu (-1) to the bag browser (2) loads bg_2, and going back
	 * loads bg_0. Loads made directly in enter and enterMode do not update currentBgPath.
	 */
	private void updateBackground(final int mode) {
		switch (mode) {
		case -1:
		case 1:
		case 5:
		case 6: {
			if (this.currentBgPath.equals("/restmenu/bg_0.png")) {
				return;
			}
			this.currentBgPath = "/restmenu/bg_0.png";
			break;
		}
		case 0:
		case 2: {
			if (this.currentBgPath.equals("/restmenu/bg_2.png")) {
				return;
			}
			this.currentBgPath = "/restmenu/bg_2.png";
			break;
		}
		case 3: {
			if (this.currentBgPath.equals("/restmenu/bg_2.png")) {
				return;
			}
			this.currentBgPath = "/restmenu/bg_2.png";
			break;
		}
		case 4: {
			if (this.currentBgPath.equals("/restmenu/bg_0.png")) {
				return;
			}
			this.currentBgPath = "/restmenu/bg_0.png";
			break;
		}
		}
		this.backgroundImage = ImageLoader.createImage(this.currentBgPath);
	}

	/**
	 * Handles one key press. It first records hold flags for the quantity dialog, then dispatches
	 * on state, sub-mode and the sub-mode's step. In every menu branch -7 goes back one step, and
	 * -6, -5 and 103 confirm. Most branches return, so the code after a switch runs only where a
	 * case breaks.
	 */
	public final void onKeyPressed(final int keyCode) {
		switch (keyCode) {
		case -4:
		// 98 is also a list-step key further down, so one press can both set a hold flag and move
		// a cursor. The flags only take effect in the trade quantity dialog.
		case 98: {
			this.holdDecrease = false;
			this.holdIncrease = true;
			this.holdTicks = 0;
			break;
		}
		case -3:
		case 102: {
			this.holdDecrease = true;
			this.holdIncrease = false;
			this.holdTicks = 0;
			break;
		}
		}
		switch (state) {
		case 0: {
			switch (this.subMode) {
			case -1: {
				switch (keyCode) {
				// The first back press only closes the battle prompt; with no prompt it leaves for
				// the main menu screen.
				case -7: {
					if (this.confirmEnterBattle) {
						this.confirmEnterBattle = false;
						return;
					}
					MyMid.instance.showScreen((byte) 1);
					MyMid.instance.menu.setScreen(1, 0, 0);
					return;
				}
				// Opens the sub-mode whose number equals menuIndex. The first entry needs two
				// confirms: the first raises the battle prompt and returns, the second acts on
				// RoleData.stage. Stage 1 starts the main stage, stage 2 loads map 40, stage 4
				// starts the script's step 1 and returns, and the team panel is prepared for any
				// stage except 4.
				case -6:
				case -5:
				case 103: {
					switch (this.menuIndex) {
					case 0: {
						if (this.confirmEnterBattle) {
							confirmEnterBattle = false;
							subMode = 0;
							// For stages 1 and 2 loading begins here, yet the team setup below
							// still runs afterwards.
							switch (RoleData.stage) {
							case 1: {
								startMainStage();
								break;
							}
							case 2: {
								RoleData.buildActiveRoles();
								RoleData.mapId = 40;
								LoadingScreen.enter(2, RoleData.mapId);
								break;
							}
							case 4: {
								this.scriptPlayer.start(1);
								return;
							}
							}
							RoleData.clearChosen();
							// Marks every required role of this stage as chosen, so the team panel
							// opens with them picked.
							for (int i = 0; i < ArmyConfig.teamAry[RoleData.stage].length; ++i) {
								RoleData.chosen[ArmyConfig.teamAry[RoleData.stage][i]] = 1;
							}
							resetSlotOffsets();
							setSoftKeyState(1, 1);
							roleRow = RoleData.roleTable[cursorCol + scrollOffset];
							roleStats.level = roleRow[1];
							roleStats.exp = roleRow[2];
							roleStats.load(RoleData.getStats(roleRow[0]));
							descScrollY = 0;
							descScrollTick = 0;
						} else {
							confirmEnterBattle = true;
							return;
						}
						break;
					}
					// Opens the equipment mode at the slot-choice step, loading the role's real
					// slots into both baseEquip and equip and wrapping the description of its gem
					// if it has one.
					case 1: {
						subMode = 1;
						itemPanelState = 1;
						resetSlotOffsets();
						setSoftKeyState(1, 1);
						roleRow = RoleData.roleTable[cursorCol + scrollOffset];
						roleStats.level = roleRow[1];
						roleStats.exp = roleRow[2];
						roleStats.load(RoleData.getStats(roleRow[0]));
						roleStats.baseEquip[0] = (byte) roleRow[3];
						roleStats.baseEquip[1] = (byte) roleRow[4];
						roleStats.baseEquip[2] = (byte) roleRow[5];
						roleStats.equip[0] = roleStats.baseEquip[0];
						roleStats.equip[1] = roleStats.baseEquip[1];
						roleStats.equip[2] = roleStats.baseEquip[2];
						// wrapText receives '&' and a width of 60, the width of the description
						// box's text area.
						if (roleRow[5] != -1) {
							descLines = GameUtil.wrapText(GameHelp.font, BagConfig.gemLabels[roleRow[5]], '&', 60);
						} else {
							descLines = null;
						}
						descScrollTick = 0;
						descScrollY = 0;
						break;
					}
					case 2: {
						subMode = 2;
						resetSlotOffsets();
						setSoftKeyState(1, 1);
						break;
					}
					// The side-battle entry clears any chosen roles, since each side battle later
					// preselects its own required team.
					case 3: {
						subMode = 3;
						RoleData.clearChosen();
						resetSlotOffsets();
						setSoftKeyState(1, 1);
						break;
					}
					case 4: {
						subMode = 4;
						resetSlotOffsets();
						setSoftKeyState(1, 1);
						break;
					}
					case 5: {
						subMode = 5;
						resetSlotOffsets();
						setSoftKeyState(1, 1);
						break;
					}
					case 6: {
						subMode = 6;
						resetSlotOffsets();
						setSoftKeyState(1, 1);
						break;
					}
					}
					// Common tail for every entry: the card window goes back to the first role and
					// role 0's stats are previewed. cursorRow was already set to 0 by
					// resetSlotOffsets, so the equipment panel also shows role 0.
					cursorCol = 0;
					scrollOffset = 0;
					roleRow = RoleData.roleTable[0];
					roleStats.level = roleRow[1];
					roleStats.exp = roleRow[2];
					roleStats.load(RoleData.getStats(roleRow[0]));
					updateBackground(subMode);
					return;
				}
				case -2:
				// Steps menuIndex forward with wrap-around (6 goes to 0) unless the battle prompt
				// is open.
				case 98: {
					if (!confirmEnterBattle) {
						++menuIndex;
						if (menuIndex > 6) {
							menuIndex = 0;
							return;
						}
					}
					return;
				}
				case -1:
				// Steps menuIndex back with wrap-around (0 goes to 6) unless the battle prompt is
				// open.
				case 116: {
					if (!confirmEnterBattle) {
						--menuIndex;
						if (menuIndex < 0) {
							menuIndex = 6;
							return;
						}
					}
					return;
				}
				}
				return;
			}
			// Main-battle team panel. Only panelState 0 has handlers here; after any key the role
			// under the cursor is previewed again.
			case 0: {
				switch (this.panelState) {
				case 0: {
					switch (keyCode) {
					case -7: {
						subMode = -1;
						panelState = 0;
						RoleData.clearChosen();
						setSoftKeyState(1, 0);
						updateBackground(subMode);
						break;
					}
					case -6:
					case -5:
					case 103: {
						// A required role cannot be toggled, and an unjoined role cannot be
						// picked. A chosen role is dropped, and an unchosen one is added only
						// while the team is not yet complete.
						if (ArmyConfig.hasArmyType(RoleData.stage, cursorCol + scrollOffset)) {
							DialogUi.showMessage("必选人物", false);
							break;
						}
						if (RoleData.isNotJoined(RoleData.stage, cursorCol + scrollOffset)) {
							DialogUi.showMessage("角色未加入", false);
							break;
						}
						if (RoleData.chosen[cursorCol + scrollOffset] != 0) {
							RoleData.chosen[cursorCol + scrollOffset] = 0;
							break;
						}
						if (!RoleData.isComplete()) {
							RoleData.chosen[cursorCol + scrollOffset] = 1;
						}
						break;
					}
					case -4:
					// Three cards show at once: the cursor moves across columns 0 to 2, then the
					// window scrolls. With 18 roles, scrollOffset stops at 15 with the cursor on
					// column 2, which reaches index 17.
					case 104: {
						if (cursorCol < 2) {
							if (cursorCol + scrollOffset < RoleData.roleIds.length - 1) {
								++cursorCol;
							}
							break;
						}
						if (scrollOffset < RoleData.roleIds.length - 3) {
							++scrollOffset;
						}
						break;
					}
					case -3:
					case 102: {
						if (cursorCol > 0) {
							--cursorCol;
							break;
						}
						if (scrollOffset > 0) {
							--scrollOffset;
						}
						break;
					}
					// Starts the main stage once the team is complete; before that, the same key
					// asks RoleData to fill the team automatically.
					case 109: {
						if (RoleData.isComplete()) {
							startMainStage();
							break;
						}
						RoleData.autoFillTeam();
						break;
					}
					}
					// The preview follows the card under the cursor after every key, including
					// ones with no handler.
					roleRow = RoleData.roleTable[cursorCol + scrollOffset];
					roleStats.level = roleRow[1];
					roleStats.exp = roleRow[2];
					roleStats.load(RoleData.getStats(roleRow[0]));
					descScrollY = 0;
					descScrollTick = 0;
					break;
				}
				}
				return;
			}
			// Equipment mode. After any key the gem description is rebuilt at the end of this
			// case.
			case 1: {
				switch (itemPanelState) {
				case 1: {
					switch (keyCode) {
					case -7: {
						itemPanelState = 0;
						subMode = -1;
						panelState = 0;
						setSoftKeyState(1, 0);
						updateBackground(subMode);
						break;
					}
					case -6:
					case -5:
					// Opens the item list for the current slot. Only that slot's trial value is
					// set to -1, so the list's first entry, unequip, previews the role without the
					// item.
					case 103: {
						itemPanelState = 2;
						setSoftKeyState(1, 1);
						roleStats.equip[0] = roleStats.baseEquip[0];
						roleStats.equip[1] = roleStats.baseEquip[1];
						roleStats.equip[2] = roleStats.baseEquip[2];
						switch (slotColumn) {
						case 0: {
							roleStats.equip[0] = -1;
							break;
						}
						case 1: {
							roleStats.equip[1] = -1;
							break;
						}
						case 2: {
							roleStats.equip[2] = -1;
							break;
						}
						}
						selectedItemName = "";
						nameScrollTick = 0;
						nameScrollX = 0;
						break;
					}
					case -4:
					// Jumps to the next role marked 1 in the stage layout and loads its stats and
					// slots into the preview. slotColumn resets because each role starts on the
					// part slot.
					case 104: {
						cursorRow = this.nextOwnedIndex(true, cursorRow);
						slotColumn = 0;
						roleRow = RoleData.roleTable[cursorRow];
						roleStats.level = roleRow[1];
						roleStats.exp = roleRow[2];
						roleStats.load(RoleData.getStats(roleRow[0]));
						roleStats.baseEquip[0] = (byte) roleRow[3];
						roleStats.baseEquip[1] = (byte) roleRow[4];
						roleStats.baseEquip[2] = (byte) roleRow[5];
						roleStats.equip[0] = roleStats.baseEquip[0];
						roleStats.equip[1] = roleStats.baseEquip[1];
						roleStats.equip[2] = roleStats.baseEquip[2];
						break;
					}
					case -3:
					case 102: {
						cursorRow = this.nextOwnedIndex(false, cursorRow);
						slotColumn = 0;
						roleRow = RoleData.roleTable[cursorRow];
						roleStats.level = roleRow[1];
						roleStats.exp = roleRow[2];
						roleStats.load(RoleData.getStats(roleRow[0]));
						roleStats.baseEquip[0] = (byte) roleRow[3];
						roleStats.baseEquip[1] = (byte) roleRow[4];
						roleStats.baseEquip[2] = (byte) roleRow[5];
						roleStats.equip[0] = roleStats.baseEquip[0];
						roleStats.equip[1] = roleStats.baseEquip[1];
						roleStats.equip[2] = roleStats.baseEquip[2];
						break;
					}
					case -2:
					// slotColumn wraps inside 0..2, one entry per equipment slot.
					case 98: {
						++slotColumn;
						if (slotColumn > 2) {
							slotColumn = 0;
						}
						break;
					}
					case -1:
					case 116: {
						--slotColumn;
						if (slotColumn < 0) {
							slotColumn = 2;
						}
						break;
					}
					}
					break;
				}
				case 2: {
					switch (keyCode) {
					// Back returns to slot choice and clears the trial set, so the panel stops
					// comparing stats.
					case -7: {
						itemPanelState = 1;
						scrollOffset = 0;
						cursorCol = 0;
						roleStats.clearEquip();
						break;
					}
					case -6:
					case -5:
					case 103: {
						// Absolute entry 0 is the unequip choice: the item in the slot goes back
						// into the bag and the slot becomes -1. Any other entry picks bag entry
						// (index - 1).
						if (cursorCol + scrollOffset == 0) {
							switch (slotColumn) {
							case 0: {
								if (this.roleRow[3] != -1) {
									MyMid.instance.canvas.itemBag.addPart(this.roleRow[3], 1);
									this.roleRow[3] = -1;
								}
								break;
							}
							case 1: {
								if (this.roleRow[4] != -1) {
									MyMid.instance.canvas.itemBag.addTool(this.roleRow[4], 1);
									this.roleRow[4] = -1;
								}
								break;
							}
							case 2: {
								if (this.roleRow[5] != -1) {
									MyMid.instance.canvas.itemBag.addGem(this.roleRow[5], 1);
									this.roleRow[5] = -1;
								}
								break;
							}
							}
						} else {
							switch (slotColumn) {
							case 0: {
								// The id is read before removePart changes the bag. The item being
								// replaced goes back into the bag, and the new id is written into
								// the shared table row.
								final int partId = MyMid.instance.canvas.itemBag.getPart(cursorCol + scrollOffset - 1)[0];
								MyMid.instance.canvas.itemBag.removePart(cursorCol + scrollOffset - 1, 1);
								if (this.roleRow[3] != -1) {
									MyMid.instance.canvas.itemBag.addPart(this.roleRow[3], 1);
								}
								this.roleRow[3] = partId;
								break;
							}
							case 1: {
								final int toolId = MyMid.instance.canvas.itemBag.getTool(cursorCol + scrollOffset - 1)[0];
								MyMid.instance.canvas.itemBag.removeTool(cursorCol + scrollOffset - 1, 1);
								if (this.roleRow[4] != -1) {
									MyMid.instance.canvas.itemBag.addTool(this.roleRow[4], 1);
								}
								this.roleRow[4] = toolId;
								break;
							}
							case 2: {
								final int gemId = MyMid.instance.canvas.itemBag.getGem(cursorCol + scrollOffset - 1)[0];
								MyMid.instance.canvas.itemBag.removeGem(cursorCol + scrollOffset - 1, 1);
								if (this.roleRow[5] != -1) {
									MyMid.instance.canvas.itemBag.addGem(this.roleRow[5], 1);
								}
								this.roleRow[5] = gemId;
								break;
							}
							}
						}
						// The bytes are cast from the role table entry that was just changed, so
						// the role stats and the table stay in step.
						roleStats.baseEquip[0] = (byte) this.roleRow[3];
						roleStats.baseEquip[1] = (byte) this.roleRow[4];
						roleStats.baseEquip[2] = (byte) this.roleRow[5];
						itemPanelState = 1;
						scrollOffset = 0;
						cursorCol = 0;
						roleStats.clearEquip();
						break;
					}
					case -2:
					case 98: {
						// The list holds size + 1 entries: unequip plus each bag entry of the
						// slot's type. For example, with 7 parts, cursorCol stops at 4 and
						// scrollOffset at 3, which reaches entry 7, the last part.
						int size = 0;
						switch (slotColumn) {
						case 0: {
							size += MyMid.instance.canvas.itemBag.parts.size();
							break;
						}
						case 1: {
							size += MyMid.instance.canvas.itemBag.tools.size();
							break;
						}
						case 2: {
							size += MyMid.instance.canvas.itemBag.gems.size();
							break;
						}
						}
						if (cursorCol < 4) {
							if (cursorCol + scrollOffset - 1 < size - 1) {
								++cursorCol;
							}
						} else if (scrollOffset - 1 < size - 5) {
							++scrollOffset;
						}
						// A bag entry is highlighted: put it into its slot of the trial set, keep
						// the other two slots as they are, and show its name at the bottom.
						if (scrollOffset + cursorCol != 0) {
							int itemId = 0;
							switch (slotColumn) {
							case 0: {
								itemId = MyMid.instance.canvas.itemBag.getPart(cursorCol + scrollOffset - 1)[0];
								roleStats.equip[0] = (byte) itemId;
								roleStats.equip[1] = roleStats.baseEquip[1];
								roleStats.equip[2] = roleStats.baseEquip[2];
								this.selectedItemName = BagConfig.partLabels[itemId];
								break;
							}
							case 1: {
								itemId = MyMid.instance.canvas.itemBag.getTool(cursorCol + scrollOffset - 1)[0];
								roleStats.equip[1] = (byte) itemId;
								roleStats.equip[0] = roleStats.baseEquip[0];
								roleStats.equip[2] = roleStats.baseEquip[2];
								this.selectedItemName = BagConfig.toolLabels[itemId];
								break;
							}
							case 2: {
								itemId = MyMid.instance.canvas.itemBag.getGem(cursorCol + scrollOffset - 1)[0];
								roleStats.equip[2] = (byte) itemId;
								roleStats.equip[1] = roleStats.baseEquip[1];
								roleStats.equip[0] = roleStats.baseEquip[0];
								this.selectedItemName = BagConfig.gemLabels[itemId];
								break;
							}
							}
							nameScrollTick = 0;
							nameScrollX = 0;
						} else {
							// The unequip entry is highlighted: preview the slot empty, and clear
							// the bottom name.
							final int column = this.slotColumn;
							if (column != 0) {
								if (column != 1) {
									if (column == 2 && roleStats.equip[2] != -1) {
										roleStats.equip[2] = -1;
										roleStats.equip[1] = roleStats.baseEquip[1];
										roleStats.equip[0] = roleStats.baseEquip[0];
									}
								} else if (roleStats.equip[1] != -1) {
									roleStats.equip[1] = -1;
									roleStats.equip[0] = roleStats.baseEquip[0];
									roleStats.equip[2] = roleStats.baseEquip[2];
								}
							} else if (roleStats.equip[0] != -1) {
								roleStats.equip[0] = -1;
								roleStats.equip[1] = roleStats.baseEquip[1];
								roleStats.equip[2] = roleStats.baseEquip[2];
							}
							selectedItemName = "";
							nameScrollTick = 0;
							nameScrollX = 0;
						}
						break;
					}
					case -1:
					case 116: {
						// On column 1 the window scrolls back first, so entry 0 (unequip) returns
						// only once the list is scrolled to the top. For example, cursorCol 1 with
						// scrollOffset 2 becomes scrollOffset 1.
						if (cursorCol > 0) {
							if (cursorCol == 1) {
								if (scrollOffset > 0) {
									--scrollOffset;
								} else {
									--cursorCol;
								}
							} else {
								--cursorCol;
							}
						} else if (scrollOffset > 0) {
							--scrollOffset;
						}
						if (scrollOffset + cursorCol != 0) {
							int itemId = 0;
							switch (slotColumn) {
							case 0: {
								itemId = MyMid.instance.canvas.itemBag.getPart(cursorCol + scrollOffset - 1)[0];
								roleStats.equip[0] = (byte) itemId;
								roleStats.equip[1] = roleStats.baseEquip[1];
								roleStats.equip[2] = roleStats.baseEquip[2];
								this.selectedItemName = BagConfig.partLabels[itemId];
								break;
							}
							case 1: {
								itemId = MyMid.instance.canvas.itemBag.getTool(cursorCol + scrollOffset - 1)[0];
								roleStats.equip[1] = (byte) itemId;
								roleStats.equip[0] = roleStats.baseEquip[0];
								roleStats.equip[2] = roleStats.baseEquip[2];
								this.selectedItemName = BagConfig.toolLabels[itemId];
								break;
							}
							case 2: {
								itemId = MyMid.instance.canvas.itemBag.getGem(cursorCol + scrollOffset - 1)[0];
								roleStats.equip[2] = (byte) itemId;
								roleStats.equip[1] = roleStats.baseEquip[1];
								roleStats.equip[0] = roleStats.baseEquip[0];
								this.selectedItemName = BagConfig.gemLabels[itemId];
								break;
							}
							}
							nameScrollTick = 0;
							nameScrollX = 0;
						} else {
							final int column = this.slotColumn;
							if (column != 0) {
								if (column != 1) {
									if (column == 2 && roleStats.equip[2] != -1) {
										roleStats.equip[2] = -1;
										roleStats.equip[1] = roleStats.baseEquip[1];
										roleStats.equip[0] = roleStats.baseEquip[0];
									}
								} else if (roleStats.equip[1] != -1) {
									roleStats.equip[1] = -1;
									roleStats.equip[0] = roleStats.baseEquip[0];
									roleStats.equip[2] = roleStats.baseEquip[2];
								}
							} else if (roleStats.equip[0] != -1) {
								roleStats.equip[0] = -1;
								roleStats.equip[1] = roleStats.baseEquip[1];
								roleStats.equip[2] = roleStats.baseEquip[2];
							}
							selectedItemName = "";
							nameScrollTick = 0;
							nameScrollX = 0;
						}
						break;
					}
					}
					break;
				}
				}
				// Slot choice describes the gem the role really wears; the item list describes the
				// gem in the trial set.
				if (this.itemPanelState == 1) {
					if (this.roleRow[5] != -1) {
						this.descLines = GameUtil.wrapText(GameHelp.font, BagConfig.gemLabels[this.roleRow[5]], '&', 60);
					} else {
						this.descLines = null;
					}
					this.descScrollTick = 0;
					this.descScrollY = 0;
					return;
				}
				if (this.roleStats.equip[2] != -1) {
					this.descLines = GameUtil.wrapText(GameHelp.font, BagConfig.gemLabels[this.roleStats.equip[2]], '&', 60);
				} else {
					this.descLines = null;
				}
				this.descScrollTick = 0;
				this.descScrollY = 0;
				return;
			}
			// Bag browser. Confirm on the item list does nothing; this mode only shows what the
			// bag holds.
			case 2: {
				switch (shopState) {
				case 0: {
					switch (keyCode) {
					case -7: {
						subMode = -1;
						shopState = 0;
						setSoftKeyState(1, 0);
						updateBackground(subMode);
						return;
					}
					case -6:
					case -5:
					case 103: {
						// Only sets the soft keys here; no item action is bound to confirm in the
						// list.
						shopState = 1;
						setSoftKeyState(0, 1);
						return;
					}
					// Category rows 0..3 (goods, parts, tools, gems, as read by drawItemSlot) wrap
					// at both ends.
					case -2:
					case 98: {
						++cursorRow;
						if (cursorRow > 3) {
							cursorRow = 0;
						}
						return;
					}
					case -1:
					case 116: {
						--cursorRow;
						if (cursorRow < 0) {
							cursorRow = 3;
						}
						return;
					}
					}
					return;
				}
				case 1: {
					switch (keyCode) {
					case -7: {
						shopState = 0;
						cursorCol = 0;
						scrollOffset = 0;
						selectedIndex = 0;
						setSoftKeyState(1, 1);
						// Resets the category row offsets so the list slides in again when it is
						// shown.
						for (int j = 0; j < this.rowOffsetsShort.length; ++j) {
							this.rowOffsetsShort[j] = -25;
						}
						return;
					}
					case -6:
					case -5:
					case 103: {
						return;
					}
					case -2:
					case 98: {
						// Five rows show at once. For example, with 8 items cursorCol stops at 4
						// and scrollOffset at 3, which reaches item 7.
						int size = 0;
						switch (cursorRow) {
						case 0: {
							size = MyMid.instance.canvas.itemBag.goods.size();
							break;
						}
						case 1: {
							size = MyMid.instance.canvas.itemBag.parts.size();
							break;
						}
						case 2: {
							size = MyMid.instance.canvas.itemBag.tools.size();
							break;
						}
						case 3: {
							size = MyMid.instance.canvas.itemBag.gems.size();
							break;
						}
						}
						this.nameScrollX = 0;
						this.nameScrollTick = 0;
						if (cursorCol < 4) {
							if (cursorCol + scrollOffset < size - 1) {
								++cursorCol;
							}
							return;
						}
						if (scrollOffset < size - 5) {
							++scrollOffset;
						}
						return;
					}
					case -1:
					case 116: {
						if (cursorCol > 0) {
							--cursorCol;
						} else if (scrollOffset > 0) {
							--scrollOffset;
						}
						selectedIndex = cursorCol + scrollOffset;
						nameScrollX = 0;
						nameScrollTick = 0;
						return;
					}
					}
					return;
				}
				}
				return;
			}
			// Side battles: panelState 0 lists them, 1 shows the briefing, 2 picks the team.
			case 3: {
				switch (panelState) {
				case 0: {
					switch (keyCode) {
					case -7: {
						subMode = -1;
						panelState = 0;
						setSoftKeyState(1, 0);
						updateBackground(subMode);
						return;
					}
					case -6:
					case -5:
					case 103: {
						// Locked entries show a message instead of opening the briefing.
						if (unlockLevels[cursorRow] > RoleData.stage) {
							DialogUi.showMessage("未开启", false);
							return;
						}
						panelState = 1;
						setSoftKeyState(1, 1);
						textScrollTick = 0;
						winConditionScrollX = 0;
						loseConditionScrollX = 0;
						// Briefing lines are wrapped to the panel width less its margins (196 - 12
						// = 184 pixels).
						wrappedLines = GameUtil.wrapText(GameHelp.font, missionBriefings[cursorRow], '&', panelWidthSmall - 12);
						return;
					}
					case -2:
					// cursorRow wraps within 0..6, so seven side battles can be picked.
					case 98: {
						++cursorRow;
						if (cursorRow > 6) {
							cursorRow = 0;
						}
						return;
					}
					case -1:
					case 116: {
						--cursorRow;
						if (cursorRow < 0) {
							cursorRow = 6;
						}
						return;
					}
					}
					return;
				}
				case 1: {
					switch (keyCode) {
					case -7: {
						panelState = 0;
						setSoftKeyState(1, 1);
						// Back to the list: row offsets reset so the rows slide in again, and the
						// briefing scroll restarts next time.
						for (int l = 0; l < this.slotOffsets.length; ++l) {
							this.slotOffsets[l] = -25;
						}
						textScrollTick = 0;
						winConditionScrollX = 0;
						loseConditionScrollX = 0;
						return;
					}
					case -6:
					case -5:
					case 103: {
						panelState = 2;
						setSoftKeyState(1, 1);
						// The chosen side battle is stored globally. The battle setup reads it
						// through teamAry[11 + sideBattle] and mapId = sideBattle + 11.
						RoleData.sideBattle = cursorRow;
						roleRow = RoleData.roleTable[cursorCol + scrollOffset];
						roleStats.level = roleRow[1];
						roleStats.exp = roleRow[2];
						roleStats.load(RoleData.getStats(roleRow[0]));
						roleStats.baseEquip[0] = (byte) roleRow[3];
						roleStats.baseEquip[1] = (byte) roleRow[4];
						roleStats.baseEquip[2] = (byte) roleRow[5];
						RoleData.clearChosen();
						// Preselects the required roles for this side battle from teamAry entry 11
						// + sideBattle.
						for (int i = 0; i < ArmyConfig.teamAry[11 + RoleData.sideBattle].length; ++i) {
							RoleData.chosen[ArmyConfig.teamAry[11 + RoleData.sideBattle][i]] = 1;
						}
						return;
					}
					default: {
						return;
					}
					}
				}
				// Team picking for a side battle. It works like the main team panel, but the
				// required roles come from teamAry entry 11 + sideBattle, while the joined check
				// still uses RoleData.stage.
				case 2: {
					switch (keyCode) {
					case -7: {
						panelState = 1;
						RoleData.clearChosen();
						setSoftKeyState(1, 1);
						break;
					}
					case -6:
					case -5:
					case 103: {
						if (ArmyConfig.hasArmyType(11 + RoleData.sideBattle, cursorCol + scrollOffset)) {
							DialogUi.showMessage("必选人物", false);
							break;
						}
						if (RoleData.isNotJoined(RoleData.stage, cursorCol + scrollOffset)) {
							DialogUi.showMessage("角色未加入", false);
							break;
						}
						if (RoleData.chosen[cursorCol + scrollOffset] != 0) {
							RoleData.chosen[cursorCol + scrollOffset] = 0;
							break;
						}
						if (!RoleData.isComplete()) {
							RoleData.chosen[cursorCol + scrollOffset] = 1;
						}
						break;
					}
					case -4:
					case 104: {
						if (cursorCol < 2) {
							if (cursorCol + scrollOffset < RoleData.roleIds.length - 1) {
								++cursorCol;
							}
							break;
						}
						if (scrollOffset < RoleData.roleIds.length - 3) {
							++scrollOffset;
						}
						break;
					}
					case -3:
					case 102: {
						if (cursorCol > 0) {
							--cursorCol;
							break;
						}
						if (scrollOffset > 0) {
							--scrollOffset;
						}
						break;
					}
					// Starts the side battle once the team is complete; before that, the team is
					// filled automatically.
					case 109: {
						if (RoleData.isComplete()) {
							RoleData.buildActiveRoles();
							// Map ids 11 and up pick the side-battle stage for the loading
							// screen.
							RoleData.mapId = RoleData.sideBattle + 11;
							LoadingScreen.enter(2, RoleData.mapId);
							break;
						}
						RoleData.autoFillTeam();
						break;
					}
					}
					// Re-previews the card under the cursor after any key, as the main team panel
					// does.
					roleRow = RoleData.roleTable[cursorCol + scrollOffset];
					roleStats.level = roleRow[1];
					roleStats.exp = roleRow[2];
					roleStats.load(RoleData.getStats(roleRow[0]));
					roleStats.baseEquip[0] = (byte) roleRow[3];
					roleStats.baseEquip[1] = (byte) roleRow[4];
					roleStats.baseEquip[2] = (byte) roleRow[5];
					return;
				}
				}
				return;
			}
			// Trade. The steps run from category, to buy or sell, to the item list, the quantity
			// dialog and the confirm box; -7 steps back one level each time.
			case 4: {
				switch (tradeState) {
				case 0: {
					switch (keyCode) {
					case -7: {
						subMode = -1;
						tradeState = 0;
						setSoftKeyState(1, 0);
						updateBackground(subMode);
						return;
					}
					case -6:
					case -5:
					case 103: {
						tradeState = 1;
						setSoftKeyState(1, 1);
						return;
					}
					case -2:
					case 98: {
						++cursorRow;
						if (cursorRow > 3) {
							cursorRow = 0;
						}
						return;
					}
					case -1:
					case 116: {
						--cursorRow;
						if (cursorRow < 0) {
							cursorRow = 3;
						}
						return;
					}
					}
					return;
				}
				case 1: {
					switch (keyCode) {
					case -7: {
						tradeState = 0;
						buySellMode = 0;
						setSoftKeyState(1, 1);
						// Category offsets reset so those rows slide in again when the trade mode
						// returns to them.
						for (int i = 0; i < this.rowOffsetsShort.length; ++i) {
							this.rowOffsetsShort[i] = -25;
						}
						return;
					}
					case -6:
					case -5:
					case 103: {
						tradeState = 2;
						setSoftKeyState(1, 1);
						return;
					}
					case -2:
					case 98: {
						// buySellMode wraps between 0 (buy) and 1 (sell).
						++buySellMode;
						if (buySellMode > 1) {
							buySellMode = 0;
						}
						return;
					}
					case -1:
					case 116: {
						--buySellMode;
						if (buySellMode < 0) {
							buySellMode = 1;
						}
						return;
					}
					}
					return;
				}
				case 2: {
					switch (keyCode) {
					case -7: {
						tradeState = 1;
						cursorCol = 0;
						scrollOffset = 0;
						selectedIndex = 0;
						setSoftKeyState(1, 1);
						// buySellOffsets is reset so the buy/sell rows slide in again.
						for (int i = 0; i < this.buySellOffsets.length; ++i) {
							this.buySellOffsets[i] = -25;
						}
						return;
					}
					case -6:
					case -5:
					case 103: {
						// selling needs at least one item of the chosen type
						if (buySellMode == 1 && MyMid.instance.canvas.itemBag.countByType(cursorRow) == 0) {
							return;
						}
						// Opens the quantity dialog. maxQuantity and tradeItemId are cleared
						// first, so a missing bag entry leaves them at 0.
						tradeState = 3;
						maxQuantity = 0;
						tradeItemId = 0;
						// Starts as a zero pair; the null check below keeps the cleared values
						// when the bag returns no entry.
						int[] entry = new int[2];
						switch (buySellMode) {
						// When buying, tradeItemId holds the item id from the shop table. The cost
						// per item is worked out later in drawItemInfo and held in unitCost.
						case 0: {
							switch (cursorRow) {
							case 0: {
								tradeItemId = LookupTables.SHOP_GOOD_IDS[selectedIndex];
								break;
							}
							case 1: {
								tradeItemId = LookupTables.SHOP_PART_IDS[selectedIndex];
								break;
							}
							case 2: {
								tradeItemId = LookupTables.SHOP_TOOL_IDS[selectedIndex];
								break;
							}
							case 3: {
								tradeItemId = LookupTables.SHOP_GEM_IDS[selectedIndex];
								break;
							}
							}
							break;
						}
						case 1: {
							switch (cursorRow) {
							case 0: {
								// When selling, entry is {itemId, count}. The count caps the
								// quantity and the id goes into tradeItemId.
								entry = MyMid.instance.canvas.itemBag.getGood(selectedIndex);
								break;
							}
							case 1: {
								entry = MyMid.instance.canvas.itemBag.getPart(selectedIndex);
								break;
							}
							case 2: {
								entry = MyMid.instance.canvas.itemBag.getTool(selectedIndex);
								break;
							}
							case 3: {
								entry = MyMid.instance.canvas.itemBag.getGem(selectedIndex);
								break;
							}
							}
							if (entry != null) {
								maxQuantity = entry[1];
								tradeItemId = entry[0];
							}
							break;
						}
						}
						// Every dialog opens at quantity 1; update changes it while a hold flag is
						// set.
						quantity = 1;
						return;
					}
					case -2:
					// Buying pages through the shop table of the category, and selling through the
					// bag list. Either way, selectedIndex is the absolute position, used later at
					// confirm.
					case 98: {
						int size = 0;
						switch (buySellMode) {
						case 0: {
							switch (cursorRow) {
							case 0: {
								size = LookupTables.SHOP_GOOD_IDS.length;
								break;
							}
							case 1: {
								size = LookupTables.SHOP_PART_IDS.length;
								break;
							}
							case 2: {
								size = LookupTables.SHOP_TOOL_IDS.length;
								break;
							}
							case 3: {
								size = LookupTables.SHOP_GEM_IDS.length;
								break;
							}
							}
							if (cursorCol < 4) {
								if (cursorCol + scrollOffset < size - 1) {
									++cursorCol;
								}
							} else if (scrollOffset < size - 5) {
								++scrollOffset;
							}
							selectedIndex = cursorCol + scrollOffset;
							break;
						}
						case 1: {
							switch (cursorRow) {
							case 0: {
								size = MyMid.instance.canvas.itemBag.goods.size();
								break;
							}
							case 1: {
								size = MyMid.instance.canvas.itemBag.parts.size();
								break;
							}
							case 2: {
								size = MyMid.instance.canvas.itemBag.tools.size();
								break;
							}
							case 3: {
								size = MyMid.instance.canvas.itemBag.gems.size();
								break;
							}
							}
							if (cursorCol < 4) {
								if (cursorCol + scrollOffset < size - 1) {
									++cursorCol;
								}
							} else if (scrollOffset < size - 5) {
								++scrollOffset;
							}
							selectedIndex = cursorCol + scrollOffset;
							break;
						}
						}
						nameScrollX = 0;
						nameScrollTick = 0;
						return;
					}
					case -1:
					case 116: {
						switch (buySellMode) {
						case 0: {
							if (cursorCol > 0) {
								--cursorCol;
							} else if (scrollOffset > 0) {
								--scrollOffset;
							}
							selectedIndex = cursorCol + scrollOffset;
							break;
						}
						case 1: {
							if (cursorCol > 0) {
								--cursorCol;
							} else if (scrollOffset > 0) {
								--scrollOffset;
							}
							selectedIndex = cursorCol + scrollOffset;
							break;
						}
						}
						nameScrollX = 0;
						nameScrollTick = 0;
						return;
					}
					}
					return;
				}
				// Quantity dialog: confirm raises a text box worded for buying or selling.
				case 3: {
					switch (keyCode) {
					case -7: {
						tradeState = 2;
						quantity = 1;
						return;
					}
					case -6:
					case -5:
					case 103: {
						if (buySellMode == 0) {
							tradeState = 4;
							DialogUi.showTextBox("    是否购买    ");
							return;
						}
						tradeState = 4;
						DialogUi.showTextBox("    确定贩卖    ");
						return;
					}
					default: {
						return;
					}
					}
				}
				// Confirm box: back returns to the list, and confirm completes the trade and
				// returns to the list.
				case 4: {
					switch (keyCode) {
					case -7: {
						tradeState = 2;
						quantity = 1;
						DialogUi.closeTextBox();
						return;
					}
					case -6:
					case -5:
					case 103: {
						tradeState = 2;
						if (buySellMode == 0) {
							// Buying needs quantity * unitCost gold. For example, 3 at 150 needs
							// 450, and addGold(-450) takes it. Too little gold shows a message and
							// starts a 20-paint countdown that then leaves this screen.
							if (ItemBag.gold < quantity * unitCost) {
								DialogUi.showMessage("金钱不足", false);
								goldWarning = true;
								warningTimer = 20;
							} else {
								// addByType receives the item id held in tradeItemId.
								MyMid.instance.canvas.itemBag.addByType(cursorRow, tradeItemId, quantity);
								DialogUi.showMessage("购买成功", false);
								ItemBag.addGold(-quantity * unitCost);
							}
						} else {
							// The category's entry count is compared before and after removal; if
							// it changed, the cursor returns to the top of the list. The seller
							// then gets quantity * unitCost gold.
							final int countByType = MyMid.instance.canvas.itemBag.countByType(cursorRow);
							MyMid.instance.canvas.itemBag.removeByType(cursorRow, selectedIndex, quantity);
							if (countByType != MyMid.instance.canvas.itemBag.countByType(cursorRow)) {
								cursorCol = 0;
								scrollOffset = 0;
								selectedIndex = 0;
							}
							DialogUi.showMessage("贩卖成功", false);
							ItemBag.addGold(quantity * unitCost);
						}
						DialogUi.closeTextBox();
						return;
					}
					}
					return;
				}
				}
				return;
			}
			case 5: {
				this.handleSaveMenu(keyCode);
				return;
			}
			case 6: {
				switch (keyCode) {
				case -7: {
					subMode = -1;
					setSoftKeyState(1, 0);
					updateBackground(subMode);
					break;
				}
				case -6:
				case -5:
				case 103: {
					// The leave entry's confirm hands control to the loading screen in mode 1.
					LoadingScreen.enter(1, -1);
					return;
				}
				}
				break;
			}
			}
			break;
		}
		case 1: {
			// During a dialog, every key goes to the dialog runner; during a script, every key
			// goes to the interlude.
			this.dialogRunner.setBoxMode(keyCode);
			break;
		}
		case 2: {
			MyMid.instance.canvas.interlude.onKey(keyCode);
			break;
		}
		}
	}

	/**
	 * Releasing either hold key clears both flags and the tick count, so update stops changing the
	 * quantity.
	 */
	public final void onKeyReleased(final int keyCode) {
		switch (keyCode) {
		case -4:
		case 98: {
			this.holdDecrease = false;
			this.holdIncrease = false;
			this.holdTicks = 0;
			break;
		}
		case -3:
		case 102: {
			this.holdDecrease = false;
			this.holdIncrease = false;
			this.holdTicks = 0;
			break;
		}
		}
	}

	/**
	 * Save sub-mode. Step 0 picks save (row 0) or load (row 1); step 1 picks one of the two slots
	 * and acts on it.
	 */
	private void handleSaveMenu(final int keyCode) {
		switch (saveState) {
		case 0: {
			switch (keyCode) {
			case -7: {
				subMode = -1;
				saveState = 0;
				setSoftKeyState(1, 0);
				updateBackground(subMode);
				return;
			}
			case -6:
			case -5:
			case 103: {
				saveState = 1;
				return;
			}
			case -2:
			case 98: {
				++cursorRow;
				if (cursorRow > 1) {
					cursorRow = 0;
				}
				return;
			}
			case -1:
			case 116: {
				--cursorRow;
				if (cursorRow < 0) {
					cursorRow = 1;
				}
				return;
			}
			default: {
				return;
			}
			}
		}
		case 1: {
			switch (keyCode) {
			case -7: {
				// With the overwrite prompt open, back only closes the prompt and keeps the slot
				// picker.
				if (overwriteConfirm) {
					overwriteConfirm = false;
					return;
				}
				saveState = 0;
				for (int i = 0; i < this.buySellOffsets.length; ++i) {
					this.buySellOffsets[i] = -25;
				}
				return;
			}
			case -6:
			case -5:
			case 103: {
				switch (cursorRow) {
				case 0: {
					// A summary whose first value is -1 marks an empty slot, and saving there
					// needs no confirmation. The game is written first, then the slot summary is
					// refreshed, then all summaries are saved.
					if (GameStorage.slotSummaries[GameStorage.selectedSlot][0] == -1) {
						GameStorage.saveGame(GameStorage.selectedSlot);
						GameStorage.setSlotSummary(GameStorage.selectedSlot);
						GameStorage.saveSummaries();
						DialogUi.showMessage("保存成功", false);
						return;
					}
					// An occupied slot needs a second confirm. The first one only raises the
					// overwrite prompt drawn by paintScreen.
					if (!overwriteConfirm) {
						overwriteConfirm = true;
						return;
					}
					overwriteConfirm = false;
					GameStorage.saveGame(GameStorage.selectedSlot);
					GameStorage.setSlotSummary(GameStorage.selectedSlot);
					GameStorage.saveSummaries();
					DialogUi.showMessage("保存成功", false);
					return;
				}
				case 1: {
					// Loading is offered only for occupied slots. The loading screen is entered
					// before the saved game is read.
					if (GameStorage.slotSummaries[GameStorage.selectedSlot][0] != -1) {
						LoadingScreen.enter(5, 0);
						GameStorage.loadGame(GameStorage.selectedSlot);
					}
					return;
				}
				default: {
					return;
				}
				}
			}
			case -2:
			case 98: {
				// The shared slot index wraps between 0 and 1.
				++GameStorage.selectedSlot;
				if (GameStorage.selectedSlot > 1) {
					GameStorage.selectedSlot = 0;
				}
				return;
			}
			case -1:
			case 116: {
				--GameStorage.selectedSlot;
				if (GameStorage.selectedSlot < 0) {
					GameStorage.selectedSlot = 1;
				}
				return;
			}
			default: {
			}
			}
			break;
		}
		}
	}

	/**
	 * Finds the next (or previous) index whose entry in the stage layout is 1, wrapping around the
	 * ends. For example, with layout {1,0,0,1,0} and index 3 going forward, the first pass checks
	 * 4 and finds nothing; the next pass wraps to 0 and returns 0. At least one entry must be 1,
	 * or the loop does not end.
	 */
	private int nextOwnedIndex(final boolean forward, int index) {
		while (true) {
			if (forward) {
				if (index >= RoleData.layouts[RoleData.stage].length - 1) {
					index = 0;
				} else {
					++index;
				}
				for (int j = index; j < RoleData.layouts[RoleData.stage].length; ++j) {
					if (RoleData.layouts[RoleData.stage][j] == 1) {
						return j;
					}
				}
			} else {
				if (index == 0) {
					index = RoleData.layouts[RoleData.stage].length - 1;
				} else {
					--index;
				}
				for (int k = index; k >= 0; --k) {
					if (RoleData.layouts[RoleData.stage][k] == 1) {
						return k;
					}
				}
			}
		}
	}

	/**
	 * States 0 and 1 both park a key at -60, off-screen. update slides a key in only from state 1
	 * and pins it at 0 in state 2, so state 0 keeps the key hidden.
	 */
	private void setSoftKeyState(final int leftState, final int rightState) {
		this.softKeyStates[0] = leftState;
		this.softKeyStates[1] = rightState;
		switch (leftState) {
		case 0: {
			this.softKeyOffsets[0] = -60;
			break;
		}
		case 1: {
			this.softKeyOffsets[0] = -60;
			break;
		}
		case 2: {
			this.softKeyOffsets[0] = 0;
			break;
		}
		}
		switch (rightState) {
		case 0: {
			this.softKeyOffsets[1] = -60;
			break;
		}
		case 1: {
			this.softKeyOffsets[1] = -60;
			break;
		}
		case 2: {
			this.softKeyOffsets[1] = 0;
			break;
		}
		}
	}

	/**
	 * Switches control to the dialog runner: keys, update and paint all go to it while state is 1.
	 */
	public static void setStateDialog() {
		state = 1;
	}

	/**
	 * Returns control to the menu branches.
	 */
	public static void setStateIdle() {
		state = 0;
	}

	/**
	 * Draws the background, then the view for state and sub-mode, then overlays such as gold,
	 * names, prompts and soft keys. Painting also moves animations: slide offsets, scroll
	 * positions, sprite frames and the gold warning countdown all advance once per call.
	 */
	public final void paintScreen(final Graphics graphics, final int x, final int y) {
		graphics.drawImage(this.backgroundImage, 0, 0, 20);
		switch (state) {
		case 0: {
			// While a script runs in the menu state, only the background is drawn.
			if (ScriptPlayer.isStarted()) {
				return;
			}
			switch (this.subMode) {
			case -1: {
				DialogUi.paintVerticalArrows(graphics, 30, 123, 150);
				// The highlighted row moves 3 pixels right per paint up to 8; the others ease back
				// to 0 by 3 per paint. Starting from -25, the highlighted row passes -22 ... -1,
				// 2, 5 and stops at 8, and a row leaving 8 goes 5, 2, then is clamped to 0.
				for (int i = 0; i < 7; ++i) {
					if (i == this.menuIndex) {
						this.rowOffsets[i] += 3;
						if (this.rowOffsets[i] > 8) {
							this.rowOffsets[i] = 8;
						}
						graphics.drawImage(this.rowSelectImage, this.rowOffsets[i], 50 + i * 20, 20);
						graphics.drawImage(this.rowIconsSelected[i], this.rowOffsets[i] + 30, 50 + i * 20 + 6, 17);
					} else {
						if (this.rowOffsets[i] < 0) {
							this.rowOffsets[i] += 3;
							if (this.rowOffsets[i] > 0) {
								this.rowOffsets[i] = 0;
							}
						} else if (this.rowOffsets[i] > 0) {
							this.rowOffsets[i] -= 3;
							if (this.rowOffsets[i] < 0) {
								this.rowOffsets[i] = 0;
							}
						}
						graphics.drawImage(this.rowBgImage, this.rowOffsets[i], 50 + i * 20, 20);
						graphics.drawImage(this.rowIcons[i], this.rowOffsets[i] + 30, 50 + i * 20 + 6, 17);
					}
				}
				this.drawFrame(graphics);
				break;
			}
			case 0: {
				switch (this.panelState) {
				case 0: {
					DialogUi.paintFrame(graphics, 40, 0, this.panelWidth, this.panelHeight);
					this.drawTeamPanel(graphics, 0, 0);
					break;
				}
				}
				break;
			}
			case 1: {
				// Centres the smaller panel on the 320x240 screen, giving (62, 16).
				final int left = (320 - this.panelWidthSmall) / 2;
				final int top = (240 - this.panelHeightSmall) / 2;
				DialogUi.paintFrame(graphics, left, top, this.panelWidthSmall, this.panelHeightSmall);
				graphics.setColor(109, 66, 32);
				graphics.fillRect(left + 3, top + 22, this.panelWidthSmall - 6, 2);
				switch (this.itemPanelState) {
				case 0: {
					this.drawDetailPanel(graphics, left, top);
					break;
				}
				case 1: {
					this.drawDetailPanel(graphics, left, top);
					break;
				}
				case 2: {
					this.drawDetailPanel(graphics, left, top);
					// Five 15-pixel rows at (left + 60, top + 120), each covering entry j +
					// scrollOffset. Rows past the end of the bag list show an empty box.
					final int listX = left + 60;
					final int listY = top + 120;
					for (int j = 0; j < 5; ++j) {
						if (j == this.cursorCol) {
							graphics.setColor(12687433);
							graphics.fillRect(listX, listY + j * 15, 62, 15);
						} else {
							graphics.setColor(10054707);
							graphics.fillRect(listX, listY + j * 15, 62, 15);
						}
						graphics.setColor(7352343);
						graphics.drawRect(listX, listY + j * 15, 61, 14);
						switch (this.slotColumn) {
						case 0: {
							if (j + this.scrollOffset - 1 <= MyMid.instance.canvas.itemBag.parts.size() - 1) {
								if (j == 0) {
									graphics.drawImage(this.unequipIconImage, listX, listY + j * 15, 20);
								} else {
									final int[] part = MyMid.instance.canvas.itemBag.getPart(j + this.scrollOffset - 1);
									graphics.drawImage(SceneRenderer.partNames[part[0]], listX + 2, listY + j * 15 + 1, 20);
									GameUtil.drawNumber(graphics, DialogUi.blueDigits, part[1], listX + 62 - 2, listY + j * 15 + 3, false);
								}
							}
							break;
						}
						case 1: {
							if (j + this.scrollOffset - 1 <= MyMid.instance.canvas.itemBag.tools.size() - 1) {
								if (j == 0) {
									graphics.drawImage(this.unequipIconImage, listX, listY + j * 15, 20);
								} else {
									final int[] tool = MyMid.instance.canvas.itemBag.getTool(j + this.scrollOffset - 1);
									graphics.drawImage(SceneRenderer.toolNames[tool[0]], listX + 2, listY + j * 15 + 1, 20);
									GameUtil.drawNumber(graphics, DialogUi.blueDigits, tool[1], listX + 62 - 2, listY + j * 15 + 3, false);
								}
							}
							break;
						}
						case 2: {
							if (j + this.scrollOffset - 1 <= MyMid.instance.canvas.itemBag.gems.size() - 1) {
								if (j == 0) {
									graphics.drawImage(this.unequipIconImage, listX, listY + j * 15, 20);
								} else {
									final int[] gem = MyMid.instance.canvas.itemBag.getGem(j + this.scrollOffset - 1);
									graphics.drawImage(SceneRenderer.gemNames[gem[0]], listX + 2, listY + j * 15 + 1, 20);
									GameUtil.drawNumber(graphics, DialogUi.blueDigits, gem[1], listX + 62 - 2, listY + j * 15 + 3, false);
								}
							}
							break;
						}
						}
					}
					DialogUi.paintVerticalArrows(graphics, listX + 31, listY + 37, 75);
					break;
				}
				}
				break;
			}
			case 2: {
				switch (this.shopState) {
				case 0: {
					DialogUi.paintVerticalArrows(graphics, 30, 123, 90);
					for (int k = 0; k < 4; ++k) {
						if (k == this.cursorRow) {
							this.rowOffsetsShort[k] += 3;
							if (this.rowOffsetsShort[k] > 8) {
								this.rowOffsetsShort[k] = 8;
							}
							graphics.drawImage(this.rowSelectImage, this.rowOffsetsShort[k], 80 + k * 20, 20);
							graphics.drawImage(this.rowIconsAltSelected[k], this.rowOffsetsShort[k] + 30, 80 + k * 20 + 6, 17);
						} else {
							if (this.rowOffsetsShort[k] < 0) {
								this.rowOffsetsShort[k] += 3;
								if (this.rowOffsetsShort[k] > 0) {
									this.rowOffsetsShort[k] = 0;
								}
							} else if (this.rowOffsetsShort[k] > 0) {
								this.rowOffsetsShort[k] -= 3;
								if (this.rowOffsetsShort[k] < 0) {
									this.rowOffsetsShort[k] = 0;
								}
							}
							graphics.drawImage(this.rowBgImage, this.rowOffsetsShort[k], 80 + k * 20, 20);
							graphics.drawImage(this.rowIconsAlt[k], this.rowOffsetsShort[k] + 30, 80 + k * 20 + 6, 17);
						}
					}
					break;
				}
				case 1: {
					final int left = (320 - this.panelWidthSmall) / 2;
					final int top = (240 - this.panelHeightSmall) / 2;
					this.drawPanelFrame(graphics, left, top);
					switch (this.cursorRow) {
					case 0: {
						// The scroll bar takes the category's item count and the absolute cursor
						// index.
						DialogUi.paintScrollBar(graphics, left + this.panelWidthSmall - 14, top + 30, 148, MyMid.instance.canvas.itemBag.goods.size(), this.scrollOffset + this.cursorCol);
						graphics.drawImage(this.rowIconsAltSelected[0], 160, top + 6, 17);
						for (int row = 0; row < 5; ++row) {
							if (row + this.scrollOffset > MyMid.instance.canvas.itemBag.goods.size() - 1) {
								this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, 0, 0, false, false, false);
							} else {
								final int[] good = MyMid.instance.canvas.itemBag.getGood(row + this.scrollOffset);
								if (row == this.cursorCol) {
									this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, good[0], good[1], true, true, false);
								} else {
									this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, good[0], good[1], true, false, false);
								}
							}
						}
						// The selection box is centred on the highlighted row's 26-pixel icon box:
						// 10 + 13 across, and 30 + 13 down plus 30 per row.
						drawCursor(graphics, left + 10 + 13, top + 13 + 30 + this.cursorCol * 30);
						break;
					}
					case 1: {
						DialogUi.paintScrollBar(graphics, left + this.panelWidthSmall - 14, top + 30, 148, MyMid.instance.canvas.itemBag.parts.size(), this.scrollOffset + this.cursorCol);
						graphics.drawImage(this.rowIconsAltSelected[1], 160, top + 6, 17);
						for (int row = 0; row < 5; ++row) {
							if (row + this.scrollOffset > MyMid.instance.canvas.itemBag.parts.size() - 1) {
								this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, 0, 0, false, false, false);
							} else {
								final int[] part = MyMid.instance.canvas.itemBag.getPart(row + this.scrollOffset);
								if (row == this.cursorCol) {
									this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, part[0], part[1], true, true, false);
								} else {
									this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, part[0], part[1], true, false, false);
								}
							}
						}
						drawCursor(graphics, left + 10 + 13, top + 13 + 30 + this.cursorCol * 30);
						break;
					}
					case 2: {
						DialogUi.paintScrollBar(graphics, left + this.panelWidthSmall - 14, top + 30, 148, MyMid.instance.canvas.itemBag.tools.size(), this.scrollOffset + this.cursorCol);
						graphics.drawImage(this.rowIconsAltSelected[2], 160, top + 6, 17);
						for (int row = 0; row < 5; ++row) {
							if (row + this.scrollOffset > MyMid.instance.canvas.itemBag.tools.size() - 1) {
								this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, 0, 0, false, false, false);
							} else {
								final int[] tool = MyMid.instance.canvas.itemBag.getTool(row + this.scrollOffset);
								if (row == this.cursorCol) {
									this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, tool[0], tool[1], true, true, false);
								} else {
									this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, tool[0], tool[1], true, false, false);
								}
							}
						}
						drawCursor(graphics, left + 10 + 13, top + 13 + 30 + this.cursorCol * 30);
						break;
					}
					case 3: {
						DialogUi.paintScrollBar(graphics, left + this.panelWidthSmall - 14, top + 30, 148, MyMid.instance.canvas.itemBag.gems.size(), this.scrollOffset + this.cursorCol);
						graphics.drawImage(this.rowIconsAltSelected[3], 160, top + 6, 17);
						for (int row = 0; row < 5; ++row) {
							if (row + this.scrollOffset > MyMid.instance.canvas.itemBag.gems.size() - 1) {
								this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, 0, 0, false, false, false);
							} else {
								final int[] gem = MyMid.instance.canvas.itemBag.getGem(row + this.scrollOffset);
								if (row == this.cursorCol) {
									this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, gem[0], gem[1], true, true, false);
								} else {
									this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, gem[0], gem[1], true, false, false);
								}
							}
						}
						drawCursor(graphics, left + 10 + 13, top + 13 + 30 + this.cursorCol * 30);
						break;
					}
					}
					DialogUi.paintVerticalArrows(graphics, left + 10 + 5, top + 29 + 75, 150);
					break;
				}
				}
				if (this.shopState == 0) {
					this.drawFrame(graphics);
				}
				break;
			}
			case 3: {
				switch (this.panelState) {
				case 0: {
					DialogUi.paintVerticalArrows(graphics, 30, 123, 150);
					for (int row = 0; row < 7; ++row) {
						if (row == this.cursorRow) {
							this.slotOffsets[row] += 3;
							if (this.slotOffsets[row] > 8) {
								this.slotOffsets[row] = 8;
							}
							graphics.drawImage(this.rowSelectImage, this.slotOffsets[row], 50 + row * 20, 20);
							// Open side battles show their name image plus a check mark when
							// RoleData.flags for that index is set; locked ones show a lock image
							// instead.
							if (this.unlockLevels[row] <= RoleData.stage) {
								graphics.drawImage(this.sideBattleNameImages[row], this.slotOffsets[row] + 30, 50 + row * 20 + 6, 17);
								if (RoleData.flags[row]) {
									graphics.drawImage(this.checkImage, this.slotOffsets[row] + 30 + 30, 50 + row * 20 + 6, 17);
								}
							} else {
								graphics.drawImage(this.lockImages[0], this.slotOffsets[row] + 30, 50 + row * 20 + 6, 17);
							}
						} else {
							if (this.slotOffsets[row] < 0) {
								this.slotOffsets[row] += 3;
								if (this.slotOffsets[row] > 0) {
									this.slotOffsets[row] = 0;
								}
							} else if (this.slotOffsets[row] > 0) {
								this.slotOffsets[row] -= 3;
								if (this.slotOffsets[row] < 0) {
									this.slotOffsets[row] = 0;
								}
							}
							graphics.drawImage(this.rowBgImage, this.slotOffsets[row], 50 + row * 20, 20);
							if (this.unlockLevels[row] <= RoleData.stage) {
								graphics.drawImage(this.sideBattleNameImagesSelected[row], this.slotOffsets[row] + 30, 50 + row * 20 + 6, 17);
								if (RoleData.flags[row]) {
									graphics.drawImage(this.checkImage, this.slotOffsets[row] + 30 + 30, 50 + row * 20 + 6, 17);
								}
							} else {
								graphics.drawImage(this.lockImages[1], this.slotOffsets[row] + 30, 50 + row * 20 + 6, 17);
							}
						}
					}
					break;
				}
				case 1: {
					DialogUi.paintFrame(graphics, (320 - this.panelWidthSmall) / 2, (240 - this.panelHeightSmall) / 2, this.panelWidthSmall, this.panelHeightSmall);
					// Briefing rows are 18 pixels apart: title, difficulty, turn limit, then
					// taller boxes for the win and lose conditions, the reward and the briefing
					// text.
					final int left = (320 - this.panelWidthSmall) / 2;
					int top = (240 - this.panelHeightSmall) / 2;
					graphics.drawImage(this.rowIconsSelected[3], 160, top + 4, 17);
					top += 3;
					graphics.setColor(109, 66, 31);
					graphics.fillRect(left + 3, top + 16, this.panelWidthSmall - 6 - 1, 2);
					graphics.fillRect(left + 6, top + 20, 54, 16);
					graphics.fillRect(left + 6 + 56, top + 20, 74, 16);
					graphics.drawImage(this.sideBattleInfoLabels[0], left + 6 + 54 - 2, top + 20 + 1, 24);
					graphics.drawImage(this.sideBattleTitleImages[this.cursorRow], left + 6 + 56 + 37, top + 20 + 1, 17);
					graphics.fillRect(left + 6, top + 20 + 18, 54, 16);
					graphics.fillRect(left + 6 + 56, top + 20 + 18, 74, 16);
					graphics.drawImage(this.sideBattleInfoLabels[1], left + 6 + 54 - 2, top + 20 + 18 + 1, 24);
					// difficultyLevels holds a value 0..3 per side battle, used as an index into
					// the four difficulty images.
					graphics.drawImage(this.difficultyImages[this.difficultyLevels[this.cursorRow]], left + 6 + 56 + 37, top + 20 + 18, 17);
					graphics.fillRect(left + 6, top + 20 + 36, 54, 16);
					graphics.fillRect(left + 6 + 56, top + 20 + 36, 74, 16);
					graphics.drawImage(this.sideBattleInfoLabels[2], left + 6 + 54 - 2, top + 20 + 36 + 1, 24);
					GameUtil.drawScore(graphics, DialogUi.blueDigits, DialogUi.blueDigits[13], sideBattleTurnLimits[this.cursorRow], sideBattleTurnLimits[this.cursorRow], left + 6 + 56 + 37, top + 20 + 36 + 3);
					graphics.fillRect(left + 6, top + 20 + 54, 54, 16);
					graphics.fillRect(left + 6 + 56, top + 20 + 54, 122, 22);
					graphics.drawImage(this.sideBattleInfoLabels[3], left + 6 + 54 - 2, top + 20 + 54 + 1, 24);
					graphics.fillRect(left + 6, top + 20 + 54 + 24, 54, 16);
					graphics.fillRect(left + 6 + 56, top + 20 + 54 + 24, 122, 22);
					graphics.drawImage(this.sideBattleInfoLabels[4], left + 6 + 54 - 2, top + 20 + 54 + 24 + 1, 24);
					graphics.fillRect(left + 6, top + 20 + 54 + 48, 54, 16);
					graphics.fillRect(left + 6 + 56, top + 20 + 54 + 48, 26, 26);
					graphics.fillRect(left + 6 + 56 + 28, top + 20 + 54 + 48, 54, 16);
					graphics.drawImage(this.sideBattleInfoLabels[5], left + 6 + 54 - 2, top + 20 + 54 + 48 + 1, 24);
					// Reward kind 0 is gold; any other kind draws good 7 with its count.
					if (this.sideBattleRewards[this.cursorRow][0] == 0) {
						graphics.drawImage(SceneRenderer.goldIcon, left + 6 + 56 + 13, top + 20 + 54 + 48 + 13, 3);
						graphics.drawImage(SceneRenderer.goldName, left + 6 + 56 + 28 + 27, top + 20 + 54 + 48 + 1, 17);
						graphics.drawImage(DialogUi.blueDigits[10], left + 6 + 56 + 28 + 2, top + 20 + 54 + 48 + 18, 17);
						GameUtil.drawNumber(graphics, DialogUi.blueDigits, this.sideBattleRewards[this.cursorRow][1], left + 6 + 56 + 28 + 8, top + 20 + 54 + 48 + 16, true);
					} else {
						graphics.drawImage(SceneRenderer.goodIcons[7], left + 6 + 56 + 13, top + 20 + 54 + 48 + 13, 3);
						graphics.drawImage(SceneRenderer.goodNames[7], left + 6 + 56 + 28 + 27, top + 20 + 54 + 48 + 1, 17);
						graphics.drawImage(DialogUi.blueDigits[12], left + 6 + 56 + 28 + 2, top + 20 + 54 + 48 + 18, 17);
						GameUtil.drawNumber(graphics, DialogUi.blueDigits, this.sideBattleRewards[this.cursorRow][1], left + 6 + 56 + 28 + 8, top + 20 + 54 + 48 + 16, true);
					}
					graphics.fillRect(left + 6, top + 20 + 54 + 48 + 28, this.panelWidthSmall - 12, 50);
					graphics.setFont(GameHelp.font);
					graphics.setColor(-1);
					// Each text line is clipped to its own box so it can scroll sideways without
					// spilling out.
					graphics.setClip(left + 6 + 56, top + 20 + 54, 122, 22);
					graphics.drawString(this.winConditions[this.cursorRow], left + 6 + 56 + this.winConditionScrollX, top + 20 + 54, 20);
					graphics.setColor(-1);
					graphics.setClip(left + 6 + 56, top + 20 + 54 + 24, 122, 22);
					graphics.drawString(this.loseConditions[this.cursorRow], left + 6 + 56 + this.loseConditionScrollX, top + 20 + 54 + 24, 20);
					graphics.setColor(-1);
					graphics.setClip(left + 6, top + 20 + 54 + 48 + 28, this.panelWidthSmall - 12, 50);
					for (int line = 0; line < this.wrappedLines.length; ++line) {
						graphics.drawString(this.wrappedLines[line], left + 6, top + 20 + 54 + 48 + 28 + (GameHelp.fontHeight + 2) * line + this.wrappedScrollY, 20);
					}
					// After 30 paints, both condition lines move left 1 pixel per paint and
					// restart at 122 (the box width) once fully gone. For example, a 200-pixel
					// string runs from 0 to -201, then jumps to 122. The briefing moves up and
					// restarts at 50, the box height.
					if (this.textScrollTick > 30) {
						--this.winConditionScrollX;
						if (this.winConditionScrollX < -GameHelp.font.stringWidth(this.winConditions[this.cursorRow])) {
							this.winConditionScrollX = 122;
						}
						--this.loseConditionScrollX;
						if (this.loseConditionScrollX < -GameHelp.font.stringWidth(this.loseConditions[this.cursorRow])) {
							this.loseConditionScrollX = 122;
						}
						--this.wrappedScrollY;
						if (this.wrappedScrollY < -this.wrappedLines.length * (GameHelp.fontHeight + 2)) {
							this.wrappedScrollY = 50;
						}
						break;
					}
					++this.textScrollTick;
					break;
				}
				case 2: {
					DialogUi.paintFrame(graphics, 40, 0, this.panelWidth, this.panelHeight);
					this.drawTeamPanel(graphics, 0, 0);
					break;
				}
				}
				if (this.panelState == 0) {
					this.drawFrame(graphics);
				}
				break;
			}
			case 4: {
				tradePanel: {
					// The countdown set by a failed purchase runs here, once per paint. At zero it
					// hides the message, leaves for the main menu screen and skips drawing the
					// trade panel.
					if (this.goldWarning) {
						--this.warningTimer;
						if (this.warningTimer == 0) {
							this.goldWarning = false;
							DialogUi.hideMessage();
							MyMid.instance.showScreen((byte) 1);
							MyMid.instance.menu.setScreen(1, 1, 0);
							break tradePanel;
						}
					}
					switch (this.tradeState) {
					case 0: {
						DialogUi.paintVerticalArrows(graphics, 30, 123, 90);
						for (int row = 0; row < 4; ++row) {
							if (row == this.cursorRow) {
								this.rowOffsetsShort[row] += 3;
								if (this.rowOffsetsShort[row] > 8) {
									this.rowOffsetsShort[row] = 8;
								}
								graphics.drawImage(this.rowSelectImage, this.rowOffsetsShort[row], 80 + row * 20, 20);
								graphics.drawImage(this.rowIconsAltSelected[row], this.rowOffsetsShort[row] + 30, 80 + row * 20 + 6, 17);
							} else {
								if (this.rowOffsetsShort[row] < 0) {
									this.rowOffsetsShort[row] += 3;
									if (this.rowOffsetsShort[row] > 0) {
										this.rowOffsetsShort[row] = 0;
									}
								} else if (this.rowOffsetsShort[row] > 0) {
									this.rowOffsetsShort[row] -= 3;
									if (this.rowOffsetsShort[row] < 0) {
										this.rowOffsetsShort[row] = 0;
									}
								}
								graphics.drawImage(this.rowBgImage, this.rowOffsetsShort[row], 80 + row * 20, 20);
								graphics.drawImage(this.rowIconsAlt[row], this.rowOffsetsShort[row] + 30, 80 + row * 20 + 6, 17);
							}
						}
						break;
					}
					case 1: {
						DialogUi.paintVerticalArrows(graphics, 30, 123, 50);
						// Two rows, buy and sell, animated like the top menu rows.
						for (int row = 0; row < 2; ++row) {
							if (row == this.buySellMode) {
								this.buySellOffsets[row] += 3;
								if (this.buySellOffsets[row] > 8) {
									this.buySellOffsets[row] = 8;
								}
								graphics.drawImage(this.rowSelectImage, this.buySellOffsets[row], 100 + row * 20, 20);
								graphics.drawImage(this.buySellImages[row], this.buySellOffsets[row] + 30, 100 + row * 20 + 6, 17);
							} else {
								if (this.buySellOffsets[row] < 0) {
									this.buySellOffsets[row] += 3;
									if (this.buySellOffsets[row] > 0) {
										this.buySellOffsets[row] = 0;
									}
								} else if (this.buySellOffsets[row] > 0) {
									this.buySellOffsets[row] -= 3;
									if (this.buySellOffsets[row] < 0) {
										this.buySellOffsets[row] = 0;
									}
								}
								graphics.drawImage(this.rowBgImage, this.buySellOffsets[row], 100 + row * 20, 20);
								graphics.drawImage(this.buySellSelectedImages[row], this.buySellOffsets[row] + 30, 100 + row * 20 + 6, 17);
							}
						}
						break;
					}
					case 2: {
						this.drawBuySell(graphics);
						break;
					}
					// The quantity dialog is drawn over the item list. drawItemInfo also sets
					// unitCost, which the confirm step reads.
					case 3: {
						this.drawBuySell(graphics);
						this.drawDialogFrame(graphics, (320 - this.dialogWidth) / 2, (240 - this.dialogHeight) / 2);
						this.drawItemInfo(graphics, (320 - this.dialogWidth) / 2, (240 - this.dialogHeight) / 2);
						break;
					}
					case 4: {
						this.drawBuySell(graphics);
						this.drawDialogFrame(graphics, (320 - this.dialogWidth) / 2, (240 - this.dialogHeight) / 2);
						this.drawItemInfo(graphics, (320 - this.dialogWidth) / 2, (240 - this.dialogHeight) / 2);
						break;
					}
					}
				}
				// The decorative border only frames the category and buy-or-sell steps.
				if (this.tradeState == 0 || this.tradeState == 1) {
					this.drawFrame(graphics);
				}
				break;
			}
			case 5: {
				switch (this.saveState) {
				case 0: {
					DialogUi.paintVerticalArrows(graphics, 30, 123, 50);
					// Save and load rows share buySellOffsets, which handleSaveMenu resets when it
					// goes back.
					for (int row = 0; row < 2; ++row) {
						if (row == this.cursorRow) {
							this.buySellOffsets[row] += 3;
							if (this.buySellOffsets[row] > 8) {
								this.buySellOffsets[row] = 8;
							}
							graphics.drawImage(this.rowSelectImage, this.buySellOffsets[row], 100 + row * 20, 20);
							graphics.drawImage(this.saveButtonImages[row], this.buySellOffsets[row] + 30, 100 + row * 20 + 6, 17);
						} else {
							if (this.buySellOffsets[row] < 0) {
								this.buySellOffsets[row] += 3;
								if (this.buySellOffsets[row] > 0) {
									this.buySellOffsets[row] = 0;
								}
							} else if (this.buySellOffsets[row] > 0) {
								this.buySellOffsets[row] -= 3;
								if (this.buySellOffsets[row] < 0) {
									this.buySellOffsets[row] = 0;
								}
							}
							graphics.drawImage(this.rowBgImage, this.buySellOffsets[row], 100 + row * 20, 20);
							graphics.drawImage(this.saveButtonSelected[row], this.buySellOffsets[row] + 30, 100 + row * 20 + 6, 17);
						}
					}
					break;
				}
				case 1: {
					this.drawDialogFrame(graphics, (320 - this.dialogWidth) / 2, (240 - this.dialogHeight) / 2);
					final int left = (320 - this.dialogWidth) / 2;
					final int top = (240 - this.dialogHeight) / 2;
					// The dialog title shows whether the slot picker will save or load.
					if (this.cursorRow == 0) {
						graphics.drawImage(this.saveButtonImages[0], 160, top + 4, 17);
					} else {
						graphics.drawImage(this.saveButtonImages[1], 160, top + 4, 17);
					}
					final int slotX = left + 10;
					final int slotY = top + 16;
					// Slot 0 sits at slotY and slot 1 at slotY + 140 / 2 - 10 = slotY + 60. An
					// empty slot (first summary value -1) is drawn with null.
					graphics.drawImage(DialogUi.saveIcons[0], slotX, slotY, 20);
					if (GameStorage.slotSummaries[0][0] == -1) {
						DialogUi.paintSaveSlot(graphics, slotX, slotY + 16, null);
					} else {
						DialogUi.paintSaveSlot(graphics, slotX, slotY + 16, GameStorage.slotSummaries[0]);
					}
					graphics.drawImage(DialogUi.saveIcons[1], slotX, slotY + this.dialogHeight / 2 - 10, 20);
					if (GameStorage.slotSummaries[1][0] == -1) {
						DialogUi.paintSaveSlot(graphics, slotX, slotY + 16 + this.dialogHeight / 2 - 10, null);
					} else {
						DialogUi.paintSaveSlot(graphics, slotX, slotY + 16 + this.dialogHeight / 2 - 10, GameStorage.slotSummaries[1]);
					}
					// The highlight rectangle is drawn around whichever slot
					// GameStorage.selectedSlot points to.
					if (GameStorage.selectedSlot == 0) {
						graphics.setColor(1044480);
						graphics.drawRect(slotX - 5, slotY, 150, 60);
						break;
					}
					graphics.setColor(1044480);
					graphics.drawRect(slotX - 5, slotY + 60, 150, 60);
					break;
				}
				}
				this.drawFrame(graphics);
				break;
			}
			case 6: {
				this.drawDialogFrame(graphics, (320 - this.dialogWidth) / 2, (240 - this.dialogHeight) / 2);
				graphics.drawImage(this.backImage, 160, 120, 17);
				this.drawFrame(graphics);
				break;
			}
			}
			break;
		}
		case 1: {
			this.dialogRunner.paint(graphics);
			break;
		}
		case 2: {
			ScreenFx.drawTransition(graphics);
			MyMid.instance.canvas.interlude.paint(graphics, 0, 0);
			break;
		}
		}
		// While a script runs, no overlays are drawn on top of it.
		if (ScriptPlayer.isStarted()) {
			return;
		}
		// Gold is shown on the top menu and from the trade item list onward; the number is padded
		// to 6 digits.
		if ((this.subMode == 4 && this.tradeState > 1) || this.subMode == -1) {
			graphics.drawImage(DialogUi.moneyIcon, 131, 224, 20);
			GameUtil.drawPaddedNumber(graphics, DialogUi.blueDigits, ItemBag.gold, 6, 168, 225);
		}
		if (this.subMode == 1 && this.itemPanelState == 2) {
			graphics.setColor(-1);
			graphics.setFont(GameHelp.font);
			// The item name strip at the bottom: names wider than 200 pixels wait 20 paints, then
			// scroll left and restart at 260 once fully gone. Narrower names stay centred.
			graphics.setClip(60, 240 - (GameHelp.fontHeight + 3), 200, GameHelp.fontHeight + 6);
			if (GameHelp.font.stringWidth(this.selectedItemName) > 200) {
				graphics.drawString(this.selectedItemName, 60 + this.nameScrollX, 237, 36);
				if (this.nameScrollTick < 20) {
					++this.nameScrollTick;
				} else {
					--this.nameScrollX;
					if (this.nameScrollX < -GameHelp.font.stringWidth(this.selectedItemName)) {
						this.nameScrollX = 260;
					}
				}
			} else {
				graphics.drawString(this.selectedItemName, 160, 237, 33);
			}
		}
		// Clears the clip so the overlays below are drawn in full.
		graphics.setClip(0, 0, 320, 240);
		if (this.subMode == -1) {
			if (this.smsImage == null) {
				this.smsImage = ImageLoader.createImage("/sms/rk.png");
			}
			graphics.drawImage(this.smsImage, 320, 240, 40);
		}
		// In the team panels, the start image blinks once the team is complete; until then the
		// auto-fill image blinks.
		if (this.subMode == 0 || (this.subMode == 3 && this.panelState == 2)) {
			if (RoleData.isComplete()) {
				// Blinks the start or auto prompt: it shows for 5 of every 10 counts of
				// GameHelp.frameCounter.
				if (GameHelp.frameCounter % 10 < 5) {
					graphics.drawImage(this.playButtonImage, 160, 240, 33);
				}
			} else if (GameHelp.frameCounter % 10 < 5) {
				graphics.drawImage(this.autoButtonImage, 160, 240, 33);
			}
		}
		// The soft keys take the slide offsets from setSoftKeyState. The right key uses the opposite
		// sign because it comes in from the other edge.
		DialogUi.paintLeftKey(graphics, 0 + this.softKeyOffsets[0]);
		DialogUi.paintRightKey(graphics, 0 - this.softKeyOffsets[1]);
		// The two confirmation prompts cover the bottom of the screen, with both soft keys drawn
		// fully on-screen.
		if (this.confirmEnterBattle) {
			DialogUi.paintFrame(graphics, 0, 160, 320, 80);
			graphics.setColor(-1);
			graphics.setFont(GameHelp.font);
			graphics.drawString("是否进入主战役", 160, 180, 17);
			DialogUi.paintLeftKey(graphics, 0);
			DialogUi.paintRightKey(graphics, 0);
		}
		if (this.overwriteConfirm) {
			DialogUi.paintFrame(graphics, 0, 160, 320, 80);
			graphics.setColor(-1);
			graphics.setFont(GameHelp.font);
			graphics.drawString("是否覆盖当前存档", 160, 180, 17);
			DialogUi.paintLeftKey(graphics, 0);
			DialogUi.paintRightKey(graphics, 0);
		}
	}

	/**
	 * Tiles the left and right edges 25 times at 10-pixel steps (250 pixels, more than the
	 * 240-pixel height), then draws the four corners on top. Anchor 24 is TOP|RIGHT, 36
	 * BOTTOM|LEFT and 40 BOTTOM|RIGHT.
	 */
	private void drawFrame(final Graphics graphics) {
		graphics.setClip(0, 0, 320, 240);
		for (int i = 0; i < 25; ++i) {
			graphics.drawImage(this.borderImages[2], 0, 0 + i * 10, 20);
			graphics.drawImage(this.borderImages[5], 320, 0 + i * 10, 24);
		}
		graphics.setClip(0, 0, 320, 240);
		graphics.drawImage(this.borderImages[0], 0, 0, 20);
		graphics.drawImage(this.borderImages[1], 0, 240, 36);
		graphics.drawImage(this.borderImages[3], 320, 0, 24);
		graphics.drawImage(this.borderImages[4], 320, 240, 40);
	}

	/**
	 * Draws three role cards at x 110, 160 and 210 for roles scrollOffset to scrollOffset + 2,
	 * then the detail card for the role under the cursor and two counters: free layout cells
	 * (cells minus chosen) and chosen against required.
	 */
	private void drawTeamPanel(final Graphics graphics, final int x, final int y) {
		final int cardTop = 60;
		final int cardLeft = 25 + 85;
		for (int i = 0; i < 3; ++i) {
			if (i == this.cursorCol) {
				graphics.drawImage(this.selectedCardImage, cardLeft + i * 50, cardTop, 17);
			} else {
				graphics.drawImage(this.unselectedCardImage, cardLeft + i * 50, cardTop, 17);
			}
			final int roleId = RoleData.roleIds[i + this.scrollOffset];
			if (RoleData.isNotJoined(RoleData.stage, i + this.scrollOffset)) {
				graphics.drawImage(this.emptyCardImage, cardLeft + i * 50, cardTop + 10, 33);
			} else {
				// NPC images and sprites are cached in the shared NpcManager arrays, keyed by the
				// role's animation id, and load on first draw.
				if (NpcManager.images[NpcActor.animIds[roleId]] == null) {
					NpcManager.images[NpcActor.animIds[roleId]] = ImageLoader.createImage("/npc/n_" + NpcActor.animIds[roleId] + ".png");
				}
				if (NpcManager.npcSprites[NpcActor.animIds[roleId]] == null) {
					NpcManager.npcSprites[NpcActor.animIds[roleId]] = new Sprite("/npc/n_" + NpcActor.animIds[roleId] + ".sprite", NpcManager.images[NpcActor.animIds[roleId]]);
				}
				if (NpcManager.npcSprites[NpcActor.animIds[roleId]].getFrame() != 1) {
					NpcManager.npcSprites[NpcActor.animIds[roleId]].setFrame(1);
				}
				// Each role's own counter picks the pose. Chosen roles freeze and show the ready
				// mark; unchosen ones advance one step per paint, wrapping after the sprite's last
				// frame.
				NpcManager.npcSprites[NpcActor.animIds[roleId]].setState(this.npcAnimFrames[roleId]);
				NpcManager.npcSprites[NpcActor.animIds[roleId]].paint(graphics, cardLeft + i * 50, cardTop + 3);
				if (RoleData.chosen[i + this.scrollOffset] != 0) {
					graphics.drawImage(this.readyCardImage, cardLeft + i * 50, cardTop + 15, 17);
				} else {
					++this.npcAnimFrames[roleId];
					if (this.npcAnimFrames[roleId] > NpcManager.npcSprites[NpcActor.animIds[roleId]].getFrameCount() - 1) {
						this.npcAnimFrames[roleId] = 0;
					}
				}
			}
		}
		this.drawTeamCard(graphics, RoleData.roleIds[this.cursorCol + this.scrollOffset], 44, 86);
		final int barY = 180;
		final int barX = 50 + 10;
		graphics.drawImage(this.freeCellsLabel, barX, barY, 20);
		GameUtil.drawScore(graphics, DialogUi.blueDigits, DialogUi.blueDigits[13], RoleData.countLayoutCells() - RoleData.countChosen(), RoleData.countLayoutCells(), barX + 65, barY + 2);
		final int secondX = barX + this.panelWidth / 2;
		graphics.drawImage(this.chosenCountLabel, secondX, barY, 20);
		GameUtil.drawScore(graphics, DialogUi.blueDigits, DialogUi.blueDigits[13], RoleData.countChosen(), RoleData.getRequiredCount(), secondX + 65, barY + 2);
	}

	/**
	 * Draws the detail card. The equipment ids and level come from roleRow, so roleRow must point
	 * at the same role as roleIndex; the key handlers keep that true after each key. For roles not
	 * yet joined, labels, bars and empty slots are drawn, but items, head, name and numbers are
	 * not.
	 */
	private void drawTeamCard(final Graphics graphics, final int roleIndex, int x, int y) {
		final boolean notJoined = RoleData.isNotJoined(RoleData.stage, roleIndex);
		y -= 8;
		// Three 26-pixel item boxes stacked 28 pixels apart at x + 200, one each for part, tool
		// and gem. An id below 0 draws the empty-slot image.
		for (int i = 0; i < 3; ++i) {
			graphics.setColor(7160352);
			graphics.fillRect(x + 200, y + i * 28 + 20, 26, 26);
			switch (i) {
			case 0: {
				final int partId = this.roleRow[3];
				if (partId < 0) {
					graphics.drawImage(SceneRenderer.emptySlotImage, x + 200 + 13, y + i * 28 + 20 + 13, 3);
				} else if (!notJoined) {
					graphics.drawImage(SceneRenderer.partIcons[partId], x + 200 + 13, y + i * 28 + 20 + 13, 3);
				}
				break;
			}
			case 1: {
				final int toolId = this.roleRow[4];
				if (toolId < 0) {
					graphics.drawImage(SceneRenderer.emptySlotImage, x + 200 + 13, y + i * 28 + 20 + 13, 3);
				} else if (!notJoined) {
					graphics.drawImage(SceneRenderer.toolIcons[toolId], x + 200 + 13, y + i * 28 + 20 + 13, 3);
				}
				break;
			}
			case 2: {
				final int gemId = this.roleRow[5];
				if (gemId < 0) {
					graphics.drawImage(SceneRenderer.emptySlotImage, x + 200 + 13, y + i * 28 + 20 + 13, 3);
				} else if (!notJoined) {
					graphics.drawImage(SceneRenderer.gemIcons[gemId], x + 200 + 13, y + i * 28 + 20 + 13, 3);
				}
				break;
			}
			}
		}
		if (!notJoined) {
			if (this.headImages[roleIndex] == null) {
				this.headImages[roleIndex] = ImageLoader.createImage("/restmenu/head_s_" + roleIndex + ".png");
			}
			graphics.drawImage(this.headImages[roleIndex], x + 6 + 2, y + 20, 20);
		}
		// From here x and y point at the first stat row, to the right of the head.
		x += 48;
		y += 20;
		graphics.setColor(7160352);
		graphics.fillRect(x, y, 30, 15);
		graphics.fillRect(x + 30, y, 108, 15);
		graphics.drawImage(this.frameLabelImages[0], x + 2, y + 1, 20);
		if (!notJoined) {
			graphics.drawImage(this.roleNameImages[roleIndex], x + 30 + 54, y + 1, 17);
		}
		graphics.fillRect(x, y + 16, 30, 15);
		graphics.fillRect(x + 30, y + 16, 108, 15);
		graphics.drawImage(this.frameLabelImages[1], x + 2, y + 16 + 1, 20);
		graphics.drawImage(SceneRenderer.barImages[2], x + 30 + 3, y + 16 + 6, 20);
		if (!notJoined) {
			GameUtil.drawScore(graphics, DialogUi.blueDigits, DialogUi.blueDigits[13], this.roleStats.exp, this.roleStats.expToNext, x + 30 + 54, y + 16 + 2);
		}
		graphics.fillRect(x, y + 32, 30, 15);
		graphics.fillRect(x + 30, y + 32, 108, 15);
		graphics.drawImage(this.frameLabelImages[2], x + 2, y + 32 + 1, 20);
		graphics.drawImage(SceneRenderer.barImages[0], x + 30 + 3, y + 32 + 6, 20);
		if (!notJoined) {
			GameUtil.drawScore(graphics, DialogUi.blueDigits, DialogUi.blueDigits[13], this.roleStats.getHpMax(), this.roleStats.getHpMax(), x + 30 + 54, y + 32 + 2);
		}
		graphics.fillRect(x - 41, y + 48, 39, 15);
		graphics.drawImage(this.frameLabelImages[4], x - 41 + 1, y + 48 + 1, 20);
		if (!notJoined) {
			GameUtil.drawNumber(graphics, DialogUi.blueDigits, this.roleRow[1], x - 41 + 26, y + 48 + 3, true);
		}
		graphics.fillRect(x, y + 48, 30, 15);
		graphics.fillRect(x + 30, y + 48, 108, 15);
		graphics.drawImage(this.frameLabelImages[3], x + 2, y + 48 + 1, 20);
		graphics.drawImage(SceneRenderer.barImages[1], x + 30 + 3, y + 48 + 6, 20);
		if (!notJoined) {
			GameUtil.drawScore(graphics, DialogUi.blueDigits, DialogUi.blueDigits[13], this.roleStats.getMpMax(), this.roleStats.getMpMax(), x + 30 + 54, y + 48 + 2);
		}
		// Moves to the row of three small stats below the bars.
		x -= 41;
		y += 64;
		graphics.fillRect(x, y, 28, 15);
		graphics.fillRect(x + 30, y, 32, 15);
		graphics.drawImage(this.frameLabelImages[5], x + 1, y + 1, 20);
		if (!notJoined) {
			GameUtil.drawNumber(graphics, DialogUi.blueDigits, this.roleStats.getFinalHit(), x + 30 + 1, y + 3, true);
		}
		graphics.fillRect(x + 63, y, 28, 15);
		graphics.fillRect(x + 63 + 30, y, 26, 15);
		graphics.drawImage(this.frameLabelImages[6], x + 63 + 1, y + 1, 20);
		if (!notJoined) {
			GameUtil.drawSignedNumber(graphics, DialogUi.blueDigits, DialogUi.blueDigits[14], this.roleStats.getFinalDodge(), x + 63 + 30 + 2, y + 3, -1, false);
		}
		graphics.fillRect(x + 63 + 58, y, 28, 15);
		graphics.fillRect(x + 63 + 58 + 30, y, 26, 15);
		graphics.drawImage(this.frameLabelImages[7], x + 63 + 58 + 1, y + 1, 20);
		if (!notJoined) {
			GameUtil.drawSignedNumber(graphics, DialogUi.blueDigits, DialogUi.blueDigits[14], this.roleStats.getFinalCounter(), x + 63 + 58 + 30 + 2, y + 3, -1, false);
		}
	}

	private void drawPanelFrame(final Graphics graphics, final int x, final int y) {
		DialogUi.paintFrame(graphics, x, y, this.panelWidthSmall, this.panelHeightSmall);
		graphics.setColor(109, 66, 32);
		graphics.fillRect(x + 3, y + 22, this.panelWidthSmall - 6, 2);
		graphics.fillRect(x + 3, y + this.panelHeightSmall - 30, this.panelWidthSmall - 6, 2);
	}

	private void drawDialogFrame(final Graphics graphics, final int x, final int y) {
		DialogUi.paintFrame(graphics, x, y, this.dialogWidth, this.dialogHeight);
	}

	/**
	 * Draws the equipment panel for role cursorRow. While an item is being picked (step 2), each
	 * stat shows the trial value: green with an up arrow when it beats the real value, red with a
	 * down arrow when it is worse, blue when equal. For example, a max HP of 120 previewed at 135
	 * is drawn as a green 135 with an up arrow.
	 */
	private void drawDetailPanel(final Graphics graphics, int x, int y) {
		graphics.drawImage(this.rowIconsSelected[1], x + this.panelWidthSmall / 2, y + 5, 17);
		if (this.headImages[this.cursorRow] == null) {
			this.headImages[this.cursorRow] = ImageLoader.createImage("/restmenu/head_s_" + this.cursorRow + ".png");
		}
		graphics.drawImage(this.headImages[this.cursorRow], x + 6, y + 20, 20);
		x += 47;
		y += 20;
		graphics.setColor(7160352);
		graphics.fillRect(x, y, 30, 15);
		graphics.fillRect(x + 32, y, 108, 15);
		graphics.drawImage(this.frameLabelImages[0], x + 2, y + 1, 20);
		graphics.drawImage(this.roleNameImages[this.cursorRow], x + 32 + 54, y + 1, 17);
		DialogUi.paintHorizontalArrows(graphics, x + 32 + 54, y + 8, 96);
		graphics.fillRect(x, y + 16, 30, 15);
		graphics.fillRect(x + 32, y + 16, 108, 15);
		graphics.drawImage(this.frameLabelImages[1], x + 2, y + 16 + 1, 20);
		graphics.drawImage(SceneRenderer.barImages[2], x + 32 + 3, y + 16 + 6, 20);
		GameUtil.drawScore(graphics, DialogUi.blueDigits, DialogUi.blueDigits[13], this.roleStats.exp, this.roleStats.expToNext, x + 32 + 54, y + 16 + 2);
		graphics.fillRect(x, y + 32, 30, 15);
		graphics.fillRect(x + 32, y + 32, 108, 15);
		graphics.drawImage(this.frameLabelImages[2], x + 2, y + 32 + 1, 20);
		graphics.drawImage(SceneRenderer.barImages[0], x + 32 + 3, y + 32 + 6, 20);
		if (this.itemPanelState == 2) {
			if (this.roleStats.getEquippedHpMax() > this.roleStats.getHpMax()) {
				GameUtil.drawScore(graphics, DialogUi.greenDigits, DialogUi.blueDigits[13], this.roleStats.getEquippedHpMax(), this.roleStats.getEquippedHpMax(), x + 32 + 54, y + 32 + 2);
				graphics.drawImage(this.arrowImages[0], x + 32 + 108 - 5, y + 32, 20);
			} else if (this.roleStats.getEquippedHpMax() < this.roleStats.getHpMax()) {
				GameUtil.drawScore(graphics, DialogUi.redDigits, DialogUi.blueDigits[13], this.roleStats.getEquippedHpMax(), this.roleStats.getEquippedHpMax(), x + 32 + 54, y + 32 + 2);
				graphics.drawImage(this.arrowImages[1], x + 32 + 108 - 5, y + 32, 20);
			} else {
				GameUtil.drawScore(graphics, DialogUi.blueDigits, DialogUi.blueDigits[13], this.roleStats.getEquippedHpMax(), this.roleStats.getEquippedHpMax(), x + 32 + 54, y + 32 + 2);
			}
		} else {
			GameUtil.drawScore(graphics, DialogUi.blueDigits, DialogUi.blueDigits[13], this.roleStats.getHpMax(), this.roleStats.getHpMax(), x + 32 + 54, y + 32 + 2);
		}
		graphics.fillRect(x - 41, y + 48, 39, 15);
		graphics.drawImage(this.frameLabelImages[4], x - 41 + 1, y + 48 + 1, 20);
		GameUtil.drawNumber(graphics, DialogUi.blueDigits, this.roleStats.level, x - 41 + 26, y + 48 + 3, true);
		graphics.fillRect(x, y + 48, 30, 15);
		graphics.fillRect(x + 32, y + 48, 108, 15);
		graphics.drawImage(this.frameLabelImages[3], x + 2, y + 48 + 1, 20);
		graphics.drawImage(SceneRenderer.barImages[1], x + 32 + 3, y + 48 + 6, 20);
		if (this.itemPanelState == 2) {
			if (this.roleStats.getEquippedMpMax() > this.roleStats.getMpMax()) {
				GameUtil.drawScore(graphics, DialogUi.greenDigits, DialogUi.blueDigits[13], this.roleStats.getEquippedMpMax(), this.roleStats.getEquippedMpMax(), x + 32 + 54, y + 48 + 2);
				graphics.drawImage(this.arrowImages[0], x + 32 + 108 - 5, y + 48, 20);
			} else if (this.roleStats.getEquippedMpMax() < this.roleStats.getMpMax()) {
				GameUtil.drawScore(graphics, DialogUi.redDigits, DialogUi.blueDigits[13], this.roleStats.getEquippedMpMax(), this.roleStats.getEquippedMpMax(), x + 32 + 54, y + 48 + 2);
				graphics.drawImage(this.arrowImages[1], x + 32 + 108 - 5, y + 48, 20);
			} else {
				GameUtil.drawScore(graphics, DialogUi.blueDigits, DialogUi.blueDigits[13], this.roleStats.getEquippedMpMax(), this.roleStats.getEquippedMpMax(), x + 32 + 54, y + 48 + 2);
			}
		} else {
			GameUtil.drawScore(graphics, DialogUi.blueDigits, DialogUi.blueDigits[13], this.roleStats.getMpMax(), this.roleStats.getMpMax(), x + 32 + 54, y + 48 + 2);
		}
		x -= 41;
		y += 64;
		graphics.fillRect(x, y, 28, 15);
		graphics.fillRect(x + 30, y, 32, 15);
		graphics.drawImage(this.frameLabelImages[5], x + 1, y + 1, 20);
		graphics.fillRect(x + 65, y, 28, 15);
		graphics.fillRect(x + 65 + 30, y, 26, 15);
		graphics.drawImage(this.frameLabelImages[6], x + 65 + 1, y + 1, 20);
		graphics.fillRect(x + 65 + 60, y, 28, 15);
		graphics.fillRect(x + 65 + 60 + 30, y, 26, 15);
		graphics.drawImage(this.frameLabelImages[7], x + 65 + 60 + 1, y + 1, 20);
		if (this.itemPanelState == 2) {
			if (this.roleStats.getFinalHitCurrent() > this.roleStats.getFinalHit()) {
				GameUtil.drawNumber(graphics, DialogUi.greenDigits, this.roleStats.getFinalHitCurrent(), x + 30 + 1, y + 3, true);
				graphics.drawImage(this.arrowImages[0], x + 30 + 32, y + 1, 20);
			} else if (this.roleStats.getFinalHitCurrent() < this.roleStats.getFinalHit()) {
				GameUtil.drawNumber(graphics, DialogUi.redDigits, this.roleStats.getFinalHitCurrent(), x + 30 + 1, y + 3, true);
				graphics.drawImage(this.arrowImages[1], x + 30 + 32, y + 1, 20);
			} else {
				GameUtil.drawNumber(graphics, DialogUi.blueDigits, this.roleStats.getFinalHitCurrent(), x + 30 + 1, y + 3, true);
			}
		} else {
			GameUtil.drawNumber(graphics, DialogUi.blueDigits, this.roleStats.getFinalHit(), x + 30 + 1, y + 3, true);
		}
		if (this.itemPanelState == 2) {
			if (this.roleStats.getFinalDodgeCurrent() > this.roleStats.getFinalDodge()) {
				GameUtil.drawSignedNumber(graphics, DialogUi.greenDigits, DialogUi.blueDigits[14], this.roleStats.getFinalDodgeCurrent(), x + 65 + 30 + 2, y + 3, -1, false);
				graphics.drawImage(this.arrowImages[0], x + 65 + 30 + 26, y + 1, 20);
			} else if (this.roleStats.getFinalDodgeCurrent() < this.roleStats.getFinalDodge()) {
				GameUtil.drawSignedNumber(graphics, DialogUi.redDigits, DialogUi.blueDigits[14], this.roleStats.getFinalDodgeCurrent(), x + 65 + 30 + 2, y + 3, -1, false);
				graphics.drawImage(this.arrowImages[1], x + 65 + 30 + 26, y + 1, 20);
			} else {
				GameUtil.drawSignedNumber(graphics, DialogUi.blueDigits, DialogUi.blueDigits[14], this.roleStats.getFinalDodgeCurrent(), x + 65 + 30 + 2, y + 3, -1, false);
			}
		} else {
			GameUtil.drawSignedNumber(graphics, DialogUi.blueDigits, DialogUi.blueDigits[14], this.roleStats.getFinalDodge(), x + 65 + 30 + 2, y + 3, -1, false);
		}
		if (this.itemPanelState == 2) {
			if (this.roleStats.getFinalCounterCurrent() > this.roleStats.getFinalCounter()) {
				GameUtil.drawSignedNumber(graphics, DialogUi.greenDigits, DialogUi.blueDigits[14], this.roleStats.getFinalCounterCurrent(), x + 65 + 60 + 30 + 2, y + 3, -1, false);
				graphics.drawImage(this.arrowImages[0], x + 65 + 60 + 30 + 26, y + 1, 20);
			} else if (this.roleStats.getFinalCounterCurrent() < this.roleStats.getFinalCounter()) {
				GameUtil.drawSignedNumber(graphics, DialogUi.redDigits, DialogUi.blueDigits[14], this.roleStats.getFinalCounterCurrent(), x + 65 + 60 + 30 + 2, y + 3, -1, false);
				graphics.drawImage(this.arrowImages[1], x + 65 + 60 + 30 + 26, y + 1, 20);
			} else {
				GameUtil.drawSignedNumber(graphics, DialogUi.blueDigits, DialogUi.blueDigits[14], this.roleStats.getFinalCounterCurrent(), x + 65 + 60 + 30 + 2, y + 3, -1, false);
			}
		} else {
			GameUtil.drawSignedNumber(graphics, DialogUi.blueDigits, DialogUi.blueDigits[14], this.roleStats.getFinalCounter(), x + 65 + 60 + 30 + 2, y + 3, -1, false);
		}
		// Two one-pixel lines split the stats from the three equipment rows below.
		graphics.drawLine(x - 3, y + 16 + 4, x - 3 + this.panelWidthSmall - 7, y + 16 + 4);
		graphics.drawLine(x - 3, y + 1 + 16 + 4, x - 3 + this.panelWidthSmall - 7, y + 1 + 16 + 4);
		// Equipment rows are 30 pixels apart: icon box at the left, label and item name at the
		// right.
		y += 26;
		graphics.fillRect(x, y, 26, 26);
		graphics.fillRect(x + 28, y + 11, 84, 15);
		graphics.drawImage(this.frameLabelImages[9], x + 28 + 2, y + 11 + 1, 20);
		if (this.roleRow[3] != -1) {
			graphics.drawImage(SceneRenderer.partIcons[this.roleRow[3]], x + 13, y + 13, 3);
			graphics.drawImage(SceneRenderer.partNames[this.roleRow[3]], x + 28 + 28, y + 11 + 1, 20);
		} else {
			graphics.drawImage(SceneRenderer.emptySlotImage, x + 13, y + 13, 3);
		}
		graphics.fillRect(x, y + 30, 26, 26);
		graphics.fillRect(x + 28, y + 11 + 30, 84, 15);
		graphics.drawImage(this.frameLabelImages[10], x + 28 + 2, y + 11 + 30 + 1, 20);
		if (this.roleRow[4] != -1) {
			graphics.drawImage(SceneRenderer.toolIcons[this.roleRow[4]], x + 13, y + 30 + 13, 3);
			graphics.drawImage(SceneRenderer.toolNames[this.roleRow[4]], x + 28 + 28, y + 11 + 30 + 1, 20);
		} else {
			graphics.drawImage(SceneRenderer.emptySlotImage, x + 13, y + 30 + 13, 3);
		}
		graphics.fillRect(x, y + 60, 26, 26);
		graphics.fillRect(x + 28, y + 11 + 60, 84, 15);
		graphics.drawImage(this.frameLabelImages[11], x + 28 + 2, y + 11 + 60 + 1, 20);
		if (this.roleRow[5] != -1) {
			graphics.drawImage(SceneRenderer.gemIcons[this.roleRow[5]], x + 13, y + 60 + 13, 3);
			graphics.drawImage(SceneRenderer.gemNames[this.roleRow[5]], x + 28 + 28, y + 11 + 60 + 1, 20);
		} else {
			graphics.drawImage(SceneRenderer.emptySlotImage, x + 13, y + 60 + 13, 3);
		}
		// The selection box marks the slot only during slot choice.
		if (this.itemPanelState == 1) {
			drawCursor(graphics, x + 13, y + 13 + this.slotColumn * 30);
		}
		// The description box sits at the right of the equipment rows, 66 by 88 pixels; text is
		// clipped below its label.
		x += 114;
		graphics.drawRect(x, y, 66, 88);
		graphics.fillRect(x + 4, y + 4, 29, 15);
		graphics.drawImage(this.frameLabelImages[8], x + 4 + 2, y + 4 + 1, 20);
		graphics.setClip(x, y + 20, 66, 68);
		graphics.setColor(-1);
		graphics.setFont(GameHelp.font);
		// only these accessories carry a description
		switch (this.roleRow[5]) {
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 13:
			break;
		default: {
			this.descLines = null;
			break;
		}
		}
		// The description waits 20 paints, then moves up 1 pixel per paint and restarts at 88 (the
		// box height) once fully gone. For example, with 3 lines and a 12-pixel font the limit is
		// -3 * 14 = -42.
		if (this.descLines != null) {
			if (this.descScrollTick < 20) {
				++this.descScrollTick;
			} else {
				--this.descScrollY;
				if (this.descScrollY < -this.descLines.length * (GameHelp.fontHeight + 2)) {
					this.descScrollY = 88;
				}
			}
			for (int i = 0; i < this.descLines.length; ++i) {
				graphics.drawString(this.descLines[i], x + 3, y + 20 + i * (GameHelp.fontHeight + 2) + this.descScrollY, 20);
			}
		} else {
			graphics.drawString("\u65e0", x + 3, y + 20, 20);
		}
		graphics.setClip(0, 0, 320, 240);
	}

	/**
	 * Draws one list row: a 26-pixel icon box, a 52x15 name box with the count or price under it,
	 * and an 86x27 text box. The category comes from cursorRow, not from a parameter, so callers
	 * must have cursorRow on the list's category. A negative itemId draws the empty boxes only.
	 */
	private void drawItemSlot(final Graphics graphics, final int x, final int y, final int itemId, final int count, boolean visible, final boolean selected, final boolean showMoney) {
		graphics.setColor(7160352);
		graphics.fillRect(x, y, 26, 26);
		if (itemId < 0) {
			visible = false;
		}
		if (visible) {
			// hoverItemName is set here for this slot and read below for its text label.
			switch (this.cursorRow) {
			case 0: {
				graphics.drawImage(SceneRenderer.goodIcons[itemId], x + 13, y + 13, 3);
				this.hoverItemName = BagConfig.goodLabels[itemId];
				break;
			}
			case 1: {
				graphics.drawImage(SceneRenderer.partIcons[itemId], x + 13, y + 13, 3);
				this.hoverItemName = BagConfig.partLabels[itemId];
				break;
			}
			case 2: {
				graphics.drawImage(SceneRenderer.toolIcons[itemId], x + 13, y + 13, 3);
				this.hoverItemName = BagConfig.toolLabels[itemId];
				break;
			}
			case 3: {
				graphics.drawImage(SceneRenderer.gemIcons[itemId], x + 13, y + 13, 3);
				this.hoverItemName = BagConfig.gemLabels[itemId];
				break;
			}
			}
		}
		graphics.fillRect(x + 28, y, 52, 15);
		if (visible) {
			switch (this.cursorRow) {
			case 0: {
				graphics.drawImage(SceneRenderer.goodNames[itemId], x + 28 + 26, y, 17);
				break;
			}
			case 1: {
				graphics.drawImage(SceneRenderer.partNames[itemId], x + 28 + 26, y, 17);
				break;
			}
			case 2: {
				graphics.drawImage(SceneRenderer.toolNames[itemId], x + 28 + 26, y, 17);
				break;
			}
			case 3: {
				graphics.drawImage(SceneRenderer.gemNames[itemId], x + 28 + 26, y, 17);
				break;
			}
			}
		}
		if (visible) {
			// With showMoney, a money icon goes in front of the number, as trade lists show
			// prices.
			if (showMoney) {
				graphics.drawImage(DialogUi.moneyIcon, x + 28, y + 16, 20);
				GameUtil.drawNumber(graphics, DialogUi.blueDigits, count, x + 28 + 16, y + 16, true);
			} else {
				GameUtil.drawNumber(graphics, DialogUi.blueDigits, count, x + 28, y + 16, true);
			}
		}
		graphics.fillRect(x + 28 + 53, y, 86, 27);
		if (visible) {
			graphics.setColor(-1);
			graphics.setFont(GameHelp.font);
			graphics.setClip(x + 28 + 53, y, 86, 27);
			// Only the highlighted row scrolls: it waits 20 paints, then moves left and restarts
			// at 86 (the box width) once the name is fully gone. nameScrollTick and nameScrollX
			// are shared with the other lists, which reset them when the cursor moves.
			if (selected) {
				if (this.nameScrollTick >= 20) {
					--this.nameScrollX;
					if (this.nameScrollX < -GameHelp.font.stringWidth(this.hoverItemName)) {
						this.nameScrollX = 86;
					}
					graphics.drawString(this.hoverItemName, x + 28 + 53 + 1 + this.nameScrollX, y + (27 - GameHelp.fontHeight) / 2, 20);
				} else {
					++this.nameScrollTick;
					graphics.drawString(this.hoverItemName, x + 28 + 53 + 1, y + (27 - GameHelp.fontHeight) / 2, 20);
				}
			} else {
				graphics.drawString(this.hoverItemName, x + 28 + 53 + 1, y + (27 - GameHelp.fontHeight) / 2, 20);
			}
			graphics.setClip(0, 0, 320, 240);
		}
	}

	/**
	 * Paints the selection box 2 pixels lower and steps its animation, so the box animates once
	 * per draw call.
	 */
	private static void drawCursor(final Graphics graphics, final int x, final int y) {
		SceneRenderer.selectionBox.paint(graphics, x, y + 2);
		SceneRenderer.selectionBox.nextFrame();
	}

	/**
	 * Draws the trade item list. Buying lists the shop table with buy prices (goods column 4,
	 * parts and tools 3, gems 4); selling lists the bag with sell prices (goods 5, parts and tools
	 * 4, gems 5), the same columns drawItemInfo uses. ownedCount is cleared and set again for the
	 * highlighted row on every paint.
	 */
	private void drawBuySell(final Graphics graphics) {
		this.drawPanelFrame(graphics, (320 - this.panelWidthSmall) / 2, (240 - this.panelHeightSmall) / 2);
		switch (this.buySellMode) {
		case 0: {
			final int left = (320 - this.panelWidthSmall) / 2;
			final int top = (240 - this.panelHeightSmall) / 2;
			graphics.drawImage(this.buySellImages[0], 160, top + 6, 17);
			this.ownedCount = 0;
			switch (this.cursorRow) {
			case 0: {
				DialogUi.paintScrollBar(graphics, left + this.panelWidthSmall - 14, top + 30, 148, LookupTables.SHOP_GOOD_IDS.length, this.scrollOffset + this.cursorCol);
				for (int i = 0; i < 5; ++i) {
					if (i + this.scrollOffset > LookupTables.SHOP_GOOD_IDS.length - 1) {
						this.drawItemSlot(graphics, left + 10, top + 30 + i * 30, 0, 0, false, false, false);
					} else {
						final int goodId = LookupTables.SHOP_GOOD_IDS[i + this.scrollOffset];
						if (i == this.cursorCol) {
							// When buying, the owned count is looked up in the bag by item id and
							// stays 0 if the bag has none.
							this.drawItemSlot(graphics, left + 10, top + 30 + i * 30, goodId, BagConfig.goodStats[goodId][4], true, true, true);
							final int[] good;
							if ((good = MyMid.instance.canvas.itemBag.findGood(goodId)) != null) {
								this.ownedCount = good[1];
							}
						} else {
							this.drawItemSlot(graphics, left + 10, top + 30 + i * 30, goodId, BagConfig.goodStats[goodId][4], true, false, true);
						}
					}
				}
				drawCursor(graphics, left + 10 + 13, top + 13 + 30 + this.cursorCol * 30);
				break;
			}
			case 1: {
				DialogUi.paintScrollBar(graphics, left + this.panelWidthSmall - 14, top + 30, 148, LookupTables.SHOP_PART_IDS.length, this.scrollOffset + this.cursorCol);
				for (int j = 0; j < 5; ++j) {
					if (j + this.scrollOffset > LookupTables.SHOP_PART_IDS.length - 1) {
						this.drawItemSlot(graphics, left + 10, top + 30 + j * 30, 0, 0, false, false, false);
					} else {
						final int partId = LookupTables.SHOP_PART_IDS[j + this.scrollOffset];
						if (j == this.cursorCol) {
							this.drawItemSlot(graphics, left + 10, top + 30 + j * 30, partId, BagConfig.partStats[partId][3], true, true, true);
							final int[] part;
							if ((part = MyMid.instance.canvas.itemBag.findPart(partId)) != null) {
								this.ownedCount = part[1];
							}
						} else {
							this.drawItemSlot(graphics, left + 10, top + 30 + j * 30, partId, BagConfig.partStats[partId][3], true, false, true);
						}
					}
				}
				drawCursor(graphics, left + 10 + 13, top + 13 + 30 + this.cursorCol * 30);
				break;
			}
			case 2: {
				DialogUi.paintScrollBar(graphics, left + this.panelWidthSmall - 14, top + 30, 148, LookupTables.SHOP_TOOL_IDS.length, this.scrollOffset + this.cursorCol);
				for (int k = 0; k < 5; ++k) {
					if (k + this.scrollOffset > LookupTables.SHOP_TOOL_IDS.length - 1) {
						this.drawItemSlot(graphics, left + 10, top + 30 + k * 30, 0, 0, false, false, false);
					} else {
						final int toolId = LookupTables.SHOP_TOOL_IDS[k + this.scrollOffset];
						if (k == this.cursorCol) {
							this.drawItemSlot(graphics, left + 10, top + 30 + k * 30, toolId, BagConfig.toolStats[toolId][3], true, true, true);
							final int[] tool;
							if ((tool = MyMid.instance.canvas.itemBag.findTool(toolId)) != null) {
								this.ownedCount = tool[1];
							}
						} else {
							this.drawItemSlot(graphics, left + 10, top + 30 + k * 30, toolId, BagConfig.toolStats[toolId][3], true, false, true);
						}
					}
				}
				drawCursor(graphics, left + 10 + 13, top + 13 + 30 + this.cursorCol * 30);
				break;
			}
			case 3: {
				DialogUi.paintScrollBar(graphics, left + this.panelWidthSmall - 14, top + 30, 148, LookupTables.SHOP_GEM_IDS.length, this.scrollOffset + this.cursorCol);
				for (int l = 0; l < 5; ++l) {
					if (l + this.scrollOffset > LookupTables.SHOP_GEM_IDS.length - 1) {
						this.drawItemSlot(graphics, left + 10, top + 30 + l * 30, 0, 0, false, false, false);
					} else {
						final int gemId = LookupTables.SHOP_GEM_IDS[l + this.scrollOffset];
						if (l == this.cursorCol) {
							this.drawItemSlot(graphics, left + 10, top + 30 + l * 30, gemId, BagConfig.gemStats[gemId][4], true, true, true);
							final int[] gem;
							if ((gem = MyMid.instance.canvas.itemBag.findGem(gemId)) != null) {
								this.ownedCount = gem[1];
							}
						} else {
							this.drawItemSlot(graphics, left + 10, top + 30 + l * 30, gemId, BagConfig.gemStats[gemId][4], true, false, true);
						}
					}
				}
				drawCursor(graphics, left + 10 + 13, top + 13 + 30 + this.cursorCol * 30);
				break;
			}
			}
			// The owned count of the highlighted item, under the list.
			graphics.drawImage(this.buyButtonImages[2], 160, top + this.panelHeightSmall - 20, 24);
			GameUtil.drawNumber(graphics, DialogUi.blueDigits, this.ownedCount, 160, top + this.panelHeightSmall - 20 + 2, true);
			break;
		}
		case 1: {
			final int left = (320 - this.panelWidthSmall) / 2;
			final int top = (240 - this.panelHeightSmall) / 2;
			graphics.drawImage(this.buySellImages[1], 160, top + 6, 17);
			// When selling, the scroll bar and row limits use the bag's entry count for this
			// category.
			DialogUi.paintScrollBar(graphics, left + this.panelWidthSmall - 14, top + 30, 148, MyMid.instance.canvas.itemBag.countByType(this.cursorRow), this.scrollOffset + this.cursorCol);
			this.ownedCount = 0;
			switch (this.cursorRow) {
			case 0: {
				for (int row = 0; row < 5; ++row) {
					if (row + this.scrollOffset > MyMid.instance.canvas.itemBag.countByType(this.cursorRow) - 1) {
						this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, 0, 0, false, false, false);
					} else {
						final int[] good = MyMid.instance.canvas.itemBag.getGood(row + this.scrollOffset);
						if (row == this.cursorCol) {
							this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, good[0], BagConfig.goodStats[good[0]][5], true, true, true);
							this.ownedCount = good[1];
						} else {
							this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, good[0], BagConfig.goodStats[good[0]][5], true, false, true);
						}
					}
				}
				drawCursor(graphics, left + 10 + 13, top + 13 + 30 + this.cursorCol * 30);
				break;
			}
			case 1: {
				for (int row = 0; row < 5; ++row) {
					if (row + this.scrollOffset > MyMid.instance.canvas.itemBag.countByType(this.cursorRow) - 1) {
						this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, 0, 0, false, false, false);
					} else {
						final int[] part = MyMid.instance.canvas.itemBag.getPart(row + this.scrollOffset);
						if (row == this.cursorCol) {
							this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, part[0], BagConfig.partStats[part[0]][4], true, true, true);
							this.ownedCount = part[1];
						} else {
							this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, part[0], BagConfig.partStats[part[0]][4], true, false, true);
						}
					}
				}
				drawCursor(graphics, left + 10 + 13, top + 13 + 30 + this.cursorCol * 30);
				break;
			}
			case 2: {
				for (int row = 0; row < 5; ++row) {
					if (row + this.scrollOffset > MyMid.instance.canvas.itemBag.countByType(this.cursorRow) - 1) {
						this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, 0, 0, false, false, false);
					} else {
						final int[] tool = MyMid.instance.canvas.itemBag.getTool(row + this.scrollOffset);
						if (row == this.cursorCol) {
							this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, tool[0], BagConfig.toolStats[tool[0]][4], true, true, true);
							this.ownedCount = tool[1];
						} else {
							this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, tool[0], BagConfig.toolStats[tool[0]][4], true, false, true);
						}
					}
				}
				drawCursor(graphics, left + 10 + 13, top + 13 + 30 + this.cursorCol * 30);
				break;
			}
			case 3: {
				for (int row = 0; row < 5; ++row) {
					if (row + this.scrollOffset > MyMid.instance.canvas.itemBag.countByType(this.cursorRow) - 1) {
						this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, 0, 0, false, false, false);
					} else {
						final int[] gem = MyMid.instance.canvas.itemBag.getGem(row + this.scrollOffset);
						if (row == this.cursorCol) {
							this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, gem[0], BagConfig.gemStats[gem[0]][5], true, true, true);
							this.ownedCount = gem[1];
						} else {
							this.drawItemSlot(graphics, left + 10, top + 30 + row * 30, gem[0], BagConfig.gemStats[gem[0]][5], true, false, true);
						}
					}
				}
				drawCursor(graphics, left + 10 + 13, top + 13 + 30 + this.cursorCol * 30);
				break;
			}
			}
			graphics.drawImage(this.buyButtonImages[2], 160, top + this.panelHeightSmall - 20, 24);
			GameUtil.drawNumber(graphics, DialogUi.blueDigits, this.ownedCount, 160, top + this.panelHeightSmall - 20 + 2, true);
			break;
		}
		}
		DialogUi.paintVerticalArrows(graphics, (320 - this.panelWidthSmall) / 2 + 10 + 5, (240 - this.panelHeightSmall) / 2 + 29 + 75, 150);
	}

	/**
	 * Picks the item id and unitCost for the quantity dialog. Buying and selling both use the id
	 * stored in tradeItemId, the shop table's id when buying. The confirm step reads unitCost from
	 * here.
	 */
	private void drawItemInfo(final Graphics graphics, int x, int y) {
		int itemId = this.tradeItemId;
		switch (this.cursorRow) {
		case 0: {
			if (this.buySellMode == 0) {
				this.unitCost = BagConfig.goodStats[itemId][4];
			} else {
				this.unitCost = BagConfig.goodStats[itemId][5];
			}
			break;
		}
		case 1: {
			if (this.buySellMode == 0) {
				this.unitCost = BagConfig.partStats[itemId][3];
			} else {
				this.unitCost = BagConfig.partStats[itemId][4];
			}
			break;
		}
		case 2: {
			if (this.buySellMode == 0) {
				this.unitCost = BagConfig.toolStats[itemId][3];
			} else {
				this.unitCost = BagConfig.toolStats[itemId][4];
			}
			break;
		}
		case 3: {
			if (this.buySellMode == 0) {
				this.unitCost = BagConfig.gemStats[itemId][4];
			} else {
				this.unitCost = BagConfig.gemStats[itemId][5];
			}
			break;
		}
		}
		// The item icon and name sit at the top of the dialog; the four value rows start 40 pixels
		// lower.
		x += 8;
		y += 20;
		graphics.setColor(7160352);
		graphics.fillRect(x, y, 26, 26);
		switch (this.cursorRow) {
		case 0: {
			graphics.drawImage(SceneRenderer.goodIcons[itemId], x + 13, y + 13, 3);
			break;
		}
		case 1: {
			graphics.drawImage(SceneRenderer.partIcons[itemId], x + 13, y + 13, 3);
			break;
		}
		case 2: {
			graphics.drawImage(SceneRenderer.toolIcons[itemId], x + 13, y + 13, 3);
			break;
		}
		case 3: {
			graphics.drawImage(SceneRenderer.gemIcons[itemId], x + 13, y + 13, 3);
			break;
		}
		}
		graphics.fillRect(x + 28, y, 52, 15);
		switch (this.cursorRow) {
		case 0: {
			graphics.drawImage(SceneRenderer.goodNames[itemId], x + 28 + 26, y, 17);
			break;
		}
		case 1: {
			graphics.drawImage(SceneRenderer.partNames[itemId], x + 28 + 26, y, 17);
			break;
		}
		case 2: {
			graphics.drawImage(SceneRenderer.toolNames[itemId], x + 28 + 26, y, 17);
			break;
		}
		case 3: {
			graphics.drawImage(SceneRenderer.gemNames[itemId], x + 28 + 26, y, 17);
			break;
		}
		}
		y += 40;
		// Four rows 18 pixels apart: quantity with arrows, owned count, unit price and total. For
		// example, unitCost 40 with quantity 5 shows a total of 200. Row 0's label depends on the
		// trade direction; rows 1 to 3 use labels 2 to 4.
		for (int i = 0; i < 4; ++i) {
			graphics.fillRect(x, y + i * 18, 52, 15);
			graphics.fillRect(x + 54, y + i * 18, 90, 15);
			if (i == 0) {
				if (this.buySellMode == 0) {
					graphics.drawImage(this.buyButtonImages[0], x + 52 - 2, y + i * 18 + 1, 24);
				} else {
					graphics.drawImage(this.buyButtonImages[1], x + 52 - 2, y + i * 18 + 1, 24);
				}
			} else {
				graphics.drawImage(this.buyButtonImages[i + 1], x + 52 - 2, y + i * 18 + 1, 24);
			}
			switch (i) {
			case 0: {
				DialogUi.paintHorizontalArrows(graphics, x + 54 + 45, y + i * 18 + 8, 80);
				GameUtil.drawNumberWithIcon(graphics, DialogUi.blueDigits, null, this.quantity, x + 54 + 45, y + i * 18 + 4);
				break;
			}
			case 1: {
				GameUtil.drawNumberWithIcon(graphics, DialogUi.blueDigits, null, this.ownedCount, x + 54 + 45, y + i * 18 + 4);
				break;
			}
			case 2: {
				graphics.drawImage(DialogUi.moneyIcon, x + 54 + 3, y + i * 18 + 2, 20);
				GameUtil.drawNumberWithIcon(graphics, DialogUi.blueDigits, null, this.unitCost, x + 54 + 45, y + i * 18 + 2);
				break;
			}
			case 3: {
				graphics.drawImage(DialogUi.moneyIcon, x + 54 + 3, y + i * 18 + 4, 20);
				GameUtil.drawNumberWithIcon(graphics, DialogUi.blueDigits, null, this.unitCost * this.quantity, x + 54 + 45, y + i * 18 + 4);
				break;
			}
			}
		}
	}

	/**
	 * The main stage map id equals the stage number, and the loading screen runs in mode 2.
	 */
	private static void startMainStage() {
		RoleData.buildActiveRoles();
		RoleData.mapId = RoleData.stage;
		LoadingScreen.enter(2, RoleData.mapId);
	}

	/**
	 * Advances one tick for the active state. In the menu state it ticks a loaded script, slides
	 * the soft keys and, in the trade quantity dialog, repeats the held key.
	 */
	public final void update() {
		switch (state) {
		case 0: {
			if (this.scriptPlayer != null) {
				this.scriptPlayer.update(0, 0);
			}
			// Slides each soft key in by 10 a tick until it reaches 0, then holds it there (see
			// setSoftKeyState).
			switch (this.softKeyStates[0]) {
			case 1: {
				// From -60 a key takes six ticks to reach 0; the seventh tick overshoots to 10,
				// which is clamped to 0 and moves the key to state 2.
				this.softKeyOffsets[0] += 10;
				if (this.softKeyOffsets[0] > 0) {
					this.softKeyOffsets[0] = 0;
					this.softKeyStates[0] = 2;
				}
				break;
			}
			case 2: {
				this.softKeyOffsets[0] = 0;
				break;
			}
			}
			switch (this.softKeyStates[1]) {
			case 1: {
				this.softKeyOffsets[1] += 10;
				if (this.softKeyOffsets[1] > 0) {
					this.softKeyOffsets[1] = 0;
					this.softKeyStates[1] = 2;
				}
				break;
			}
			case 2: {
				this.softKeyOffsets[1] = 0;
				break;
			}
			}
			switch (this.subMode) {
			case 4: {
				// The first tick of a hold changes the quantity by 1, ticks 1 to 10 do nothing,
				// and each later tick changes it by 1. For example, holding increase for 15 ticks
				// from 1 gives 2, then 6. A press resets holdTicks, so every press gives one
				// immediate step.
				if (this.tradeState == 3) {
					if (this.holdDecrease) {
						if (this.holdTicks == 0) {
							--this.quantity;
							if (this.quantity <= 0) {
								this.quantity = 1;
							}
						} else if (this.holdTicks > 10) {
							--this.quantity;
							if (this.quantity <= 0) {
								this.quantity = 1;
							}
						}
						++this.holdTicks;
					}
					if (this.holdIncrease) {
						if (this.holdTicks == 0) {
							++this.quantity;
							if (this.buySellMode == 0) {
								if (this.quantity > 99) {
									this.quantity = 99;
								}
							} else if (this.quantity > this.maxQuantity) {
								this.quantity = this.maxQuantity;
							}
						} else if (this.holdTicks > 10) {
							++this.quantity;
							if (this.buySellMode == 0) {
								if (this.quantity > 99) {
									this.quantity = 99;
								}
							} else if (this.quantity > this.maxQuantity) {
								this.quantity = this.maxQuantity;
							}
						}
						++this.holdTicks;
					}
				}
				break;
			}
			}
			break;
		}
		case 1: {
			this.dialogRunner.update();
			break;
		}
		case 2: {
			this.scriptPlayer.update(0, 0);
			MyMid.instance.canvas.interlude.update();
			break;
		}
		}
	}

	/**
	 * Receives script events from the ScriptPlayer. Event 0 moves to the script state, 8 returns
	 * to the menu state, 6 starts a dialog, 28 picks an interlude screen, 46 sets the stage, and
	 * 59 starts a map chosen by value. Event 35 and unknown events do nothing.
	 */
	public final void visit(final int event, final int value, final int extra) {
		switch (event) {
		case 0: {
			state = 2;
			break;
		}
		case 6: {
			this.dialogRunner.startDialog(value);
			break;
		}
		case 8: {
			state = 0;
			break;
		}
		case 28: {
			MyMid.instance.canvas.interlude.setScreen(value);
			break;
		}
		case 35: {
			return;
		}
		case 46: {
			RoleData.stage = value;
			break;
		}
		case 59: {
			switch (value) {
			// Map 4 starts stage 4 with a fixed team: a fresh 18-entry chosen array with roles 0,
			// 3, 10, 12 and 14 set replaces the current one.
			case 4: {
				RoleData.mapId = value;
				RoleData.stage = 4;
				final int[] chosen = new int[18];
				chosen[0] = 1;
				chosen[3] = 1;
				chosen[10] = 1;
				chosen[12] = 1;
				chosen[14] = 1;
				RoleData.chosen = chosen;
				RoleData.buildActiveRoles();
				LoadingScreen.enter(2, RoleData.mapId);
				break;
			}
			// Map 32 also sets stage 4 but keeps the current chosen roles.
			case 32:
				RoleData.mapId = value;
				RoleData.stage = 4;
				RoleData.buildActiveRoles();
				LoadingScreen.enter(2, RoleData.mapId);
				break;
			// Values 100 to 109 go to the loading screen in mode 5, and any other value to mode 2
			// as a map id.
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
				LoadingScreen.enter(5, value);
				break;
			default:
				LoadingScreen.enter(2, value);
				break;
			}
		}
		}
	}

	/**
	 * Reads the script file for the id. A missing or empty file gives both players null. Otherwise
	 * the trimmed text is split at '#': the second piece goes to the script player, the third to
	 * the dialog runner, and the first is not used, so the file needs at least two '#'.
	 */
	private void loadScript(final int scriptId) {
		final String text;
		if ((text = GameUtil.instance.readText("/data/script_" + scriptId + ".txt")) == null || text.equals("")) {
			this.scriptPlayer.load(null);
			this.dialogRunner.loadScript(null);
			return;
		}
		final String[] parts = GameUtil.splitString(text.trim(), "#");
		this.scriptPlayer.load(parts[1].trim());
		this.dialogRunner.loadScript(parts[2].trim());
	}
}

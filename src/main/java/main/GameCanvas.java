/*
 * Drives the game from one canvas. A thread started by the constructor loops about every 30 ms: it
 * asks for a repaint and updates whichever screen the static scene value selects, while paint and
 * the key handlers send work to the same scene objects. Each scene object sits in a field that its
 * open method creates on demand and its close method nulls, so a scene must be opened before scene
 * points at it. Hiding the canvas sets paused, which parks the loop in wait until showNotify wakes
 * it. It also sets state to 0, so the next key press resumes the music instead of reaching a
 * scene.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.ArmyConfig;
import unnamed.BagConfig;
import unnamed.BattleMenuScreen;
import unnamed.GameHelp;
import unnamed.DialogUi;
import unnamed.GameStorage;
import unnamed.GameUtil;
import unnamed.Inventory;
import unnamed.ItemBag;
import unnamed.LoadingScreen;
import unnamed.MusicPlayer;
import unnamed.RoleData;
import unnamed.ScreenFx;
import unnamed.NpcTable;
import unnamed.SplashScreen;
import unnamed.StageScene;
import unnamed.StoryScreen;
import unnamed.StoryScreen2;
import unnamed.TeamSetupScreen;

/**
 * 游戏画板、游戏控制中心<br>
 * 负责游戏场景切换、游戏初始化
 */
public final class GameCanvas extends Canvas implements Runnable {

	/** 线程暂停标志 */
	private boolean paused;

	/** 场景 */
	public static int scene = 0;

	/** 加载画面 */
	private LoadingScreen loadingScreen;
	/** 闪屏动画 */
	private SplashScreen splash;

	/** 战斗引擎 */
	private StageScene battle;
	/** 标题菜单 */
	public BattleMenuScreen titleMenu;
	/** 序章 */
	private StoryScreen prologue;
	/** 营地 */
	private TeamSetupScreen camp;

	/** 过场画面 */
	public StoryScreen2 interlude;
	/** 物品背包 */
	public ItemBag itemBag;
	/** 画面特效 */
	private ScreenFx screenFx;
	/** 游戏存储（存档） */
	public GameStorage storage;
	/** 背包引擎 */
	public Inventory inventory;

	/** 声明内容标志 */
	private byte page = 1;
	public static boolean skipIntro = false;
	/** 声明内容 */
	private String disclaimerText = "您好，该版本为体验版，"
			+ "所有版权归示例工作室所有，"
			+ "该版本仅对合作伙伴演示之用，"
			+ "不得用作各种渠道的申报评审，不得转发第三方！";
	/** 声明内容行数组 */
	private String disclaimerLines[] = null;

	/** 版本标识 */
	private String versionLabel = "体验版";
	/** 暂停提示状态（0为显示按任意键继续） */
	private int state = 1;

	//帧时间
	private long frameStart, frameTime;
	//每帧间隔（毫秒）
	private int frameDelayMs = 30;

	/**
	 * Most shared resources and static tables are built before the thread starts, so the first
	 * pass of the loop and the first paint find the loading screen, the splash and the dialog
	 * images ready. The disclaimer is wrapped at '&' into lines no wider than 300 pixels for the
	 * page 0 screen.
	 */
	public GameCanvas() {
		// 加载根目录游戏标志
		loadingScreen = new LoadingScreen();
		// 加载首屏动画
		LoadingScreen.loadFrames();
		// 创建闪屏动画
		showSplash();
		if (interlude == null) {
			interlude = new StoryScreen2();
		}
		interlude.resetScreen();
		DialogUi.loadResources();
		DialogUi.loadDigitImages();
		DialogUi.loadEffectResources();
		// 创建物品背包
		itemBag = new ItemBag();
		inventory = new Inventory();
		// 创建画面特效
		screenFx = new ScreenFx();
		// 重置画面特效
		ScreenFx.reset();
		// 设置军队数据
		new BagConfig();
		// These instances are not kept; ArmyConfig's constructor, for one, fills the static
		// spawnPositions on first use.
		new ArmyConfig();
		new RoleData();
		new NpcTable();
		storage = new GameStorage();

		// 全屏显示
		this.setFullScreenMode(true);
		// 开启线程
		Thread thread = new Thread(this);
		thread.start();
		// 自动换行
		disclaimerLines = GameUtil.wrapText(GameHelp.font,
				disclaimerText, '&', 300);

	}

	/** 线程切换后的启动函数 */
	protected final void showNotify() {
		super.showNotify();
		// The notify happens under the monitor, so it wakes the run loop if it is parked in wait.
		// paused is cleared in the same block, so the loop does not wait again once it gets the
		// monitor back.
		synchronized (this) {
			this.notify();
			paused = false;
		}
	}

	/** 线程切换后的暂停函数 */
	protected final void hideNotify() {
		super.hideNotify();
		// paused is set outside the monitor and the loop sees it on its next pass. state 0 makes
		// paint show only the continue prompt and makes keyPressed treat the next key as a resume.
		paused = true;
		state = 0;
		MusicPlayer.instance.pause();
	}

	/** 线程执行函数 */
	public final void run() {
		while (true) {
			// The thread blocks here while the canvas is hidden; it is woken by showNotify. The flag
			// is read under the monitor so a showNotify cannot slip in between the read and the wait.
			synchronized (this) {
				if (paused) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			frameStart = System.currentTimeMillis();
			// 刷新绘图画布
			this.repaint();
			// While page is 0 or state is 0, nothing in the scene advances; only repaint and the
			// frame counter keep running.
			if (page != 0) {
				if (state != 0) {
					// Holding key 109 counts statKeyHeldFrames up each frame; after 16 frames
					// statNumbersShown flips and the counter restarts, so a long hold toggles it
					// repeatedly.
					if (GameHelp.statKeyHeld) {
						GameHelp.statKeyHeldFrames++;
						if (GameHelp.statKeyHeldFrames > 15) {
							GameHelp.statKeyHeld = false;
							GameHelp.statKeyHeldFrames = 0;
							GameHelp.statNumbersShown = !GameHelp.statNumbersShown;
						}
					}
					// 根据当前场景切换游戏画面
					switch (scene) {
					case -1:
						loadingScreen.update();
						break;
					case 2:
						battle.update();
						break;
					case 4:
						prologue.update();
						break;
					case 5:
						camp.update();
						break;
					}
					// Screen effects advance on every active frame, whatever the scene.
					ScreenFx.update();
				}
			}
			// frameCounter runs free and is wrapped after 10000 to keep it small.
			if (GameHelp.frameCounter++ > 10000) {
				GameHelp.frameCounter = 0;
			}
			// The thread sleeps for the rest of a 30 ms frame: a frame that took 12 ms sleeps 18
			// ms. A frame longer than 30 ms starts the next one at once, so the frame rate drops
			// instead of catching up.
			frameTime = (System.currentTimeMillis() - frameStart);
			if (frameTime < frameDelayMs) {
				try {
					Thread.sleep(frameDelayMs- frameTime);
				} catch (InterruptedException ex) {

				}
			} 
		}
	}

	/** 创建并显示闪屏动画 */
	public final void showSplash() {
		splash = new SplashScreen();
		splash.start();
	}

	/** 显示序章 */
	public final void openPrologue(int i) {
		if (prologue == null) {
			prologue = new StoryScreen();
		}
		prologue.setState(i);
	}

	/** 销毁序章 */
	public final void closePrologue() {
		// Calling this twice, or before openPrologue, throws because prologue is null afterwards.
		prologue.release();
		prologue = null;
	}

	/** 销毁闪屏动画 */
	public final void hideSplash() {
		// As with closePrologue, splash is null afterwards, so scene 0 must not be painted or get
		// keys until showSplash runs again.
		splash.releaseLogo();
		splash = null;
	}

	/** 显示战斗场景 */
	public final void openBattle(int i) {
		if (battle == null) {
			battle = new StageScene();
		}
		battle.enter(i);
	}

	/** 销毁战斗场景 */
	public final void closeBattle() {
		battle.leave();
		battle = null;
	}

	/** 显示标题菜单 */
	public final void openTitleMenu() {
		//创建标题菜单
		if (titleMenu == null) {
			titleMenu = new BattleMenuScreen();
		}
		//加载存档及存档一览
		GameStorage.initGameStore();
		GameStorage.initSummaryStore();
		GameStorage.loadSummaries();
		titleMenu.loadImages();
	}

	/** 销毁标题菜单 */
	public final void closeTitleMenu() {
		// titleMenu is set to null, so openTitleMenu must run again before scene 1 is painted or receives
		// keys.
		titleMenu.releaseImages();
		titleMenu = null;
	}

	/** 显示营地 */
	public final void openCamp() {
		if (camp == null) {
			camp = new TeamSetupScreen();
		}
		// An existing camp is reused; enter is called without arguments, while the overload below
		// calls enterMode with a script value.
		camp.enter();
	}

	/** 以指定脚本显示营地 */
	public final void openCamp(int i) {
		if (camp == null) {
			camp = new TeamSetupScreen();
		}
		camp.enterMode(i);
	}

	/** 销毁营地 */
	public final void closeCamp() {
		// Unlike the other close methods, the camp is dropped without a release call.
		camp = null;
	}

	/** 暂停当前场景 */
	public final void pauseScene() {
		// Only the battle and the camp react; in any other scene this method and resumeScene do
		// nothing.
		switch (scene) {
		case 2:
			StageScene.pause();
			return;
		case 5:
			TeamSetupScreen.setStateDialog();
			return;
		}
	}

	/** 恢复当前场景 */
	public final void resumeScene() {
		switch (scene) {
		case 2:
			StageScene.resume();
			return;
		case 5:
			TeamSetupScreen.setStateIdle();
			return;
		}
	}

	/** 检查所有场所是否可移动 */
	public static boolean canAct() {
		// Returns true only when the scene is 2 or 5 and that scene's static state is 0.
		switch (scene) {
		case 2:
			if (StageScene.state == 0) {
				return true;
			}
			return false;
		case 5:
			if (TeamSetupScreen.state == 0) {
				return true;
			}
			return false;
		}
		return false;
	}

	/** 将当前场景转换为等待状态 */
	public static void setWaiting() {
		// Each scene uses its own waiting value: 3 for the battle, 2 for the camp.
		switch (scene) {
		case 2:
			StageScene.state = 3;
			return;
		case 5:
			TeamSetupScreen.state = 2;
			return;
		}
	}

	/** 按键事件 */
	protected final void keyPressed(int keyCode) {
		// Keys are dropped while a dialog message is showing, and this check comes before the
		// resume step, so even state 0 stays in place until the message ends.
		if (DialogUi.getMessageState() != 0) {
			return;
		}
		switch (state) {
		case 0:
			state = 1;
			MusicPlayer.instance.resume();
			return;
		case 1:
			// On the disclaimer page only two key codes act: -6 leaves it and -7 exits through
			// MyMid; every other key is ignored.
			if (page == 0) {
				switch (keyCode) {
				case -6:
					page = 1;
					return;
				case -7:
					MyMid.instance.exitApp();
					return;
				}
				return;
			}
			// This only marks the key as held; the run loop counts the frames and does the
			// toggling.
			if (keyCode == 109) {
				GameHelp.statKeyHeld = true;
			}
			switch (scene) {
			case -1:
				return;
			case 0:
				splash.onKey(keyCode);
				return;
			case 1:
				titleMenu.keyPressed(keyCode);
				return;
			case 2:
				battle.onKeyPressed(keyCode);
				return;
			case 4:
				prologue.handleKey(keyCode);
				break;
			case 5:
				camp.onKeyPressed(keyCode);
				return;
			}
			return;
		}
		return;
	}

	/** 按键释放触发函数 */
	protected final void keyReleased(int keyCode) {
		// Unlike keyPressed, releases are not blocked while a dialog message is showing.
		switch (state) {
		case 0:
			break;
		case 1:
			if (page == 0) {
				break;
			}
			// A release resets the counter, so a toggle needs 16 frames of one unbroken hold.
			if (keyCode == 109) {
				GameHelp.statKeyHeld = false;
				GameHelp.statKeyHeldFrames = 0;
			}
			switch (scene) {
			case -1:
				break;
			case 0:
				break;
			case 1:
				titleMenu.releaseKeys();
				break;
			case 2:
				battle.onKeyReleased(keyCode);
				break;
			case 4:
				break;
			case 5:
				camp.onKeyReleased(keyCode);
				break;
			}
			break;
		}
	}

	/** 绘制函数 */
	protected final void paint(Graphics g) {

		// The whole 320x240 screen is cleared first; all the layout here assumes that fixed size,
		// with 160,120 as its centre.
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		if (state == 0) {
			g.setColor(0xffffff);
			g.drawString("按任意键继续", 160, 120, 17);
			return;
		}
		if (page == 0) {
			int h = 40;
			g.setColor(0xff0000);
			g.setFont(GameHelp.font);
			g.drawString("声    明", 160, h, 17);
			// 显示声明内容
			g.setColor(0xffffff);
			g.setFont(GameHelp.font);
			int x = 10;
			int y = 80;
			for (int m = 0; m < disclaimerLines.length; m++) {
				// Lines start at y = 80 and are spaced fontHeight + 2 apart; with a 12-pixel font
				// they land at 80, 94, 108.
				g.drawString(disclaimerLines[m], x, y + m
						* (GameHelp.fontHeight + 2), 20);
			}
			// 同意按钮
			g.drawString("同意", 1, 239, 68);
			// 不同意按钮
			g.drawString("不同意", 319, 239, 72);
		} else {
			switch (scene) {
			case -1:
				loadingScreen.paint(g);
				break;
			case 0:
				splash.render(g);
				break;
			case 1:
				titleMenu.paint(g, 160, 0);
				break;
			case 2:
				// The battle view is offset by the current shake offsets, so screen shake moves
				// the whole scene.
				battle.paint(g, 0 + ScreenFx.shakeOffsetX, 0
						+ ScreenFx.shakeOffsetY);
				break;
			case 4:
				prologue.paint(g);
				break;
			case 5:
				camp.paintScreen(g, 0, 0);
				break;
			}

			// Dialog layers are drawn after the scene so that they overlay it.
			DialogUi.paintMessage(g);
			DialogUi.paintTextBox(g);
		}
	}
}

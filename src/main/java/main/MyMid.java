/*
 * Handles the application lifecycle. The constructor publishes itself as the static instance, then
 * builds the game canvas and the purchase canvas. startApp shows the game canvas, showScreen
 * switches the display between the two canvases, and exitApp is the exit path that GameCanvas
 * calls from its disclaimer page.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.PurchaseCanvas;

/**
 * 应用程序管理类<br>
 * 负责游戏场景切换
 */
public class MyMid extends MIDlet {
	public static MyMid instance;
	// 游戏画板
	public GameCanvas canvas;
	// 菜单引擎
	public PurchaseCanvas menu;
	// 显示对象
	private Display display;

	public MyMid() {
		instance = this;// 赋值给当前MIDLET对象
		canvas = new GameCanvas();
		menu = new PurchaseCanvas();
		PurchaseCanvas.loadPurchased();
	}

	/** 启动游戏 */
	protected void startApp() {
		showScreen((byte) 0);// 设置当前画板
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean uncon) throws MIDletStateChangeException {
	}

	/** 退出游戏 */
	public final void exitApp() {
		try {
			destroyApp(false);
			this.notifyDestroyed();
			return;
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}
	}

	/** 切换场景 */
	public final void showScreen(byte mode) {
		// The Display is looked up on first use and kept for later switches.
		if (display == null) {
			display = Display.getDisplay(this);
		}
		switch (mode) {
		case 0:
			display.setCurrent(this.canvas);// 切换为游戏画板
			System.out.println("设置游戏状态");
			break;

		case 1:
			display.setCurrent(this.menu);// 切换为菜单画板
			break;
		}
	}
}

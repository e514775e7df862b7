package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 闪屏动画
 */
public final class SplashScreen {
	/** 动画阶段编号 */
	private int phase = 0;

	private Image logo;

	/** 各Logo的背景颜色 */
	private final int[] colors = { -1, 0, 0 };
	/** 计时器 */
	private byte timer = 0;
	/** Logo索引 */
	private byte logoIndex = 0;
	/** 过渡背景 0 */
	private Image background0;
	/** 过渡背景 1 */
	private Image background1;
	/** 过渡背景 2 */
	private Image background2;
	private boolean askSound = true;

	/** 释放游戏标志 */
	public final void releaseLogo() {
		this.logo = null;
		return;
	}

	/** 创建并显示闪屏动画 */
	public final void start() {
		this.phase = 0;
		loadLogo(this.logoIndex);
		if (background0 == null) {
			background0 = ImageLoader.createImage("/logo/sbg_0.png");
			background1 = ImageLoader.createImage("/logo/sbg_1.png");
			background2 = ImageLoader.createImage("/logo/sbg_2.png");
		}
		return;
	}

	/** 按键监听 */
	public final void onKey(int num) {
		switch (phase) {
		case 0:
			// 动画播放状态
			switch (num) {
			case -5:
			case 103:
				// Confirm on the last logo (index 2) enters phase 1 when askSound is set, otherwise
				// loading starts directly; earlier logos advance one step.
				if (logoIndex == 2) {
					if (this.askSound) {
						phase = 1;
						return;
					}
					LoadingScreen.enter(1, -1);
					return;
				}
				if (logoIndex < 2) {
					logoIndex++;
					timer = 0;
					loadLogo(logoIndex);
					return;
				}
			}
			return;
		case 1:
			// 过渡动画状态
			switch (num) {
			case -6:
				// In phase 1 the left soft key starts with volume 60 and the right with sound off.
				MusicPlayer.volume = 60;
				LoadingScreen.enter(1, -1);
				return;
			case -7:
				MusicPlayer.volume = 0;
				LoadingScreen.enter(1, -1);
				return;
			}
			return;
		}
		return;
	}

	/** 屏幕绘制函数 */
	public final void render(Graphics g) {
		switch (phase) {
		case 0:
			g.setColor(colors[logoIndex]);
			g.fillRect(0, 0, 320, 240);
			g.drawImage(logo, 160, 120, 3);
			// Each logo stays about 61 frames. logoIndex reaching 3 ends phase 0 before colors[3]
			// is read.
			if (timer++ > 60) {
				if (logoIndex < 3) {
					logoIndex++;
					timer = 0;
					if (logoIndex > 2) {
						if (askSound) {
							phase = 1;
							return;
						}
						LoadingScreen.enter(1, -1);
						return;
					}
				}
				// Runs even with index 3 after a phase change is skipped; loadLogo then leaves
				// logo null.
				loadLogo(logoIndex);
				return;
			}
			return;
		case 1:
			// 设置为黑色背景
			g.setColor(0x000000);
			g.fillRect(0, 0, 320, 240);

			// 设置为白色
			g.setColor(0xFFFFFF);

			g.drawImage(background0, 160, 120, 3); // 居中
			g.drawImage(background1, 0, 240, Graphics.LEFT | Graphics.BOTTOM); // 左下
			g.drawImage(background2, 320, 240, Graphics.RIGHT | Graphics.BOTTOM); // 右下
			return;
		}
	}

	/** 加载游戏 Logo */
	private Image loadLogo(int number) {
		// The old logo reference is dropped first so it can be reclaimed before the next image
		// loads.
		if (logo != null) {
			logo = null;
		}
		switch (number) {
		case 0:
			logo = ImageLoader.createImage("/logo/logo1.png");
			break;
		case 1:
			logo = ImageLoader.createImage("/logo/logo2.png");
			break;
		case 2:
			logo = ImageLoader.createImage("/logo/logo3.png");
			break;
		}
		return logo;
	}
}

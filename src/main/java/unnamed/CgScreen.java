/*
 * Shows the short animated banners, the reward screen after a cleared map and the screen after a
 * lost one, and sends the player on from them. setState picks a state and loads its images, and in
 * state 4 it also picks and grants the map's reward at once. paint animates or draws the current
 * state each frame, and handleKey acts on keys in states 4 and 5. All three share the static
 * currentState, so every instance sees the same state. State 0 moves itself to state 1 from inside
 * paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MyMid;

// 过场、通关与失败画面
public final class CgScreen {
	/**
	 * Static, so it is shared by all instances. -1 matches no state, so the next setState call
	 * with any value runs in full.
	 */
	private static byte currentState = -1; // 窗口当前状态(CG类型)

	private Image image = null; // 主图像
	private Image restImage = null; // 重玩按钮图像
	private Image backImage = null; // 返回按钮图像
	private Image zzImage = null; // Zz 图像

	private int frameCount = 0; // 动画帧计数器
	private int offsetX; // 横向偏移 与动画帧计数器一起用以实现各种动画效果
	private int offsetY; // 纵向偏移 与动画帧计数器一起用以实现各种动画效果

	private int index; // 总是0
	private Image titleImage; // 标题图像
	private Image iconImage; // 图标图像
	private Image nameImage; // 名称图像

	private int type; // 奖励类型
	private int itemIndex; // 道具索引
	private int value; // 奖励数量

	public CgScreen() {
		index = 0;
	}

	// 设置状态 重置坐标
	public final void setState(byte state) {
		// A repeated call with the current state does nothing, so the state 4 reward is granted
		// only once per entry.
		if (currentState == state) {
			return;
		}

		// offsetX is reset for every state, but frameCount and offsetY only for the banner states
		// 0, 1, 2, 3, 6 and 7.
		offsetX = 0;
		currentState = state;

		switch (state) {
		case 0:
			frameCount = 0;
			offsetY = 0;
			zzImage = ImageLoader.createImage("/cg_res/rd_zz.png");
			break;

		case 3:
			frameCount = 0;
			offsetY = 0;
			zzImage = ImageLoader.createImage("/cg_res/rd_zz.png");
			break;

		case 1:
			frameCount = 0;
			offsetY = 0;
			image = ImageLoader.createImage("/cg_res/rd_0.png");
			break;

		case 2:
			frameCount = 0;
			offsetY = 0;
			image = ImageLoader.createImage("/cg_res/rd_1.png");
			break;

		case 6:
			frameCount = 0;
			offsetY = 0;
			image = ImageLoader.createImage("/cg_res/rd_2.png");
			break;

		case 7:
			frameCount = 0;
			offsetY = 0;
			image = ImageLoader.createImage("/cg_res/rd_3.png");
			break;

		case 4: // 获得奖励
			image = ImageLoader.createImage("/cg_res/cg_win.png");

			// The map id picks the reward kind: gold for maps 0, 1, 7 to 11, 13, 15, 17, 19 and
			// 26, a gem for maps 2 to 6, and quick item 7 for the even maps 12 to 20.
			switch (RoleData.mapId) {
			case 0:
			case 1:
			case 13:
			case 15:
			case 17:
			case 19:
				type = 4;
				itemIndex = 0;
				// Gold amount by map id: 0 gives 2000, 1 gives 3000, 13 gives 2000, 15 gives
				// 3000, 17 gives 4000, and 19 gives 5000.
				value = RoleData.mapId == 0 ? 2000 : RoleData.mapId == 1 ? 3000 : RoleData.mapId == 13 ? 2000 : RoleData.mapId == 15 ? 3000 : RoleData.mapId == 17 ? 4000 : 5000;
				iconImage = SceneRenderer.goldIcon;
				nameImage = SceneRenderer.goldName;
				break;

			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				type = 3;
				// Item index by map id: 2 gives 14, 3 gives 11, 4 gives 10, 5 gives 12, and 6
				// gives 8.
				itemIndex = RoleData.mapId == 2 ? 14 : RoleData.mapId == 3 ? 11 : RoleData.mapId == 4 ? 10 : RoleData.mapId == 5 ? 12 : 8;
				value = 1;
				// The same itemIndex selects both images, so map 2 shows gemIcons[14] and
				// gemNames[14].
				iconImage = SceneRenderer.gemIcons[itemIndex];
				nameImage = SceneRenderer.gemNames[itemIndex];
				break;

			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 26:
				type = 4;
				itemIndex = 0;
				// Gold by map id: 7 gives 2500, 8 gives 3000, 9 gives 4000, 10 and 26 give 5000,
				// and 11, the one case left, gives 1000.
				value = RoleData.mapId == 7 ? 2500 : RoleData.mapId == 8 ? 3000 : RoleData.mapId == 9 ? 4000 : RoleData.mapId == 10 ? 5000 : RoleData.mapId == 26 ? 5000 : 1000;
				iconImage = SceneRenderer.goldIcon;
				nameImage = SceneRenderer.goldName;
				break;

			case 12:
			case 14:
			case 16:
			case 18:
			case 20:
				type = 2;
				itemIndex = 7;
				// The count rises with the map id: 12 gives 1, and each step of 2 adds one, up to
				// 5 at map 20.
				value = RoleData.mapId == 12 ? 1 : RoleData.mapId == 14 ? 2 : RoleData.mapId == 16 ? 3 : RoleData.mapId == 18 ? 4 : 5;
				iconImage = SceneRenderer.goodIcons[itemIndex];
				nameImage = SceneRenderer.goodNames[itemIndex];
				break;
			}

			// Grants the reward chosen above. Type 2 adds a quick item, type 3 a gem, and
			// type 4 gold.
			switch (type) {
			case 2:
				MyMid.instance.canvas.inventory.addQuickItem(itemIndex, value);
				break;
			case 3:
				MyMid.instance.canvas.inventory.addGem(itemIndex, value);
				break;
			case 4:
				Inventory.addGold(value);
				break;
			}

			index = 0;
			// paint draws the reward block only once titleImage is set.
			titleImage = ImageLoader.createImage("/restmenu/renwu_5.png");
			break;

		case 5: // 关卡失败
			image = ImageLoader.createImage("/cg_res/cg_lost.png");
			restImage = ImageLoader.createImage("/cg_res/cg_restround.png");
			backImage = ImageLoader.createImage("/cg_res/cg_back.png");
			break;
		}
	}

	// 处理按键
	public final void handleKey(int keyCode) {
		// keyCode is not read in state 4, so any key continues.
		switch (currentState) {
		case 4: // 道具获得
			// 同步角色数据
			for (int i = 0; i < StageScene.instance.mapScene.npcManager.npcs.length; i++) {
				NpcActor npcActor;
				if ((npcActor = StageScene.instance.mapScene.npcManager.npcs[i]).getSide() == -1) {
					// Only actors on side -1 are written back. Their level and exp go into the
					// roleTable row indexed by their state.
					RoleData.roleTable[npcActor.roleId][1] = npcActor.stats.level;
					RoleData.roleTable[npcActor.roleId][2] = npcActor.stats.exp;
				}
			}

			// Gold is copied before the lists below are rebuilt.
			ItemBag.gold = Inventory.gold;

			// The ItemBag lists are emptied first so the copy replaces their contents instead of
			// appending to them.
			MyMid.instance.canvas.itemBag.parts.removeAllElements();
			MyMid.instance.canvas.itemBag.tools.removeAllElements();
			MyMid.instance.canvas.itemBag.gems.removeAllElements();
			MyMid.instance.canvas.itemBag.goods.removeAllElements();

			// The Inventory lists are copied into the ItemBag lists first and cleared after. Clearing
			// first would lose the items just won.
			for (int i = 0; i < MyMid.instance.canvas.inventory.parts.size(); i++) {
				MyMid.instance.canvas.itemBag.parts.addElement(MyMid.instance.canvas.inventory.parts.elementAt(i));
			}

			for (int i = 0; i < MyMid.instance.canvas.inventory.tools.size(); i++) {
				MyMid.instance.canvas.itemBag.tools.addElement(MyMid.instance.canvas.inventory.tools.elementAt(i));
			}

			for (int i = 0; i < MyMid.instance.canvas.inventory.gems.size(); i++) {
				MyMid.instance.canvas.itemBag.gems.addElement(MyMid.instance.canvas.inventory.gems.elementAt(i));
			}

			// Quick items land in the goods list of ItemBag.
			for (int i = 0; i < MyMid.instance.canvas.inventory.quickItems.size(); i++) {
				MyMid.instance.canvas.itemBag.goods.addElement(MyMid.instance.canvas.inventory.quickItems.elementAt(i));
			}

			MyMid.instance.canvas.inventory.parts.removeAllElements();
			MyMid.instance.canvas.inventory.tools.removeAllElements();
			MyMid.instance.canvas.inventory.gems.removeAllElements();
			MyMid.instance.canvas.inventory.quickItems.removeAllElements();

			// Transition 10 is the default; map 0 overrides it with 0 below.
			ScreenFx.setTransition(10);

			switch (RoleData.mapId) {
			// Maps 0, 3 and 5 stay in the current scene. They set StageScene.state to 0 and start
			// script 2, or script 4 for map 5. They clear currentState so a later setState(4)
			// grants again.
			case 0:
				ScreenFx.setTransition(0);
				StageScene.state = 0;
				currentState = -1;
				StageScene.instance.mapScene.scriptRunner.start(2);
				break;

			case 3:
				ScreenFx.setTransition(10);
				StageScene.state = 0;
				currentState = -1;
				StageScene.instance.mapScene.scriptRunner.start(2);
				break;

			case 5:
				ScreenFx.setTransition(10);
				StageScene.state = 0;
				currentState = -1;
				StageScene.instance.mapScene.scriptRunner.start(4);
				break;

			case 1:
				// The map id and stage must be set before LoadingScreen.enter, which receives the
				// new map id. Map 1 leads to map 30 and stage 2.
				RoleData.mapId = 30;
				RoleData.stage = 2;
				LoadingScreen.enter(2, RoleData.mapId);
				break;

			// As with map 1: map 2 leads to map 31 and stage 3, map 4 to 33 and stage 5, and map 6
			// to 36 and stage 7.
			case 2:
				RoleData.mapId = 31;
				RoleData.stage = 3;
				LoadingScreen.enter(2, RoleData.mapId);
				break;

			case 4:
				RoleData.mapId = 33;
				RoleData.stage = 5;
				LoadingScreen.enter(2, RoleData.mapId);
				break;

			case 6:
				RoleData.mapId = 36;
				RoleData.stage = 7;
				LoadingScreen.enter(2, RoleData.mapId);
				break;

			case 11:
				// Maps 11 to 20 each set flags[mapId - 11] before entering loading mode 5. For
				// example, map 15 sets flags[4].
				RoleData.flags[0] = true;
				LoadingScreen.enter(5, 0);
				break;

			case 12:
				RoleData.flags[1] = true;
				LoadingScreen.enter(5, 0);
				break;

			case 13:
				RoleData.flags[2] = true;
				LoadingScreen.enter(5, 0);
				break;

			case 14:
				RoleData.flags[3] = true;
				LoadingScreen.enter(5, 0);
				break;

			case 15:
				RoleData.flags[4] = true;
				LoadingScreen.enter(5, 0);
				break;

			case 16:
				RoleData.flags[5] = true;
				LoadingScreen.enter(5, 0);
				break;

			case 17:
				RoleData.flags[6] = true;
				LoadingScreen.enter(5, 0);
				break;

			case 18:
				RoleData.flags[7] = true;
				LoadingScreen.enter(5, 0);
				break;

			case 19:
				RoleData.flags[8] = true;
				LoadingScreen.enter(5, 0);
				break;

			case 20:
				RoleData.flags[9] = true;
				LoadingScreen.enter(5, 0);
				break;

			case 26:
				// The value is saved before loading, and paint uses it to hide the reward block
				// for map 26.
				GameStorage.tutorialStates[5] = 1;
				GameStorage.saveSummaries();
				LoadingScreen.enter(1, 1);
				break;

			// Maps 7 to 10 get only the data sync above.
			default:
				break;

			}
			break;

		case 5: // 关卡失败
			switch (keyCode) {
			// Key -7 returns and key -6 replays the same map. Other keys do nothing.
			case -7: // 返回
				LoadingScreen.enter(1, -1);
				break;

			case -6: // 重玩
				LoadingScreen.enter(2, RoleData.mapId);
				break;
			}
			break;

		}
	}

	// 绘制窗口
	public final void paint(Graphics g) {
		switch (currentState) {
		case 0:

			// Frames 1 to 19 raise offsetY by 2 each; it passes -13 on frame 7 and is clamped
			// there.
			frameCount++;
			if (frameCount < 20) {
				offsetY -= 2;

				if (offsetY < -13) {
					offsetY = -13;
				}

			} else if (frameCount < 40) {

				if (zzImage == null) {
					zzImage = ImageLoader.createImage("/cg_res/rd_zz.png");
				}

				// Frames 20 to 39 draw the Zz image centred at the top area.
				g.drawImage(zzImage, 160, 80, Graphics.HCENTER | Graphics.TOP);

			} else if (frameCount < 60) {
				// From -13, frames 40 to 45 reach -1, and frame 46 gives +1, which is clamped to 0
				// and ends this state.
				offsetY += 2;

				if (offsetY > 0) {
					offsetY = 0;
					// setState(1) resets frameCount and offsetX and loads rd_0, so the next paint
					// starts the first banner.
					setState((byte) 1);
				}
			}
			break;

		case 3:

			// Same timeline as state 0 but with no drawing and no following state; after frame 59
			// nothing changes.
			frameCount++;
			if (frameCount < 20) {
				offsetY -= 2;

				if (offsetY < -13) {
					offsetY = -13;
				}

			} else if (frameCount >= 40 && frameCount < 60) {
				offsetY += 2;

				if (offsetY > 0) {
					offsetY = 0;
				}
			}
			break;

		case 1:
		case 2:
		case 6:
		case 7:

			frameCount++;
			if (frameCount < 20) {
				offsetY -= 2;

				if (offsetY < -13) {
					offsetY = -13;
				}

				// offsetX grows by 20 per frame and reaches 160, the screen's centre, on frame 8.
				offsetX += 20;

				if (offsetX > 160) {
					offsetX = 160;
				}

			} else if (frameCount >= 40 && frameCount < 60) {
				offsetY += 2;

				if (offsetY > 0) {
					offsetY = 0;
				}

				// No clamp here: the banner slides right off the 320-wide screen, reaching 560 by
				// frame 59.
				offsetX += 20;
			}

			g.drawImage(image, offsetX, 80, Graphics.VCENTER | Graphics.HCENTER);
			break;

		case 4: // 道具获得
			if (image == null) {
				return;
			}

			g.setColor(0x000000);
			// The black fill covers the whole 320 by 240 screen under the reward layout.
			g.fillRect(0, 0, 320, 240);

			g.drawImage(image, 160, 0, Graphics.HCENTER | Graphics.TOP);

			// The reward block is hidden for map 26 once tutorialStates[5] is 1, the value
			// handleKey stores for that map.
			if (!(RoleData.mapId == 26 && GameStorage.tutorialStates[5] == 1)) {

				// 奖励信息
				if (titleImage != null) {
					g.setColor(0xB79472);
					g.fillRect(0, 120, 320, 20);
					g.drawImage(titleImage, 160, 122, Graphics.HCENTER | Graphics.TOP);

					g.drawImage(SceneRenderer.iconFrame, 160, 155, Graphics.VCENTER | Graphics.HCENTER);
					g.drawImage(iconImage, 160, 155, Graphics.VCENTER | Graphics.HCENTER);
					g.setColor(0x706050);
					g.fillRect(0, 172, 320, 20);

					// The name ends at x 160, blueDigits[12] sits at 162 and the number starts at
					// 170, so the three read as one centred line.
					g.drawImage(nameImage, 160, 174, Graphics.RIGHT | Graphics.TOP);
					g.drawImage(DialogUi.blueDigits[12], 162, 177, Graphics.LEFT | Graphics.TOP);

					GameUtil.drawNumber(g, DialogUi.blueDigits, value, 170, 177, true);
				}
			}

			// The prompt blinks, shown for 10 of every 20 values of frameCounter.
			if (GameHelp.frameCounter % 20 < 10) {
				g.setColor(0xffffff);
				g.setFont(GameHelp.font);
				g.drawString("按任意键建继续", 160, 234, Graphics.HCENTER | Graphics.BOTTOM);
			}
			break;

		case 5: // 关卡失败
			// Nothing is drawn until the state 5 images have loaded.
			if (image == null) {
				return;
			}

			if (restImage == null) {
				return;
			}

			g.setColor(0x000000);
			g.fillRect(0, 0, 320, 240);

			g.drawImage(image, 160, 120, Graphics.VCENTER | Graphics.HCENTER);
			// Replay sits at the bottom left and back at the bottom right, matching keys -6 and -7
			// in handleKey.
			g.drawImage(restImage, 0, 240, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(backImage, 320, 240, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}
	}
}

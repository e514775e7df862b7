package main;

import static main.TitleMenuTest.menu;
import static main.TitleMenuTest.menuReady;
import static main.TitleMenuTest.openEntry;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import unnamed.BattleScene;
import unnamed.GameStorage;
import unnamed.NpcActor;
import unnamed.NpcManager;
import unnamed.StageScene;

/** Training (新兵): six tutorials unlocked in turn; each plays its guided level 21..26 and comes back to the list. */
public class TrainingTest extends GameTest {

	@Test
	public void lockedEntryRefusedThenEachFinishedTutorialUnlocksTheNext() throws Exception {
		toTitle();
		openEntry(1);
		// Index 1 is the second tutorial, still locked; the sleep after fire lets a wrongly opened
		// level show up before the asserts check that the scene and menu state are unchanged.
		press(RIGHT); // tutorial 1 is locked: fire does nothing
		assertEquals(1, menu("tutorialIndex"));
		press(FIRE);
		sleep(500);
		assertEquals(1, GameCanvas.scene);
		assertEquals(1, menu("state"));

		// tutorial 0 (level 21): the guide's pages and highlights, any key turns a page
		press(LEFT);
		press(FIRE);
		waitFor("level 21", () -> GameCanvas.scene == 2 && NewGameTest.level() == 21);
		// Fire turns every remaining page; the loop ends only when the level hands back to the
		// title scene.
		while (GameCanvas.scene == 2) {
			press(FIRE);
		}
		waitFor("the title", () -> GameCanvas.scene == 1);
		menuReady(1);
		// Read from these asserts: 1 is finished, 0 is unlocked and playable, -1 is locked. The
		// save record must match memory.
		assertArrayEquals(new int[] { 1, 0, -1, -1, -1, -1 }, GameStorage.tutorialStates);
		assertArrayEquals(new int[] { 1, 0, -1, -1, -1, -1 }, savedFlags());

		// tutorial 1 (level 22): the guide waits for the hero chosen, "move" chosen and a lit tile
		while (menu("tutorialIndex") != 1) {
			press(RIGHT);
		}
		press(FIRE);
		waitFor("level 22", () -> GameCanvas.scene == 2 && NewGameTest.level() == 22);
		// The hero is looked up before the guide starts, so the same actor can be checked after it
		// walks.
		NpcActor hero = StageScene.instance.mapScene.npcManager.findNpcAt(1, 0);
		fireUntilStep(205);
		cursorTo(hero.positionX, hero.positionY);
		press(FIRE); // the hero's command ring
		fireUntilStep(209);
		press(FIRE); // move
		fireUntilStep(212);
		// Cursor positions are pixels on 30-pixel tiles, so (30,60) is tile column 1, row 2.
		cursorTo(30, 60);
		press(FIRE);
		// Waiting until the move ends keeps later fire presses from landing mid-walk.
		waitFor("the hero walks to (30,60)", () -> hero.positionX == 30 && hero.positionY == 60 && !NpcManager.battleScene.moving);
		while (GameCanvas.scene == 2) {
			press(FIRE);
		}
		waitFor("the title", () -> GameCanvas.scene == 1);
		menuReady(1);
		assertArrayEquals(new int[] { 1, 1, 0, -1, -1, -1 }, GameStorage.tutorialStates);
		assertArrayEquals(new int[] { 1, 1, 0, -1, -1, -1 }, savedFlags());
	}

	/** The tutorial states in "ch_sc", after the two slot summaries. */
	static int[] savedFlags() throws Exception {
		DataInputStream in = SaveLoadTest.record("ch_sc", 1);
		// One byte plus twelve ints (1 + 48 = 49 bytes) come before the six states. If that layout
		// changes, this reads shifted values.
		in.skipBytes(1 + 12 * 4);
		int[] flags = new int[6];
		for (int i = 0; i < 6; i++) {
			flags[i] = in.readInt();
		}
		return flags;
	}

	/** Turns the guide's pages until it waits on the given step for the player. */
	static void fireUntilStep(int step) {
		// The 60-press cap makes a guide that never reaches the step fail the assert instead of
		// looping forever.
		for (int i = 0; i < 60 && StageScene.stepCode != step; i++) {
			press(FIRE);
		}
		assertEquals(step, StageScene.stepCode);
	}

	static void send(boolean down, int key) {
		// Keys are posted with callSerially so they run on the display's event thread, in order
		// with other events.
		Display.getDisplay(MyMid.instance).callSerially(() -> {
			if (down) {
				canvas().keyPressed(key);
			} else {
				canvas().keyReleased(key);
			}
		});
	}

	/** The map cursor moves while an arrow is held and finishes its tile when it is let go: one tile per hold. */
	static void cursorTo(int x, int y) {
		BattleScene b = NpcManager.battleScene;
		while (b.getPixelX() != x || b.getPixelY() != y) {
			// The x axis is closed first, then y.
			int key = b.getPixelX() > x ? LEFT : b.getPixelX() < x ? RIGHT : b.getPixelY() > y ? UP : DOWN;
			int ox = b.getPixelX(), oy = b.getPixelY();
			send(true, key);
			// The key is held until the cursor has left its spot; releasing earlier could end the
			// hold without any move.
			waitFor("the cursor moves", () -> b.getPixelX() != ox || b.getPixelY() != oy);
			send(false, key);
			// The next hold starts only once the cursor sits on a tile again.
			waitFor("the cursor on a tile", () -> b.getPixelX() % 30 == 0 && b.getPixelY() % 30 == 0);
		}
	}
}

package main;

import static main.NewGameTest.level;
import static main.NewGameTest.toLevel27;
import static main.TitleMenuTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.DialogBox;
import unnamed.LoadingScreen;
import unnamed.NpcManager;
import unnamed.RoleData;
import unnamed.ScriptPlayer;
import unnamed.ScrollText;
import unnamed.ScrollingTileMap;
import unnamed.StageScene;

public class StoryMapTest extends GameTest {

	static boolean dialogueOpen() {
		return !StageScene.instance.mapScene.controller.isIdle();
	}

	/** Turns the dialogue's pages until it closes. */
	static void closeDialogue() {
		while (dialogueOpen()) {
			press(FIRE);
		}
	}

	/** Holds an arrow until the hero sets off, then lets go, as a short press does. */
	static void step(int key) {
		int x = NpcManager.battleScene.positionX, y = NpcManager.battleScene.positionY;
		Display.getDisplay(MyMid.instance).callSerially(() -> canvas().keyPressed(key));
		waitFor("the hero to set off", () -> NpcManager.battleScene.positionX != x || NpcManager.battleScene.positionY != y);
		Display.getDisplay(MyMid.instance).callSerially(() -> canvas().keyReleased(key));
		waitFor("the hero to stop on a tile", () -> NpcManager.battleScene.positionX % 30 == 0 && NpcManager.battleScene.positionY % 30 == 0);
		sleep(200);
	}

	/** What a script's gamecg does: sets the interlude screen. */
	static void interlude(int id) {
		Display.getDisplay(MyMid.instance).callSerially(() -> canvas().interlude.setScreen(id));
		waitFor("interlude " + id, () -> (Integer) field(canvas().interlude, "screenId") == id);
	}

	/** The key a script's waiting state passes on to the interlude. */
	static void interludeKey(int key) {
		Display.getDisplay(MyMid.instance).callSerially(() -> canvas().interlude.onKey(key));
		sleep(120);
	}

	@Test
	public void scriptDialogueInterludeTriggerThenNextLevelAndWalk() {
		toLevel27();

		// level 27's script: talk 0 opens the dialogue box; keys turn its pages and close it
		waitFor("dialogue 0", StoryMapTest::dialogueOpen);
		closeDialogue();

		// gamecg 2: the full-screen interlude (StoryScreen2); RSK closes it
		waitFor("the interlude", () -> (Integer) field(canvas().interlude, "screenId") == 2);
		assertTrue(canvas().interlude.isVisible());
		press(RSK);
		assertFalse(canvas().interlude.isVisible());

		// moveright 90: the hero walks from (0, 0) into the trigger area at (90, 0): dialogue 1 opens
		assertEquals(0, NpcManager.battleScene.positionX);
		waitFor("dialogue 1", StoryMapTest::dialogueOpen);
		assertEquals(90, NpcManager.battleScene.positionX);
		assertEquals(0, NpcManager.battleScene.positionY);
		closeDialogue();

		// story 0: the script's scene change loads level 0, whose own script talks and ends
		waitFor("level 0", () -> GameCanvas.scene == 2 && level() == 0);
		assertEquals(0, RoleData.mapId);
		waitFor("its dialogue", StoryMapTest::dialogueOpen);
		closeDialogue();
		waitFor("the free cursor", () -> !ScriptPlayer.isStarted() && StageScene.state == 0
				&& (Integer) field(NpcManager.battleScene, "mode") == 0);

		// a once-only dialogue is marked by its row, whatever line its text ID (field [1]) names
		((int[][]) field(field(StageScene.instance.mapScene.controller, "script"), "lineInfo"))[2][1] = 4;
		// the free cursor walks a tile at a time: two right, two down, onto level 0's trigger tile (2, 2)
		int x = NpcManager.battleScene.positionX, y = NpcManager.battleScene.positionY;
		step(RIGHT);
		assertEquals(x + 30, NpcManager.battleScene.positionX);
		step(RIGHT);
		step(DOWN);
		assertEquals(y + 30, NpcManager.battleScene.positionY);
		assertFalse(dialogueOpen());
		step(DOWN);
		assertTrue(dialogueOpen());
		closeDialogue();
		// it opens once: stepping off and back on leaves it shut, and the battle goes on
		step(DOWN);
		step(UP);
		waitFor("the dialogue runner idle", () -> (Byte) field(StageScene.instance.mapScene.controller, "state") == 0);
		sleep(300);
		assertFalse(dialogueOpen());
		step(UP); // onto a unit of the player's at (2, 1): fire chooses it
		press(FIRE);
		assertSame(StageScene.instance.mapScene.npcManager.findNpcAt(1, 2), NpcManager.battleScene.actor);

		// gamecg 12: the portrait card of entry 11 opens to its text; RSK shuts it
		interlude(12);
		waitFor("the card's text", () -> (Integer) field(canvas().interlude, "stage") == 1);
		interludeKey(RSK);
		waitFor("the card shut", () -> !canvas().interlude.isVisible());

		// gamecg 31: its text scrolls in as on the other text screens; RSK hides it
		interlude(31);
		waitFor("the text to scroll in", () -> (Integer) field(ScrollText.instance, "pause") < 100);
		interludeKey(RSK);
		assertFalse(canvas().interlude.isVisible());

		// gamecg 36 after a picture screen (28): its text has no picture over it
		interlude(28);
		interlude(36);
		Image shot = Image.createImage(320, 240);
		int[] corner = { 0, 0 };
		Display.getDisplay(MyMid.instance).callSerially(() -> {
			canvas().interlude.paint(shot.getGraphics(), 0, 0);
			shot.getRGB(corner, 0, 1, 4, 4, 1, 1);
			corner[1] = 1;
		});
		waitFor("the screen painted", () -> corner[1] == 1);
		assertEquals("nothing drawn in the top-left corner", 0xffffff, corner[0] & 0xffffff);
		interludeKey(RSK);

		// a scene change to a stage with no map data (41) keeps level 0's trees: (3, 10) frame 0, the rest empty
		LoadingScreen.enter(2, 41);
		waitFor("stage 41", () -> GameCanvas.scene == 2 && level() == 41);
		short[][] trees = (short[][]) field(StageScene.instance.mapScene, "treeLayout");
		assertEquals(0, trees[3][10]);
		assertEquals(-1, trees[0][0]);

		// the overlay's scene switch: -1000 loads the title
		StageScene.instance.mapScene.panel.enterScene(-1000);
		waitFor("the title", () -> GameCanvas.scene == 1);
	}

	@Test
	public void everyDrawnCharacterCountsOnlyTheColourCodeDoesNot() {
		DialogBox box = new DialogBox();
		box.setText(DialogBox.FONT, "$bgood bad", -1, 0, 0, 0, 0, 0);
		assertEquals(8, field(box, "totalChars")); // "good bad"
	}

	/** The colour the map shows at a screen pixel, painted at (0, 0). */
	static int shown(ScrollingTileMap map, int x, int y) {
		Image screen = Image.createImage(320, 240);
		map.paint(screen.getGraphics(), 0, 0);
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xffffff;
	}

	@Test
	public void theTileMapDrawsMapsSmallerThanTheScreenOrItsBufferInEachMode() {
		Image sheet = Image.createImage(60, 30); // tile 0 red, tile 1 blue
		Graphics g = sheet.getGraphics();
		g.setColor(0xff0000);
		g.fillRect(0, 0, 30, 30);
		g.setColor(0x0000ff);
		g.fillRect(30, 0, 30, 30);
		for (byte mode = 0; mode < 3; mode++) {
			// 10x8 tiles, narrower than the screen: all drawn, and no scroll
			ScrollingTileMap map = new ScrollingTileMap(320, 240, 30, mode);
			map.load(sheet, new short[1][8][10], 0, 0, 6);
			map.moveTo(30, 30);
			assertEquals(0, map.getX());
			assertEquals(0xff0000, shown(map, 285, 225));
			// 16x7 tiles, its last column blue, lower than the screen: it scrolls to its right edge
			short[][][] wide = new short[1][7][16];
			for (short[] row : wide[0]) {
				row[15] = 1;
			}
			map.load(sheet, wide, 0, 0, 6);
			map.moveTo(160, 0);
			assertEquals(160, map.getX());
			assertEquals(0, map.getY());
			assertEquals(0x0000ff, shown(map, 315, 15));
		}
	}
}

package main;

import static main.BattleTest.toBattle;
import static main.TitleMenuTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.GameHelp;
import unnamed.GuideScreen;
import unnamed.MusicPlayer;
import unnamed.StageScene;

/** RSK on the battle's free cursor: the guide's mission brief, volume, help topics, and quit to the title. */
public class BattleGuideTest extends GameTest {

	@Test
	public void rskOpensTheGuideAndItsQuitGoesToTheTitle() {
		toTitle();
		toBattle();
		press(RSK);
		assertEquals("the guide, on the mission brief", 1, StageScene.state);
		// the chapter story rises through the row under the outcome row
		GuideScreen brief = (GuideScreen) field(StageScene.instance, "guideScreen");
		Image shot = Image.createImage(320, 240);
		// One strip, 150 pixels wide and one text line (fontHeight + 2) high.
		int[] row = new int[150 * (GameHelp.fontHeight + 2)];
		boolean[] story = { false, false };
		// Painting through callSerially runs on the event thread, in step with the game's own
		// painting.
		Display.getDisplay(MyMid.instance).callSerially(() -> {
			// Up to 120 frames give the rising text time to enter the strip. The loop stops at the
			// first bright pixel.
			for (int frame = 0; frame < 120 && !story[0]; frame++) {
				brief.paint(shot.getGraphics(), 160, 0);
				// The strip starts at x = 85. With fontHeight 14, y = 25 + 16 + 80 + 2 * 16 = 153.
				shot.getRGB(row, 0, 150, 85, 25 + 16 + 80 + 2 * (GameHelp.fontHeight + 2), 150, GameHelp.fontHeight + 2);
				for (int p : row) {
					// Tests the green channel only.
					story[0] |= (p >> 8 & 0xff) > 100; // brighter than the panel and its border
				}
			}
			story[1] = true;
		});
		waitFor("the frames painted", () -> story[1]);
		assertTrue("the chapter story is drawn", story[0]);
		press(RSK);
		assertEquals("back on the map", 0, StageScene.state);

		press(RSK);
		press(RIGHT);
		press(FIRE); // the volume
		int volume = MusicPlayer.volume;
		// The volume repeats only while the key stays down across frames, which press() does not
		// do.
		Display.getDisplay(MyMid.instance).callSerially(() -> canvas().keyPressed(RIGHT));
		sleep(300);
		Display.getDisplay(MyMid.instance).callSerially(() -> canvas().keyReleased(RIGHT));
		sleep(120);
		assertTrue(MusicPlayer.volume > volume);

		press(RSK);
		press(RIGHT);
		press(FIRE); // the help topics
		Object guide = field(StageScene.instance, "guideScreen");
		Object topic = field(guide, "helpText");
		press(DOWN);
		assertNotEquals(topic, field(guide, "helpText"));

		press(RSK);
		press(RIGHT);
		press(FIRE); // quit
		press(FIRE); // confirmed
		waitFor("the title", () -> GameCanvas.scene == 1);
	}
}

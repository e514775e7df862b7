package main;

import static main.BattleTest.toBattle;
import static main.TitleMenuTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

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
		press(RSK);
		assertEquals("back on the map", 0, StageScene.state);

		press(RSK);
		press(RIGHT);
		press(FIRE); // the volume
		int volume = MusicPlayer.volume;
		Display.getDisplay(MyMid.instance).callSerially(() -> canvas().keyPressed(RIGHT));
		sleep(300);
		Display.getDisplay(MyMid.instance).callSerially(() -> canvas().keyReleased(RIGHT));
		sleep(120);
		assertTrue(MusicPlayer.volume > volume);

		press(RSK);
		press(RIGHT);
		press(FIRE); // the help topics
		Object guide = field(StageScene.instance, "effects");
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

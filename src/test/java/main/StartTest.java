package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.MusicPlayer;

public class StartTest extends GameTest {

	@Test
	public void logosThenSoundChoiceThenTitle() {
		waitFor("the logos", () -> GameCanvas.scene == 0);
		while (GameCanvas.scene == 0) {
			press(FIRE);
			press(LSK);
		}
		assertEquals(60, MusicPlayer.volume);
		waitFor("the title", () -> GameCanvas.scene == 1);
	}
}

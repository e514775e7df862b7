/*
 * Drives the running game through the title and a new game, checking the track MusicPlayer holds
 * and its Player's state. Hiding the canvas pauses the music, and only a key pressed after the
 * canvas shows again restarts it.
 */
package main;

import static main.TitleMenuTest.field;
import static main.TitleMenuTest.menuReady;
import static main.TitleMenuTest.music;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.MusicPlayer;

public class MusicTest extends GameTest {

	@Test
	public void eachSceneHasItsTrackAndHidingPausesUntilAKey() {
		toTitle(LSK);
		assertEquals(4, MusicPlayer.instance.currentTrack);
		waitFor("the title music", () -> music().getState() == Player.STARTED);

		MyMid.instance.showScreen((byte) 1);
		waitFor("the canvas hidden", () -> !canvas().isShown());
		waitFor("the music paused", () -> music().getState() == Player.PREFETCHED);
		// Back on screen, the canvas state stays 0 and the player stays prefetched until DOWN
		// moves the state to 1 and starts playback.
		MyMid.instance.showScreen((byte) 0);
		waitFor("the canvas shown", () -> canvas().isShown());
		sleep(300);
		assertEquals(0, field(canvas(), "state"));
		assertEquals(Player.PREFETCHED, music().getState());
		press(DOWN);
		assertEquals(1, field(canvas(), "state"));
		assertEquals(Player.STARTED, music().getState());

		// a new game: the prologue plays the camp and story track
		menuReady(-2);
		press(FIRE);
		menuReady(-1);
		press(FIRE);
		press(RSK);
		waitFor("the prologue", () -> GameCanvas.scene == 4);
		assertEquals(3, MusicPlayer.instance.currentTrack);
		assertEquals(Player.STARTED, music().getState());
	}
}

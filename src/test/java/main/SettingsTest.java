/*
 * Holds the arrow keys on the settings entry, checking that the volume moves only while a key is
 * held and stays within 0 to 100.
 */
package main;

import static main.TitleMenuTest.music;
import static main.TitleMenuTest.openEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.MusicPlayer;

public class SettingsTest extends GameTest {

	@Test
	public void heldKeysRaiseAndLowerTheVolumeWithin0To100() {
		toTitle();
		assertEquals(0, MusicPlayer.volume);
		openEntry(3);
		canvas().keyPressed(UP);
		waitFor("the volume at 100", () -> MusicPlayer.volume == 100);
		// rising from 0 starts the title track that was chosen while silent
		assertEquals(4, MusicPlayer.instance.currentTrack);
		assertEquals(Player.STARTED, music().getState());
		sleep(300);
		canvas().keyReleased(UP);
		assertEquals(100, MusicPlayer.volume);
		canvas().keyPressed(DOWN);
		// After 600 ms of DOWN and then the release, two readings 300 ms apart must match.
		sleep(600);
		canvas().keyReleased(DOWN);
		sleep(100);
		int held = MusicPlayer.volume;
		sleep(300);
		assertEquals(held, MusicPlayer.volume);
		canvas().keyPressed(DOWN);
		waitFor("the volume at 0", () -> MusicPlayer.volume == 0);
		// At volume 0, MusicPlayer holds no player.
		assertNull(music());
		sleep(300);
		canvas().keyReleased(DOWN);
		assertEquals(0, MusicPlayer.volume);
	}
}

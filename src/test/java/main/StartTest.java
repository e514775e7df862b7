package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.MusicPlayer;

public class StartTest extends GameTest {

	@Test
	public void logosThenSoundChoiceThenTitle() {
		toTitle(LSK);
		assertEquals(60, MusicPlayer.volume);
	}
}

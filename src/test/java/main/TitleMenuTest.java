package main;

import static org.junit.Assert.assertEquals;


import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.MusicPlayer;

public class TitleMenuTest extends GameTest {

	/** A field of the title screen, as its paint and keyPressed read it. */
	static int menu(String name) {
		Object v = field(canvas().titleMenu, name);
		return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : (Integer) v;
	}

	/**
	 * Waits until the title screen takes keys in the given state (-2 press any key, -1 the menu, 0..6 an entry).
	 * Its paint turns input off while a panel slides, so each check follows a paint of the state shown.
	 */
	static void menuReady(int state) {
		waitFor("title state " + state, () -> {
			canvas().repaint();
			canvas().serviceRepaints();
			return menu("state") == state && menu("inputEnabled") == 1;
		});
	}

	/** From "press any key" to the chosen title entry. */
	static void openEntry(int entry) {
		menuReady(-2);
		press(FIRE);
		menuReady(-1);
		while (menu("menuIndex") != entry) {
			press(RIGHT);
		}
		press(LSK);
		menuReady(entry);
	}

	/** The music player now in MusicPlayer, or null. */
	static Player music() {
		return (Player) field(MusicPlayer.instance, "player");
	}

	@Test
	public void anyKeyThenSevenEntriesCycledAndChosen() {
		toTitle();
		menuReady(-2);
		press(UP);
		menuReady(-1);
		press(LEFT);
		assertEquals(6, menu("menuIndex"));
		for (int i = 0; i < 7; i++) {
			press(RIGHT);
			assertEquals(i, menu("menuIndex"));
		}
		press(LEFT);
		press(LEFT);
		press(LEFT);
		press(LSK);
		menuReady(3);
		press(RSK);
		menuReady(-1);
		press(RIGHT);
		press(FIRE);
		menuReady(4);
	}
}

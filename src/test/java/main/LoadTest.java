package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static main.TitleMenuTest.menu;
import static main.TitleMenuTest.menuReady;

import org.junit.Test;

import unnamed.GameStorage;
import unnamed.ItemBag;
import unnamed.TeamSetupScreen;

/** The title's load entry: two slots from the record stores. */
public class LoadTest extends GameTest {

	@Test
	public void anEmptySlotIsRefusedAndAFullOneOpensTheCampWithItsSave() {
		toTitle();
		openLoad(0);
		press(FIRE); // slot 0, empty on a fresh start
		sleep(300);
		assertEquals(1, GameCanvas.scene);
		assertEquals(2, menu("state"));

		CampTest.toCamp();
		CampTest.sellGood(); // 10 gold, good 0 x4
		CampTest.save(1);
		CampTest.sellGood(); // 20 gold, good 0 x3: not saved
		CampTest.openEntry(6);
		press(FIRE);
		waitFor("the title", () -> GameCanvas.scene == 1);

		openLoad(2); // a save exists: the menu starts on the load entry
		while (GameStorage.selectedSlot != 1) {
			press(DOWN);
		}
		press(FIRE);
		waitFor("the camp", () -> GameCanvas.scene == 5 && TeamSetupScreen.state == 0);
		assertEquals(10, ItemBag.gold);
		assertArrayEquals(new int[] { 0, 4 }, canvas().itemBag.getGood(0));
	}

	/** From "press any key" to the load entry, the menu starting on the given entry. */
	static void openLoad(int firstEntry) {
		menuReady(-2);
		press(FIRE);
		menuReady(-1);
		assertEquals(firstEntry, menu("menuIndex"));
		while (menu("menuIndex") != 2) {
			press(RIGHT);
		}
		press(LSK);
		menuReady(2);
	}
}

/*
 * Opens the title menu's entry 5 and checks that the credits scroll up by themselves, scroll
 * faster while DOWN is held and move back while UP is held; RSK then returns to the top menu.
 */
package main;

import static main.TitleMenuTest.menu;
import static main.TitleMenuTest.menuReady;
import static main.TitleMenuTest.openEntry;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest extends GameTest {

	@Test
	public void creditsScrollUpAndBackWhileHeld() {
		toTitle();
		openEntry(5);
		waitFor("the credits scroll up", () -> menu("aboutScroll") < -10);
		canvas().keyPressed(DOWN);
		waitFor("the credits scroll up fast", () -> menu("aboutScroll") < -100);
		canvas().keyReleased(DOWN);
		canvas().keyPressed(UP);
		// A rising aboutScroll means the text is moving down again while UP is held.
		int from = menu("aboutScroll");
		sleep(300);
		canvas().keyReleased(UP);
		assertTrue(menu("aboutScroll") > from);
		press(RSK);
		menuReady(-1);
	}
}

/*
 * Opens the title menu's help entry (4), whose topics are numbered 0 to 10. It checks that the
 * text scrolls by itself and that LEFT and RIGHT step through the topics, wrapping at the ends;
 * RSK then returns to the top menu.
 */
package main;

import static main.TitleMenuTest.field;
import static main.TitleMenuTest.menu;
import static main.TitleMenuTest.menuReady;
import static main.TitleMenuTest.openEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest extends GameTest {

	@Test
	public void elevenTopicsThatScroll() {
		toTitle();
		openEntry(4);
		String[] first = (String[]) field(canvas().titleMenu, "textLines");
		waitFor("the text scrolls", () -> menu("helpScroll") < -20);
		// LEFT lands on topic 10, puts the scroll back near 0 and replaces the text lines.
		press(LEFT);
		assertEquals(10, menu("helpTopic"));
		assertTrue(menu("helpScroll") > -10);
		assertNotEquals(first[0], ((String[]) field(canvas().titleMenu, "textLines"))[0]);
		// Eleven RIGHT presses go once round all eleven topics and end back on topic 10.
		for (int i = 0; i < 11; i++) {
			press(RIGHT);
		}
		assertEquals(10, menu("helpTopic"));
		press(RSK);
		menuReady(-1);
	}
}

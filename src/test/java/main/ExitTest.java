/*
 * Checks that RSK on the title menu's exit entry (6) returns to the top menu without quitting, and
 * that confirming with LSK ends the MIDlet.
 */
package main;

import static main.TitleMenuTest.menuReady;
import static main.TitleMenuTest.openEntry;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameTest {

	@Test
	public void rightSoftKeyGoesBackLeftSoftKeyEndsTheMidlet() {
		toTitle();
		openEntry(6);
		press(RSK);
		menuReady(-1);
		// Here LSK reopens entry 6, and the MIDlet is still current until the second LSK.
		press(LSK);
		menuReady(6);
		assertSame(MyMid.instance, MIDletBridge.getCurrentMIDlet());
		press(LSK);
		// MicroEmulator has ended the MIDlet and gone back to its launcher
		assertNotSame(MyMid.instance, MIDletBridge.getCurrentMIDlet());
	}
}

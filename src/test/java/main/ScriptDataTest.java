/*
 * Feeds script text to ScriptData, then reads its command table, steps through it and hit-tests
 * its trigger areas. It also checks GameUtil.splitString.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameUtil;
import unnamed.ScriptData;

/** The script section's parser: commands by name with their arguments, trigger areas, bad lines. */
public class ScriptDataTest {

	@Test
	public void commandsAreReadByNameWithTheirArgumentsAndAreasAreHit() {
		ScriptData data = new ScriptData();
		// Two scripts, each headed by an area "x y w h". The note and blank line are skipped, so
		// start is command 0 and gotoxy is command 1.
		data.load("script 0 0 29 29\r\nstart\r\n// a note\r\ngotoxy 300 200\r\nend\r\n\r\nscript 60 30 30 30\r\ntalk 4\r\nend");
		assertTrue(data.loaded);
		assertEquals(2, data.commands.length);
		data.scriptIndex = 0;
		data.commandIndex = 1;
		assertEquals(9, data.currentCommand()); // gotoxy
		assertEquals(300, data.commands[0][1][0]);
		assertEquals(200, data.commands[0][1][1]);
		data.advance();
		assertEquals(8, data.currentCommand()); // end
		// talk is given one argument; the missing second one reads as 0.
		assertEquals(4, data.commands[1][0][0]);
		assertEquals(0, data.commands[1][0][1]);
		// (90, 45) lies in the second area, x 60 to 90 and y 30 to 60, so its right edge counts.
		// (45, 45) misses both areas.
		assertEquals(1, data.hitTest(90, 45));
		assertEquals(-1, data.hitTest(45, 45));
	}

	@Test
	public void noSectionLoadsNothingAndAnUnknownCommandIsRefused() {
		ScriptData data = new ScriptData();
		data.load(null);
		assertFalse(data.loaded);
		assertEquals(-1, data.hitTest(0, 0));
		try {
			data.load("script 0 0 0 0\r\nfly 1");
			throw new AssertionError("an unknown command was taken");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void aTwoCharacterDelimiterSplitsPresentOrAbsent() {
		assertArrayEquals(new String[] { "0|0", "1|1" }, GameUtil.splitString("0|0\r\n1|1", "\r\n"));
		assertArrayEquals(new String[] { "0|0" }, GameUtil.splitString("0|0", "\r\n"));
	}
}

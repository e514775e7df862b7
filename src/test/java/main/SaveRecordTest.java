/*
 * Calls GameStorage's save and load directly, without the camp's menus. It covers a game-slot
 * round trip and a summaries round trip. title() goes to the title only from the logos, so either
 * test works whether it runs first or second.
 */
package main;

import static main.ItemBagTest.assertStacks;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.GameStorage;
import unnamed.ItemBag;
import unnamed.RoleData;

/** The save records' round trips, on the stores the title creates ("ch_game", "ch_sc"). */
public class SaveRecordTest extends GameTest {

	@Test
	public void aGameSlotBringsBackStageGoldBagRolesAndFlags() throws Exception {
		title();
		ItemBag bag = canvas().itemBag;
		RoleData.stage = 3;
		RoleData.sideBattle = 2;
		ItemBag.gold = 4321;
		bag.addPart(7, 2);
		bag.addTool(1, 1);
		bag.addGem(4, 3);
		RoleData.roleTable[5] = new int[] { 5, 9, 40, 7, 1, 4 };
		RoleData.flags[4] = true;
		GameStorage.saveGame(1);

		RecordStore rs = RecordStore.openRecordStore("ch_game", false);
		// Slot 1 is record 2. Five stacks are saved, each adding 8 bytes: the two starting goods
		// plus one part, one tool and one gem.
		assertEquals("471 bytes and 8 a stack", 471 + 5 * 8, rs.getRecordSize(2));
		rs.closeRecordStore();

		// Resetting the bag and adding good 6 shows that the load replaces the bag and roles
		// rather than merging into them.
		RoleData.reset();
		bag.reset();
		bag.addGood(6, 1);
		GameStorage.loadGame(1);

		assertEquals(3, RoleData.stage);
		assertEquals(2, RoleData.sideBattle);
		assertEquals(4321, ItemBag.gold);
		assertStacks(new int[][] { { 7, 2 } }, bag.parts);
		assertStacks(new int[][] { { 1, 1 } }, bag.tools);
		assertStacks(new int[][] { { 4, 3 } }, bag.gems);
		assertStacks(new int[][] { { 0, 5 }, { 2, 3 } }, bag.goods);
		assertArrayEquals(new int[] { 5, 9, 40, 7, 1, 4 }, RoleData.roleTable[5]);
		assertArrayEquals(new int[] { 0, 1, 0, -1, -1, -1 }, RoleData.roleTable[0]);
		assertTrue(RoleData.flags[4]);
	}

	@Test
	public void theSummariesBringBackEachSlotAndTheTutorialStates() {
		title();
		RoleData.stage = 6;
		ItemBag.gold = 777;
		// Copies the current stage and gold into slot 0's summary. saveSummaries then writes it
		// together with the tutorial states.
		GameStorage.setSlotSummary(0);
		GameStorage.tutorialStates[1] = 0;
		GameStorage.tutorialStates[0] = 1;
		GameStorage.saveSummaries();

		// Clearing slot 0 and tutorial 1 in memory makes the checks below depend on loadSummaries.
		GameStorage.slotSummaries[0] = new int[] { -1, -1, -1, -1, -1, -1 };
		GameStorage.tutorialStates[1] = -1;
		GameStorage.loadSummaries();

		assertEquals(0, GameStorage.slotSummaries[0][0]);
		assertEquals(6, GameStorage.slotSummaries[0][4]);
		assertEquals(777, GameStorage.slotSummaries[0][5]);
		assertEquals(-1, GameStorage.slotSummaries[1][0]);
		assertArrayEquals(new int[] { 1, 0, -1, -1, -1, -1 }, GameStorage.tutorialStates);
	}

	static void title() {
		if (GameCanvas.scene == 0) {
			toTitle();
		}
	}
}

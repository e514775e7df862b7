/*
 * Saves two camp states into different slots, reads slot 0's raw records, then loads each slot in
 * turn so the game state switches back and forth. Each record id is one above its slot.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.ItemBag;
import unnamed.RoleData;

/** Save and load in the camp: "ch_game" holds the two slots, "ch_sc" their summaries. */
public class SaveLoadTest extends GameTest {

	@Test
	public void eachSlotBringsBackItsStageGoldBagRolesAndFlags() throws Exception {
		toTitle();
		CampTest.toCamp();
		CampTest.save(1); // the fresh camp

		RoleData.stage = 1; // as the story and a won side mission leave them
		RoleData.flags[0] = true;
		CampTest.buyDivineSet();
		CampTest.openEntry(1);
		press(FIRE);
		press(DOWN);
		press(FIRE); // role 0 takes weapon 10
		press(RSK);
		CampTest.sellGood();
		CampTest.save(0);

		// Slot 0's game record opens with a boolean, then the stage, an int skipped here, then the
		// gold.
		DataInputStream slot0 = record("ch_game", 1);
		assertTrue(slot0.readBoolean());
		assertEquals("stage", 1, slot0.readInt());
		slot0.readInt();
		assertEquals("gold", 10, slot0.readInt());
		// The summary row is a boolean followed by six ints: position 0 is the slot, 4 the stage
		// and 5 the gold.
		DataInputStream summary = record("ch_sc", 1);
		summary.readBoolean();
		int[] row = new int[6];
		for (int i = 0; i < 6; i++) {
			row[i] = summary.readInt();
		}
		assertEquals("slot", 0, row[0]);
		assertEquals("stage", 1, row[4]);
		assertEquals("gold", 10, row[5]);

		CampTest.load(1);
		assertEquals(0, RoleData.stage);
		assertFalse(RoleData.flags[0]);
		assertEquals(0, ItemBag.gold);
		assertArrayEquals(new int[] { 0, 5 }, canvas().itemBag.getGood(0));
		assertEquals(0, canvas().itemBag.tools.size());
		// Entry [3] of role 0 is -1 in the fresh save and 10 after the equip above.
		assertEquals(-1, RoleData.roleTable[0][3]);

		CampTest.load(0);
		assertEquals(1, RoleData.stage);
		assertTrue(RoleData.flags[0]);
		assertEquals(10, ItemBag.gold);
		assertArrayEquals(new int[] { 0, 4 }, canvas().itemBag.getGood(0));
		assertEquals(0, canvas().itemBag.parts.size());
		assertArrayEquals(new int[] { 5, 1 }, canvas().itemBag.getTool(0));
		assertArrayEquals(new int[] { 15, 1 }, canvas().itemBag.getGem(0));
		assertEquals(10, RoleData.roleTable[0][3]);
	}

	/**
	 * Opens an existing store without creating it. getRecord returns a copy of the bytes, so the
	 * stream stays readable after the store closes in finally.
	 */
	static DataInputStream record(String store, int id) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try {
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
		} finally {
			rs.closeRecordStore();
		}
	}
}

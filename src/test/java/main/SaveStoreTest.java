/*
 * Round-trips a SaveData with every field set through SaveStore. It saves and loads under the same
 * five arguments and compares each getter.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.SaveData;
import unnamed.SaveStore;

public class SaveStoreTest extends GameTest {

	@Test
	public void aSavedRecordLoadsBackFromTheSameStore() {
		SaveData saved = new SaveData();
		saved.setVersion(1);
		saved.setLevel(7);
		// The non-ASCII strings, and a timestamp beyond int range further down, check that text
		// and the long field survive the store's encoding.
		saved.setName("刘邦");
		saved.setPlace("沛县");
		saved.setNote("note");
		saved.setGold(1234);
		saved.setOwner("owner");
		saved.setScene("scene");
		saved.setFinished(true);
		saved.setStep(3);
		saved.setTimestamp(1234567890123L);
		SaveStore.saveRecord(saved, "ch", "k", "01", "w", 2);

		SaveData loaded = SaveStore.loadRecord("ch", "k", "01", "w", 2);
		assertEquals(1, loaded.getVersion());
		assertEquals(7, loaded.getLevel());
		assertEquals("刘邦", loaded.getName());
		assertEquals("沛县", loaded.getPlace());
		assertEquals("note", loaded.getNote());
		assertEquals(1234, loaded.getGold());
		assertEquals("owner", loaded.getOwner());
		assertEquals("scene", loaded.getScene());
		assertTrue(loaded.getFinished());
		assertEquals(3, loaded.getStep());
		assertEquals(1234567890123L, loaded.getTimestamp());
	}
}

/*
 * Checks ItemBag's stack rules on its Vectors of {id, count} arrays. A fresh bag already holds
 * goods 0 x5 and 2 x3. Gold is static, so its value carries over between tests.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import unnamed.ItemBag;

/** The bag's rules: stacks sorted by id, one per id, counts capped at 99, gold capped at 999999. */
public class ItemBagTest {

	@Test
	public void stacksStaySortedByIdWithOneStackPerId() {
		ItemBag bag = new ItemBag();
		bag.addPart(5, 1);
		bag.addPart(2, 1);
		bag.addPart(9, 1);
		bag.addPart(5, 2);
		assertStacks(new int[][] { { 2, 1 }, { 5, 3 }, { 9, 1 } }, bag.parts);
		// Type 0 adds to the goods, so id 1 lands between the starting goods 0 and 2.
		bag.addByType(0, 1, 4);
		assertStacks(new int[][] { { 0, 5 }, { 1, 4 }, { 2, 3 } }, bag.goods);
	}

	@Test
	public void countsAreCappedAt99AndAnEmptiedStackGoes() {
		ItemBag bag = new ItemBag();
		bag.addGood(0, 90);
		assertArrayEquals(new int[] { 0, 95 }, bag.getGood(0));
		// 95 + 10 = 105, which is held to 99.
		bag.addGood(0, 10);
		assertArrayEquals(new int[] { 0, 99 }, bag.getGood(0));
		bag.addGem(3, 60);
		// 60 + 60 = 120, which is held to 99. findGem looks a stack up by id, and getGem looks it
		// up by position.
		bag.addGem(3, 60);
		assertArrayEquals(new int[] { 3, 99 }, bag.findGem(3));
		bag.removeByType(0, 1, 3); // all of good 2
		assertStacks(new int[][] { { 0, 99 } }, bag.goods);
		// Type 3 is the gems: taking 9 from position 0 leaves 99 - 9 = 90.
		bag.removeByType(3, 0, 9);
		assertArrayEquals(new int[] { 3, 90 }, bag.getGem(0));
	}

	@Test
	public void goldIsCappedAt999999() {
		new ItemBag();
		ItemBag.addGold(999990);
		ItemBag.addGold(100);
		// 999990 + 100 = 1000090, which is held to 999999. The -999 below then gives 999000.
		assertEquals(999999, ItemBag.gold);
		ItemBag.addGold(-999);
		assertEquals(999000, ItemBag.gold);
	}

	static void assertStacks(int[][] expected, Vector<?> list) {
		assertEquals(expected.length, list.size());
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals(expected[i], (int[]) list.elementAt(i));
		}
	}
}

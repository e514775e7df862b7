package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.UnitStats;

/** A unit's level-up: the exp bands, the surplus carried over, the stats rebuilt and refilled, the cap at 30. */
public class UnitStatsTest {

	/** A hero's stat row (growth type 0): hp 1000, mp 50, hit 100, dodge 10, counter 5. */
	static final int[] HERO = { 0, 0, 1, 4, 1000, 50, 100, 10, 5, 0, 0 };

	static UnitStats unit(int level) {
		UnitStats u = new UnitStats();
		u.level = level;
		u.load(HERO);
		return u;
	}

	@Test
	public void expBelowTheBandOnlyAddsUp() {
		UnitStats u = unit(1);
		u.addExp(50);
		assertEquals(1, u.level);
		assertEquals(50, u.exp);
		// Level 1's band is 80, and 50 stays below it, so the level and the band are unchanged.
		assertEquals(80, u.expToNext);
	}

	@Test
	public void aLevelUpCarriesTheSurplusAndRebuildsTheStats() {
		UnitStats u = unit(2);
		u.addExp(70);
		// Hp is drawn down first, so 1300 after the level-up proves a refill and not only a larger
		// max.
		u.addHp(-600);
		u.addExp(100); // 170 of 80: level 3, 90 left of 160
		assertEquals(3, u.level);
		assertEquals(90, u.exp);
		assertEquals(160, u.expToNext);
		assertEquals("hp rebuilt and refilled", 1300, u.getHp());
		assertEquals(1300, u.getHpMax());
		assertEquals(70, u.getMpMax());
		assertEquals(100 + 30 + 1300 / 10, u.getFinalHit());
		assertEquals(12, u.getFinalDodge());
	}

	@Test
	public void oneGainCanCrossSeveralLevels() {
		UnitStats u = unit(1);
		u.addExp(80 + 80 + 160 + 10); // levels 1, 2 and 3 need 80, 80 and 160
		assertEquals(4, u.level);
		assertEquals(10, u.exp);
		assertEquals(240, u.expToNext);
	}

	@Test
	public void level30IsTheCap() {
		UnitStats u = unit(29);
		// 5000 is far more than level 29 needs, yet the level stops at 30.
		u.addExp(5000);
		assertEquals(30, u.level);
		u.addExp(1);
		assertEquals(30, u.level);
		// At the cap, exp is held at expToNext instead of piling up.
		assertEquals(u.expToNext, u.exp);
	}
}

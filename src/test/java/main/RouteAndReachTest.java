package main;

import static main.BattleTest.select;
import static main.BattleTest.toBattle;
import static main.BattleTest.unit;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MoveRange;
import unnamed.NpcActor;
import unnamed.PathFinder;
import unnamed.StageScene;
import unnamed.TargetCursor;

/**
 * The rules a battle moves by, on level 0's 16x12 grid with its units standing where they start:
 * PathFinder's route, MoveRange's reach, and a poisoned unit's turn.
 */
public class RouteAndReachTest extends GameTest {

	@BeforeClass
	public static void battle() {
		toTitle();
		toBattle();
	}

	static short[][] grid(int[]... walls) {
		short[][] map = new short[12][16];
		for (int[] w : walls) {
			map[w[0]][w[1]] = 1;
		}
		return map;
	}

	/** Steps of one tile from the start to the goal, on no wall and no unit. */
	static void assertWalkable(byte[][] route, short[][] map, int fromRow, int fromCol, int toRow, int toCol) {
		assertArrayEquals(new byte[] { (byte) fromRow, (byte) fromCol }, route[0]);
		assertArrayEquals(new byte[] { (byte) toRow, (byte) toCol }, route[route.length - 1]);
		for (int i = 0; i < route.length; i++) {
			assertEquals(0, map[route[i][0]][route[i][1]]);
			if (i > 0) {
				assertEquals(1, Math.abs(route[i][0] - route[i - 1][0]) + Math.abs(route[i][1] - route[i - 1][1]));
				assertEquals(null, StageScene.instance.mapScene.npcManager.findNpcAt(route[i][0], route[i][1]));
			}
		}
	}

	@Test
	public void theRouteGoesRoundWallsAndUnitsAndIsCutToTheMovePoints() {
		PathFinder finder = new PathFinder();
		short[][] map = grid(new int[] { 7, 11 }, new int[] { 8, 11 }, new int[] { 9, 11 }, new int[] { 10, 11 },
				new int[] { 10, 15 }, new int[] { 11, 14 });
		finder.setMap(map);

		finder.findPath(9 * 30, 9 * 30, 13 * 30, 9 * 30); // (row 9, col 9) to (9, 13), a wall between
		assertTrue(finder.isGoalReached());
		assertWalkable(finder.getRoute(), map, 9, 9, 9, 13);
		assertEquals("the shortest way round, by row 11", 9, finder.getRoute().length);
		byte[][] cut = finder.getRouteUpTo(4);
		assertEquals(4, cut.length);
		assertArrayEquals(finder.getRoute()[3], cut[3]);

		finder.findPath(1 * 30, 0, 1 * 30, 2 * 30); // (0, 1) to (2, 1): a unit stands on (1, 1)
		assertWalkable(finder.getRoute(), map, 0, 1, 2, 1);

		finder.findPath(12 * 30, 11 * 30, 15 * 30, 11 * 30); // (11, 15) is walled in
		assertFalse(finder.isGoalReached());
		assertEquals(0, finder.getRoute().length);

		finder.setMap(map = grid(new int[] { 9, 12 }));
		finder.findPath(13 * 30, 6 * 30, 12 * 30, 10 * 30); // (6, 13) to (10, 12), a wall just above the goal
		assertWalkable(finder.getRoute(), map, 6, 13, 10, 12);
		assertEquals("five steps, down past the wall", 6, finder.getRoute().length);
	}

	@Test
	public void theItemCursorHasNoCellLeftOfOrAboveItsGrid() {
		TargetCursor cursor = new TargetCursor();
		cursor.setOrigin(60, 60); // its 3x3 grid, every cell filled, from pixel (30, 30)
		assertTrue(cursor.isCellAt(30, 30));
		assertFalse(cursor.isCellAt(15, 45));
		assertFalse(cursor.isCellAt(45, 15));
	}

	@Test
	public void theReachSpendsMovePointsOnTerrainAndStopsAtUnits() {
		MoveRange range = new MoveRange();
		range.setCostMap(grid(new int[] { 5, 6 }));
		int[][] units = { { 5, 5 }, { 4, 5 } }; // the mover itself, and a unit on (4, 5)
		range.computeReach(5, 5, 4, units, 0); // 4 points: its own tile costs 1, then 3 steps
		assertTrue(range.isReachable(5 * 30, 8 * 30));
		assertFalse(range.isReachable(5 * 30, 9 * 30));
		assertTrue(range.isReachable(3 * 30, 6 * 30));
		assertFalse("the rough tile (5, 6) costs 10", range.isReachable(6 * 30, 5 * 30));
		assertFalse("round the rough tile is 4 steps", range.isReachable(7 * 30, 5 * 30));
		assertFalse("a unit's tile", range.isReachable(5 * 30, 4 * 30));
		assertFalse("past the unit is 4 steps", range.isReachable(5 * 30, 3 * 30));
	}

	@Test
	public void poisonHurtsAUnitAsItWaitsButNeverKills() {
		NpcActor unit = unit(73);
		unit.stats.ailmentType = 0; // poison
		unit.stats.ailmentTurns = 2; // turns left
		unit.stats.hp = 50;
		select(unit);
		press(LEFT); // wait
		press(FIRE);
		assertTrue(unit.isWaiting());
		assertEquals("15% of 600, held to 49", 1, unit.stats.hp);
	}
}

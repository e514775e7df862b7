package main;

import static main.StoryMapTest.step;
import static main.TitleMenuTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;

import unnamed.BattleScene;
import unnamed.Inventory;
import unnamed.ItemBag;
import unnamed.LoadingScreen;
import unnamed.MapScene;
import unnamed.MoveRange;
import unnamed.NpcActor;
import unnamed.NpcManager;
import unnamed.RoleData;
import unnamed.ScriptPlayer;
import unnamed.StageScene;

/** A battle (level 0): a unit moves and waits, the rounds end, the enemy acts, attacks fell the enemy leader, the win. */
public class BattleTest extends GameTest {

	static BattleScene cursor() {
		return NpcManager.battleScene;
	}

	static NpcActor unit(int id) {
		return StageScene.instance.mapScene.npcManager.findNpcById(id);
	}

	/** A new game's roles, then the camp's sortie into the stage's battle; the opening talk is turned over. */
	static void toBattle() {
		RoleData.reset();
		RoleData.mapId = RoleData.stage;
		LoadingScreen.enter(2, RoleData.mapId);
		waitFor("the battle", () -> GameCanvas.scene == 2);
		toPlayersTurn();
	}

	/** Turns over a battle's opening talk until the player's turn. */
	static void toPlayersTurn() {
		talkUntil("the player's turn", () -> !ScriptPlayer.isStarted() && StageScene.state == 0 && cursor().canAct());
	}

	/** Turns the pages of any talk until done. */
	static void talkUntil(String what, BooleanSupplier done) {
		waitFor(what, () -> {
			if (StageScene.state == 2) {
				press(FIRE);
			}
			return done.getAsBoolean();
		});
	}

	/** Moves the free cursor a tile at a time. */
	static void cursorTo(int col, int row) {
		// Positions are in pixels and a tile is 30 px. The cursor goes along x first, then along
		// y.
		while (cursor().positionX / 30 != col || cursor().positionY / 30 != row) {
			int x = cursor().positionX / 30, y = cursor().positionY / 30;
			step(x < col ? RIGHT : x > col ? LEFT : y < row ? DOWN : UP);
		}
	}

	static void select(NpcActor u) {
		// The cursor must be idle, or the FIRE that follows is not taken as a selection.
		waitFor("the free cursor", BattleScene::isIdle);
		cursorTo(u.getCol(), u.getRow());
		press(FIRE);
	}

	/** The end-round entry on a unit still to act, asked and confirmed; then the enemy's turn until the next day. */
	static void endRound() {
		// The count of days left drops by one each round; the wait below watches for that drop.
		int days = cursor().getActionsLeft();
		select(StageScene.instance.mapScene.npcManager.findNpcByKind(-1));
		press(DOWN);
		press(FIRE);
		press(FIRE);
		// State 6 also ends the wait, so a battle that ends on the enemy's turn does not time out.
		waitFor("the next day", () -> StageScene.state == 6
				|| cursor().getActionsLeft() < days && cursor().canAct() && BattleScene.isIdle());
	}

	/** Presses right until the unit's menu stands on the entry (0 move, 1 attack, 4 wait). */
	static void entry(int entry) {
		waitFor("menu entry " + entry, () -> {
			if ((Integer) field(cursor(), "cursorIndex") != entry) {
				press(RIGHT);
			}
			return (Integer) field(cursor(), "cursorIndex") == entry;
		});
	}

	static int distance(NpcActor a, NpcActor b) {
		// Manhattan distance in tiles: units strike only at distance 1.
		return Math.abs(a.getCol() - b.getCol()) + Math.abs(a.getRow() - b.getRow());
	}

	/** Move: of the tiles the unit reaches, the free one nearest the target; none nearer, and the move is called off. */
	static void approach(NpcActor unit, NpcActor target) {
		entry(0);
		press(FIRE);
		MoveRange reach = (MoveRange) field(cursor(), "moveRange");
		int best = distance(unit, target), col = unit.getCol(), row = unit.getRow();
		for (int r = 0; r < MapScene.mapHeight / 30; r++) {
			for (int c = 0; c < MapScene.mapWidth / 30; c++) {
				// d > 0 skips the target's own tile, and only tiles strictly nearer than the
				// unit's start count.
				int d = Math.abs(c - target.getCol()) + Math.abs(r - target.getRow());
				// findNpcAt takes the row first, then the column.
				if (d > 0 && d < best && reach.isReachable(c * 30, r * 30) && StageScene.instance.mapScene.npcManager.findNpcAt(r, c) == null) {
					best = d;
					col = c;
					row = r;
				}
			}
		}
		cursorTo(col, row);
		// With no nearer tile, RSK calls the move off and the unit stays where it was.
		press(best < distance(unit, target) ? FIRE : RSK);
		waitFor("the walk", () -> !cursor().moving);
	}

	/** The unit closes in and strikes as far as its status lets it, then waits. */
	static void strike(NpcActor unit, NpcActor target) {
		select(unit);
		// A status can take away moving or attacking, and the unit then skips that step.
		if (distance(unit, target) > 1 && unit.stats.canMove) {
			approach(unit, target);
		}
		if (distance(unit, target) == 1 && unit.stats.canAttack) {
			entry(1);
			press(FIRE); // the ring around the unit
			cursorTo(target.getCol(), target.getRow());
			press(FIRE);
			// The blow is over once the ring shows again and the target is neither taking a hit
			// nor attacking.
			waitFor("the blow", () -> cursor().attackRange.visible && !target.isTakingHit() && !target.isAttacking());
			sleep(300);
		}
		if (!target.dead) {
			entry(4);
			press(FIRE);
		}
	}

	@Test
	public void aUnitMovesAttacksAndTheWinLeadsToTheCamp() {
		toTitle();
		toBattle();
		NpcActor unit = unit(72), leader = unit(1); // role 11 at tile (2,1); the enemy leader, level 0's goal
		// The battle opens with 18 days; one round leaves 17.
		assertEquals(18, cursor().getActionsLeft());
		select(unit);
		press(FIRE); // move: the reach is 3 tiles
		cursorTo(5, 1);
		press(FIRE);
		waitFor("the walk", () -> !cursor().moving);
		// Tile 5 × 30 px = 150.
		assertEquals(150, unit.positionX);
		entry(4);
		press(FIRE); // wait
		assertTrue(unit.isWaiting());
		int leaderX = leader.positionX, leaderY = leader.positionY;
		endRound();
		assertEquals(17, cursor().getActionsLeft());
		assertTrue("the enemy moved", leader.positionX != leaderX || leader.positionY != leaderY);
		while (!leader.dead) { // each day two units close in and strike
			for (NpcActor striker : new NpcActor[] { unit, unit(71) }) {
				if (!striker.dead && !leader.dead) {
					strike(striker, leader);
				}
			}
			if (!leader.dead) {
				endRound();
			}
		}
		waitFor("the reward", () -> Inventory.gold == 2000);
		press(FIRE);
		assertEquals(2000, ItemBag.gold);
		// Either striker may land the kill, so the sum of their exp is checked.
		assertTrue("the kill's exp, kept", RoleData.roleTable[11][2] + RoleData.roleTable[3][2] > 0);
		talkUntil("the closing talk, then the camp", () -> GameCanvas.scene == 5);
		assertEquals(1, RoleData.stage);
	}

	/** A map line with id -1 makes no NPC: the scans, counts and the grid see only the NPCs made. */
	@Test
	public void aLineWithIdMinusOneLeavesNoHole() {
		NpcManager npcs = new NpcManager();
		// Fields are split by '|' and lines by CRLF. The kept NPC stands at x 210, y 90, which is
		// column 7, row 3, as findNpcAt(3, 7) checks.
		npcs.loadNpcs("-1|43|1|0|0|2|0|-1\r\n1|43|1|210|90|2|0|-1");
		npcs.updateNpcs();
		assertEquals(1, npcs.countLivingEnemies());
		assertEquals(0, npcs.countLivingFriends());
		assertTrue(npcs.isFriendPhaseOver());
		assertEquals(1, npcs.findNpcAt(3, 7).numId);
		assertEquals(3, npcs.getNpcGrid()[0][0]);
	}
}

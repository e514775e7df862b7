package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;



import org.junit.Test;

import unnamed.DialogUi;
import unnamed.GameStorage;
import unnamed.ItemBag;
import unnamed.LoadingScreen;
import unnamed.RoleData;
import unnamed.TeamSetupScreen;
import unnamed.UnitStats;

/** The camp (营帐, scene 5): its seven entries and the shop on RSK. */
public class CampTest extends GameTest {

	@Test
	public void marketSellsAndBuysForGoldAndShortOfGoldOpensTheShop() {
		toCamp();
		openEntry(4); // the market
		press(FIRE); // goods
		press(DOWN); // sell
		press(FIRE);
		// Good 0 starts at 5 units and 10 gold each. Selling 2 gives 2 × 10 = 20 gold and leaves
		// 3.
		press(FIRE); // good 0 (x5), 10 gold each
		hold(RIGHT); // quantity 2
		assertEquals(2, camp("quantity"));
		confirmTrade("贩卖成功");
		assertEquals(20, ItemBag.gold);
		assertArrayEquals(new int[] { 0, 3 }, canvas().itemBag.getGood(0));

		press(RSK);
		press(UP); // buy
		press(FIRE);
		press(DOWN);
		// Good 2 costs 30 and only 20 gold is held, so the buy fails and leads to the shop.
		press(DOWN); // good 2 costs 30
		press(FIRE);
		press(FIRE);
		press(FIRE); // 金钱不足, then the shop
		waitFor("the shop's detail page", () -> current() == MyMid.instance.menu);
		// subState 1 is the shop's detail page; gold must not change by opening it.
		assertEquals(1, (int) (Integer) field(MyMid.instance.menu, "subState"));
		assertEquals(20, ItemBag.gold);
		// Two RSKs back out of the shop to the game.
		sendKey(RSK);
		sendKey(RSK);
		resume();

		press(UP);
		// Good 0 costs 20, so buying one leaves 0 gold and 4 units.
		press(UP); // good 0 costs 20
		press(FIRE);
		confirmTrade("购买成功");
		assertEquals(0, ItemBag.gold);
		assertArrayEquals(new int[] { 0, 4 }, canvas().itemBag.getGood(0));
	}

	@Test
	public void rskOpensTheShopAndEquipmentPreviewsThenEquips() {
		toCamp();
		buyDivineSet();
		openEntry(1); // role 0, weapon slot
		UnitStats stats = (UnitStats) field(dialog(), "roleStats");
		int attack = stats.getFinalHit();
		press(FIRE); // the weapon list; row 0 unequips
		press(DOWN); // 轩辕神剑
		// The preview shows the new weapon's +500 while getFinalHit stays as it was until the
		// choice is confirmed.
		assertEquals("the preview", attack + 500, stats.getFinalHitCurrent());
		assertEquals("the stats held", attack, stats.getFinalHit());
		press(FIRE);
		assertEquals(10, RoleData.roleTable[0][3]);
		assertEquals(attack + 500, stats.getFinalHit());
		// The equipped weapon leaves the bag's parts list.
		assertEquals(0, canvas().itemBag.parts.size());
	}

	@Test
	public void itemListShowsTheBag() {
		toCamp();
		openEntry(2);
		press(FIRE); // goods
		assertEquals(1, camp("shopState"));
		press(DOWN);
		press(DOWN);
		assertEquals("the last of the two goods stacks", 1, camp("cursorCol"));
		press(RSK);
		press(RSK);
		assertEquals(-1, camp("subMode"));
	}

	@Test
	public void sortieChoosesTheTeamAndEntersTheStageBattle() {
		toCamp();
		openEntry(0); // the prompt
		press(FIRE);
		assertEquals(0, camp("subMode"));
		assertArrayEquals("stage 0's roles are forced", new int[] { 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0 },
				RoleData.chosen);
		press(FIRE); // role 0 is forced
		assertEquals("必选人物", message());
		assertEquals(1, RoleData.chosen[0]);
		waitFor("the message to close", () -> DialogUi.getMessageState() == 0);
		press(109); // the team is complete: '0' starts
		waitFor("battle 0", () -> GameCanvas.scene == 2 && level() == 0);
		assertEquals(0, RoleData.mapId);
		assertEquals(4, RoleData.activeRoles.length);
	}

	@Test
	public void sideMissionsOpenWithTheStoryAndEnterTheirBattle() {
		toCamp();
		openEntry(3);
		press(FIRE);
		assertEquals("未开启", message());
		assertEquals("still the list", 0, camp("panelState"));
		waitFor("the message to close", () -> DialogUi.getMessageState() == 0);
		press(RSK);

		// Reset at the end so later tests in this class start from stage 0. A failure before that
		// leaves it at 1.
		RoleData.stage = 1; // as the first story battle's win leaves it (script_0: setmission 1)
		openEntry(3);
		press(DOWN); // mission 1
		press(FIRE);
		press(FIRE);
		assertEquals(2, camp("panelState"));
		press(109); // fills the team
		assertEquals(RoleData.getRequiredCount(), RoleData.countChosen());
		press(109);
		waitFor("side battle 12", () -> GameCanvas.scene == 2 && level() == 12);
		assertEquals(12, RoleData.mapId);
		RoleData.stage = 0;
	}

	@Test
	public void exitGoesToTheTitle() {
		toCamp();
		openEntry(6);
		press(RSK);
		assertEquals(-1, camp("subMode"));
		openEntry(6);
		press(FIRE);
		waitFor("the title", () -> GameCanvas.scene == 1);
	}

	@Test
	public void aLongMessageOpensAndCloses() {
		toCamp();
		DialogUi.showMessage("一&二&三&四&五&六&七&八&九&十&十一&十二&十三&十四&十五&十六", true);
		waitFor("the long message to close", () -> DialogUi.getMessageState() == 0);
	}

	/** From wherever the game is to the camp's top menu, as a win of a battle opens it. */
	static void toCamp() {
		if (GameCanvas.scene == 0) {
			toTitle();
		}
		// Any other Displayable on show is replaced by the canvas, and resume spends the first key
		// that only resumes.
		if (current() != canvas()) {
			MyMid.instance.showScreen((byte) 0);
			resume();
		}
		if (GameCanvas.scene == 2) {
			// a battle's opening talk is turned over first: the camp draws nothing while a script runs
			BattleTest.toPlayersTurn();
		}
		// Enters the camp directly, as a battle's win would.
		LoadingScreen.enter(5, 0);
		waitFor("the camp", () -> GameCanvas.scene == 5 && TeamSetupScreen.state == 0);
	}

	/** Moves the top menu to an entry (0 sortie .. 6 exit) and confirms it. */
	static void openEntry(int entry) {
		while (camp("menuIndex") != entry) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** From the top menu: sells one good 0 in the market (10 gold) and comes back to the top menu. */
	static void sellGood() {
		openEntry(4);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		confirmTrade("贩卖成功");
		press(RSK);
		press(RSK);
		press(RSK);
	}

	/** From the top menu: saves into a slot (an empty one at once) and comes back to the top menu. */
	static void save(int slot) {
		openEntry(5);
		press(FIRE); // save
		// selectedSlot follows the cursor, so DOWN is pressed until the slot is reached.
		while (GameStorage.selectedSlot != slot) {
			press(DOWN);
		}
		press(FIRE);
		assertEquals("保存成功", message());
		waitFor("the message to close", () -> DialogUi.getMessageState() == 0);
		press(RSK);
		press(RSK);
	}

	/** From the top menu: loads a slot, which opens the camp again. */
	static void load(int slot) {
		openEntry(5);
		press(DOWN); // load
		press(FIRE);
		while (GameStorage.selectedSlot != slot) {
			press(DOWN);
		}
		press(FIRE);
		// Scene -1 right after FIRE means the load is in progress before the camp reopens.
		assertEquals(-1, GameCanvas.scene);
		waitFor("the camp", () -> GameCanvas.scene == 5 && TeamSetupScreen.state == 0);
	}

	/** Confirms the quantity and the yes/no box of a trade, then waits for the result message. */
	static void confirmTrade(String result) {
		press(FIRE);
		press(FIRE);
		assertEquals(result, message());
		waitFor("the message to close", () -> DialogUi.getMessageState() == 0);
	}

	/** RSK opens the shop; the test itself answers paid for 上古神装 (weapon 10, armour 5, accessory 15). */
	static void buyDivineSet() {
		press(RSK);
		waitFor("the shop", () -> current() == MyMid.instance.menu);
		sendKey(DOWN);
		sendKey(FIRE);
		sendKey(FIRE);
		waitFor("the billing dialog", () -> current() != MyMid.instance.menu);
		MyMid.instance.menu.onBuyResult(true);
		resume();
		assertArrayEquals(new int[] { 10, 1 }, canvas().itemBag.getPart(0));
	}

	/** Back on the canvas, the first key only resumes the game. */
	static void resume() {
		waitFor("the game again", () -> current() == canvas());
		press(LEFT);
	}

	/** Holds a key over a few frames, as the quantity repeat needs. */
	static void hold(int key) {
		canvas().keyPressed(key);
		// One short hold and release gives exactly one repeat step, taking the quantity from 1 to
		// 2.
		sleep(60);
		canvas().keyReleased(key);
		sleep(60);
	}

	static String message() {
		// A static field, so no object is passed.
		String[] lines = (String[]) field(DialogUi.class, null, "messageLines");
		// Fails unless a message is open, so lines left over from an earlier message are never
		// read.
		assertNotEquals(0, DialogUi.getMessageState());
		return lines[0];
	}

	static Object dialog() {
		return field(GameCanvas.class, canvas(), "camp");
	}

	static int camp(String name) {
		return (Integer) field(TeamSetupScreen.class, dialog(), name);
	}
}

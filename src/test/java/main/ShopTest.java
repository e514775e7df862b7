package main;

import static main.ActivationTest.current;
import static main.ActivationTest.field;
import static main.ActivationTest.sendKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import unnamed.ItemBag;
import unnamed.LoadingScreen;
import unnamed.TeamSetupScreen;

public class ShopTest extends GameTest {

	@Test
	public void unpaidAddsNothingPaidAddsTheOffer() {
		toTitle();
		// the camp, as the script command "story 100" opens it after the first battle
		LoadingScreen.enter(5, 100);
		waitFor("the camp", () -> GameCanvas.scene == 5);
		while (TeamSetupScreen.state != 0) {
			press(FIRE); // turns the camp script's dialogue pages
		}
		ItemBag bag = canvas().itemBag;
		int gold = ItemBag.gold;

		// RSK in the camp: the shop list; the third offer, 大礼包, its detail, then the billing dialog
		press(RSK);
		waitFor("the shop", () -> current() == MyMid.instance.menu);
		sendKey(DOWN);
		sendKey(DOWN);
		sendKey(FIRE);
		assertEquals("the detail", 1, field(MyMid.instance.menu, "subState"));
		sendKey(FIRE);
		waitFor("the billing dialog", () -> current() != MyMid.instance.menu && current() != canvas());
		sendKey(LSK); // answers unpaid
		waitFor("the game again", () -> current() == canvas());
		press(FIRE); // 按任意键继续
		assertNull("no 印绶", bag.findGood(7));
		assertEquals(gold, ItemBag.gold);

		// the market: buy goods with too little gold, which opens the shop's first offer, 始皇宝藏
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(LSK); // 4 market
		press(LSK); // goods
		press(LSK); // buy
		press(LSK); // the first item
		press(LSK); // quantity 1
		press(LSK); // 是否购买: yes
		waitFor("the shop detail", () -> current() == MyMid.instance.menu);
		assertEquals(1, field(MyMid.instance.menu, "subState"));
		assertEquals(0, field(MyMid.instance.menu, "selectedIndex"));
		sendKey(LSK);
		waitFor("the billing dialog", () -> current() != MyMid.instance.menu && current() != canvas());
		MyMid.instance.menu.onBuyResult(true); // only a test may answer paid
		waitFor("the game again", () -> current() == canvas());
		assertEquals(gold + 10000, ItemBag.gold);
	}
}

package main;

import static main.ActivationTest.activationRecord;
import static main.ActivationTest.current;
import static main.ActivationTest.level;
import static main.ActivationTest.sendKey;
import static main.ActivationTest.toActivationGate;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import unnamed.PurchaseCanvas;

/** The activation gate stays shut while the purchase is unpaid. */
public class ActivationGateTest extends GameTest {

	static volatile boolean level29Seen;

	@Test
	public void level29StaysShutWhileUnpaid() throws Exception {
		// Polls every 5 ms for the whole test, so even a brief stay in level 29 between the steps
		// is caught.
		Thread watch = new Thread(() -> {
			while (true) {
				if (level() == 29) {
					level29Seen = true;
				}
				sleep(5);
			}
		});
		// Daemon, so the endless loop does not keep the JVM alive after the tests.
		watch.setDaemon(true);
		watch.start();
		toTitle();

		// confirm in the billing dialog: it answers unpaid, and the player goes to the title
		toActivationGate();
		sendKey(LSK);
		// Neither the menu nor the canvas on display means the billing dialog has taken over.
		waitFor("the billing dialog", () -> current() != MyMid.instance.menu && current() != canvas());
		sendKey(LSK);
		backToTitle();

		// cancel in the billing dialog
		toActivationGate();
		sendKey(LSK);
		waitFor("the billing dialog", () -> current() != MyMid.instance.menu && current() != canvas());
		sendKey(RSK);
		backToTitle();

		// RSK on the activation screen
		toActivationGate();
		sendKey(RSK);
		backToTitle();
	}

	private static void backToTitle() throws Exception {
		waitFor("the game again", () -> current() == canvas());
		press(FIRE); // 按任意键继续
		waitFor("the title", () -> GameCanvas.scene == 1);
		// The flag is never reset, so each path also re-checks every path before it.
		assertFalse("level 29 was entered", level29Seen);
		assertFalse(PurchaseCanvas.bought);
		assertFalse(activationRecord());
	}
}

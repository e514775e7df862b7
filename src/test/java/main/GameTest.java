package main;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test class (each class runs in its own JVM) in MicroEmulator's
 * headless device, with record stores in memory, and plays it by sending keys to the canvas.
 */
public abstract class GameTest {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

	@BeforeClass
	public static void startMidlet() {
		if (MyMid.instance == null) {
			Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "320", "240", "main.MyMid" });
		}
		waitFor("the canvas is shown", () -> MyMid.instance != null && MyMid.instance.canvas.isShown());
	}

	static GameCanvas canvas() {
		return MyMid.instance.canvas;
	}

	/** Presses and releases a key on the emulator's event thread, as a player would, then lets a few frames run. */
	static void press(int key) {
		Display.getDisplay(MyMid.instance).callSerially(() -> {
			canvas().keyPressed(key);
			canvas().keyReleased(key);
		});
		sleep(120);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(30);
		}
	}

	/** From the logos through the sound choice (sound off) and the loading screen to the title. */
	static void toTitle() {
		waitFor("the logos", () -> GameCanvas.scene == 0);
		while (GameCanvas.scene == 0) {
			press(FIRE);
			press(RSK);
		}
		waitFor("the title", () -> GameCanvas.scene == 1);
	}
}

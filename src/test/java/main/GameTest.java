package main;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.MapScene;
import unnamed.StageScene;

/**
 * Starts the MIDlet once per test class (each class runs in its own JVM) in MicroEmulator's
 * headless device, with record stores in memory, and plays it by sending keys to the canvas.
 */
public abstract class GameTest {

	/**
	 * The key codes MicroEmulator sends: arrows and fire as -1..-5, left and right soft keys as -6
	 * and -7.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

	@BeforeClass
	public static void startMidlet() {
		// MyMid.instance lives for the whole JVM, so the MIDlet starts once and later test methods
		// reuse it in whatever state it was left.
		if (MyMid.instance == null) {
			// The system class loader lets the tests read the same static fields the game writes.
			// The screen is 320x240.
			Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "320", "240", "main.MyMid" });
		}
		waitFor("the canvas is shown", () -> MyMid.instance != null && MyMid.instance.canvas.isShown());
	}

	static GameCanvas canvas() {
		return MyMid.instance.canvas;
	}

	/** Presses and releases a key on the emulator's event thread, as a player would, then lets a few frames run. */
	static void press(int key) {
		// callSerially runs the key on the event thread, so it does not race the game's own key
		// handling.
		Display.getDisplay(MyMid.instance).callSerially(() -> {
			canvas().keyPressed(key);
			canvas().keyReleased(key);
		});
		// 120 ms lets a few frames act on the key before the next step.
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
		// Polls every 30 ms for up to 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(30);
		}
	}

	/** From the logos through the sound choice (sound off) and the loading screen to the title. */
	static void toTitle() {
		toTitle(RSK);
	}

	/** The same, answering the sound choice with the given soft key (LSK sound on, RSK off). */
	static void toTitle(int soundKey) {
		waitFor("the logos", () -> GameCanvas.scene == 0);
		// FIRE and the sound key alternate until the scene leaves 0, so extra presses on the logos
		// do no harm.
		while (GameCanvas.scene == 0) {
			press(FIRE);
			press(soundKey);
		}
		waitFor("the title", () -> GameCanvas.scene == 1);
	}

	/** What the display shows now. */
	static Displayable current() {
		return display().getCurrent();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(MyMid.instance).getDisplayAccess();
	}

	/** A key sent to whatever the display shows, as the device does. */
	static void sendKey(int key) {
		// Sent to the display, not the canvas, so the key reaches a menu or the billing dialog as
		// well.
		display().keyPressed(key);
		display().keyReleased(key);
		sleep(120);
	}

	/** The level the map scene has loaded, or -1. */
	static int level() {
		StageScene stage = StageScene.instance;
		MapScene map = stage == null ? null : stage.mapScene;
		// currentStage is read by reflection; -1 means no stage or map exists yet.
		return map == null ? -1 : (Integer) field(map, "currentStage");
	}

	/** A field the game keeps to itself, as its own code reads it. */
	static Object field(Object o, String name) {
		// Uses the runtime class. A field declared in a superclass needs the three-argument form
		// with the declaring class.
		return field(o.getClass(), o, name);
	}

	static Object field(Class<?> c, Object o, String name) {
		try {
			// getDeclaredField finds only fields declared in c itself, not inherited ones; o is
			// null for a static field.
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}

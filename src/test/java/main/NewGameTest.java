package main;

import static main.TitleMenuTest.field;
import static main.TitleMenuTest.menu;
import static main.TitleMenuTest.menuReady;
import static org.junit.Assert.assertEquals;

import org.junit.Test;


public class NewGameTest extends GameTest {

	/** The prologue's step (0 the opening text, 1 the chapter caption). */
	static int prologueStep() {
		return (Integer) field(field(canvas(), "prologue"), "step");
	}

	/** From the title: new game, play without training, the prologue, then the first story map. */
	static void toLevel27() {
		toTitle();
		menuReady(-2);
		press(FIRE);
		menuReady(-1);
		press(LSK); // 新游戏: tutorial 0 is not done, so askjx asks
		press(RSK); // play anyway
		waitFor("the prologue", () -> GameCanvas.scene == 4);
		press(RSK);
		waitFor("level 27", () -> GameCanvas.scene == 2 && level() == 27);
	}

	@Test
	public void askForTrainingThenPrologueThenLevel27() {
		toTitle();
		menuReady(-2);
		press(FIRE);
		menuReady(-1);
		assertEquals(0, menu("menuIndex"));

		// tutorial 0 is not done: the prompt; LSK trains first (the tutorial list), RSK there goes back
		press(LSK);
		assertEquals(1, menu("askContinue"));
		press(LSK);
		menuReady(1);
		press(RSK);
		menuReady(-1);
		press(LEFT);
		press(LSK);
		assertEquals(1, menu("askContinue"));

		// RSK plays anyway: the prologue
		press(RSK);
		waitFor("the prologue", () -> GameCanvas.scene == 4);
		assertEquals(0, prologueStep());
		press(RSK);
		assertEquals(1, prologueStep());

		// then the first story map
		waitFor("level 27", () -> GameCanvas.scene == 2 && level() == 27);
	}
}

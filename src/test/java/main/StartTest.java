/*
 * Waits through the logo splash to its third logo, then picks sound at the sound choice and checks
 * the volume it sets.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.MusicPlayer;

public class StartTest extends GameTest {

	@Test
	public void logosThenSoundChoiceThenTitle() throws Exception {
		waitFor("the logos", () -> GameCanvas.scene == 0);
		Object splash = field(canvas(), "splash");
		waitFor("the third logo", () -> (Byte) field(splash, "logoIndex") >= 2);
		sleep(100);
		assertNotEquals("the third logo is not the second", pixel(Image.createImage("/logo/logo2.png")),
				pixel((Image) field(splash, "logo")));
		toTitle(LSK);
		assertEquals(60, MusicPlayer.volume);
	}

	/**
	 * Reads the ARGB value, alpha included, of the image's top-left pixel.
	 */
	static int pixel(Image image) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0];
	}
}

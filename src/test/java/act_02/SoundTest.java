/*
 * The title menu's second entry leads to the sound scene, where each fire press flips the sound
 * flag. Reloading settings after each flip shows the value was stored. The left soft key returns
 * to the title.
 */
package act_02;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {
	@Test
	public void soundMenuTurnsSoundOnAndOffAndARestartKeepsIt() {
		GameCanvas canvas = Phone.start(false);
		assertFalse(canvas.soundOn);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_SOUND);
		Phone.press(Phone.FIRE);
		assertTrue(canvas.soundOn);
		// Clearing the field before reloading proves the saved value, not the field, sets soundOn.
		canvas.soundOn = false;
		canvas.engine.loadSettings();
		assertTrue(canvas.soundOn);
		Phone.press(Phone.FIRE);
		assertFalse(canvas.soundOn);
		canvas.engine.loadSettings();
		assertFalse(canvas.soundOn);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_TITLE);
	}
}

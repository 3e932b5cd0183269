/*
 * Quitting by the title's fifth entry after a new game writes a "player" record that loadPlayer
 * can read back.
 */
package act_02;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitAfterGameTest {
	@Test
	public void exitAfterAGameSavesThePlayer() {
		GameCanvas canvas = Phone.start(false);
		Phone.openChallengeMenu();
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_TITLE);
		// Opening the challenge menu alone writes no record.
		assertTrue(GameEngine.readRecord("player") == null);
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != Start.instance);
		Player saved = new Player();
		assertTrue(canvas.engine.loadPlayer(saved));
	}
}

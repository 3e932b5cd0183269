/*
 * The title's fifth entry, chosen before any game, sets exit, ends the MIDlet and writes no
 * "player" record.
 */
package act_02;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitBeforeAnyGameEndsTheLoopAndDestroysTheMidlet() {
		GameCanvas canvas = Phone.start(false);
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		assertTrue(canvas.exit);
		Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != Start.instance);
		assertTrue(GameEngine.readRecord("player") == null);
	}
}

/*
 * RIGHT_SOFT opens the pause menu as state 7 and FIRE resumes play. DOWN and FIRE open view 2,
 * where FIRE turns sound on, since the game started without it. Two more DOWNs open view 3, and
 * LEFT_SOFT returns each view to view 1. Three DOWNs and FIRE then quit to the title.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest {
	@Test
	public void resumeSoundHelpAndQuitToTheTitle() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(0, 0);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(7, canvas.gameState);
		Phone.press(Phone.FIRE);
		assertEquals(2, canvas.gameState);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(2, canvas.pauseView);
		Phone.press(Phone.FIRE);
		assertTrue(canvas.soundOn);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, canvas.pauseView);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(3, canvas.pauseView);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, canvas.pauseView);
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.waitUntil(() -> canvas.menuState == GameCanvas.SCENE_TITLE);
	}
}

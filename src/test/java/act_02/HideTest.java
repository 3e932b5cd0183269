/*
 * pauseApp hides the game. RIGHT_SOFT on the hidden screen resumes play in state 2, and LEFT_SOFT
 * sets exit.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HideTest {
	@Test
	public void pauseShowsThePausedScreenRightSoftResumesLeftSoftQuits() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(0, 0);
		// Called directly, as the platform would call it when pausing the MIDlet.
		Start.instance.pauseApp();
		assertEquals(GameCanvas.SCENE_HIDDEN, canvas.menuState);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(GameCanvas.SCENE_GAME, canvas.menuState);
		assertEquals(2, canvas.gameState);
		Start.instance.pauseApp();
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(canvas.exit);
	}
}

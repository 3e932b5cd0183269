/*
 * Challenge 0, 2 loads level 5, where a barrier stops the player at 688 until a switch near 370 is
 * stepped on. The first trigger pans the camera at least 150 pixels in state 9 and opens the
 * barrier. A second trigger stays in play state 2 and only toggles the switch back.
 */
package act_02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SwitchTest {
	@Test
	public void theSwitchOpensTheBarrierAndPansTheCameraOncePerGame() {
		GameCanvas canvas = Phone.start(false);
		Phone.startChallenge(0, 2);
		assertEquals(5, canvas.currentLevel);
		Player player = canvas.player;
		Phone.place(660, 288);
		Phone.hold(Phone.RIGHT, 600);
		assertEquals(688, player.posX);
		Phone.place(370, 288);
		Phone.pause(200);
		// The camera position is recorded after a short pause so the pan is measured from a
		// settled camera.
		int camX = canvas.camX;
		Phone.hold(Phone.RIGHT, 400);
		Phone.waitUntil(() -> canvas.gameState == 9);
		assertTrue(canvas.camX >= camX + 150);
		Phone.waitUntil(() -> canvas.gameState == 2);
		assertTrue(canvas.doorsA[0].switched);
		// After the first pan, scrollDone[0] is -1, which keeps the pan from running again.
		assertEquals(-1, GameEngine.scrollDone[0]);
		Phone.place(660, 288);
		Phone.hold(Phone.RIGHT, 600);
		assertTrue(player.posX > 700);
		// The second time it only switches.
		Phone.place(370, 288);
		Phone.hold(Phone.RIGHT, 400);
		assertEquals(2, canvas.gameState);
		assertTrue(!canvas.doorsA[0].switched);
	}
}
